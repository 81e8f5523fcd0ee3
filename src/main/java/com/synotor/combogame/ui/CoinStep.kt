package com.synotor.combogame.ui

/**
 * Um passo: o ponto [spot] no nível [levelId].
 */
data class CoinStep(val levelId: Int, val spot: CoinSpot)
