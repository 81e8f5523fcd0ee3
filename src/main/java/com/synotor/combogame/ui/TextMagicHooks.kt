package com.synotor.combogame.ui

import com.synotor.combogame.data.ProgressRepository

/**
 * Bundles the progress repository with a callback that earns coins.
 */
class TextMagicHooks(
    val progressRepository: ProgressRepository,
    /** Earns the given number of coins. */
    val onEarnCoins: (Int) -> Unit,
)
