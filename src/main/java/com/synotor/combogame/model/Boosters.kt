package com.synotor.combogame.model

/** Aditivos opcionais da fase; vários podem ser combinados e cada um tem um custo. */
data class Boosters(
    val extraColorBombs: Boolean = false,
    val scoreMultiplier: Boolean = false,
    val extraBombsAndStripes: Boolean = false,
) {
    /**
     * Sums the cost of every enabled booster; all three together cost 50 + 20 + 30 = 100, none
     * costs 0.
     */
    fun totalCost(): Int =
        (if (extraColorBombs) COLOR_BOMBS_COST else 0) +
        (if (scoreMultiplier) SCORE_MULTIPLIER_COST else 0) +
        (if (extraBombsAndStripes) BOMBS_AND_STRIPES_COST else 0)

    companion object {
        const val COLOR_BOMBS_COST = 50
        const val SCORE_MULTIPLIER_COST = 20
        const val BOMBS_AND_STRIPES_COST = 30
    }
}
