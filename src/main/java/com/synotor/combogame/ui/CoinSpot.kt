/*
 * Each suffix names the gesture that counts: _TAP for a tap, _HOLD for a hold. BOOSTER entries
 * carry no suffix.
 */
package com.synotor.combogame.ui

/**
 * Pontos da interface onde um toque curto (TAP) ou um segurar (HOLD) conta
 * como passo.
 */
enum class CoinSpot {
    VERSION_HOLD,
    EFFORT_TAP,
    NAME_HOLD,
    BOOSTER_1,
    BOOSTER_2,
    BOOSTER_3,
    SCORE_TAP,
    COINS_HOLD,
}
