/*
 * Navigation states: the level menu, or a level being played with its chosen boosters.
 */
package com.synotor.combogame.ui

import com.synotor.combogame.model.Boosters

internal sealed interface Screen {
    data object LevelSelect : Screen
    data class Playing(val levelId: Int, val boosters: Boosters) : Screen
}
