/*
 * Builds two independent SecretSequence matchers from fixed step lists. The caller feeds
 * classified touches in and acts when feed returns true. Each call returns a new matcher with its
 * own progress counter.
 */
package com.synotor.combogame.ui

/** The secret sequence of touches for the all-levels code. */
fun allLevelsCode(): SecretSequence<SecretTarget> = SecretSequence(
    buildList {
        // This list has 1 + 7 + 1 + 3 + 1 = 13 steps.
        add(SecretTarget.TITLE_HOLD)
        repeat(7) { add(SecretTarget.COINS_TAP) }
        add(SecretTarget.SUBTITLE_HOLD)
        repeat(3) { add(SecretTarget.TITLE_TAP) }
        add(SecretTarget.LAST_LEVEL_TAP)
    }
)

/** The secret sequence for infinite coins; each step pairs a number with the spot touched. */
fun infiniteCoinsCode(): SecretSequence<CoinStep> = SecretSequence(
    buildList {
        // This list has 1 + 5 + 1 + 4 + 12 + 1 = 24 steps. A step matches only when both its
        // number and its spot are equal.
        add(CoinStep(78, CoinSpot.VERSION_HOLD))
        repeat(5) { add(CoinStep(78, CoinSpot.EFFORT_TAP)) }
        add(CoinStep(77, CoinSpot.NAME_HOLD))
        add(CoinStep(77, CoinSpot.BOOSTER_2))
        add(CoinStep(77, CoinSpot.BOOSTER_2))
        add(CoinStep(77, CoinSpot.BOOSTER_3))
        add(CoinStep(77, CoinSpot.BOOSTER_1))
        repeat(12) { add(CoinStep(76, CoinSpot.SCORE_TAP)) }
        add(CoinStep(0, CoinSpot.COINS_HOLD))
    }
)
