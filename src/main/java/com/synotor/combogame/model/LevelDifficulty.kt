/*
 * Pairs each difficulty with an accent color and optional badge text; NORMAL carries null.
 */
package com.synotor.combogame.model

import androidx.compose.ui.graphics.Color

enum class LevelDifficulty(val accentColor: Color, val badgeLabel: String?) {
    NORMAL(Color(0xFF2E7D32), null),
    HARD(Color(0xFF7B1FA2), "DIFÍCIL"),
    VERY_HARD(Color(0xFFC62828), "MUITO DIFÍCIL"),
}
