package com.synotor.combogame.model

/**
 * Nível de medalha, em ordem crescente de declaração.
 */
enum class MedalTier { NONE, PARTICIPANT, BRONZE, SILVER, GOLD, TROPHY }
