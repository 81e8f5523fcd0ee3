package com.synotor.combogame.model

/**
 * Direção da gravidade num fluxo. DOWN é a gravidade normal.
 */
enum class GravityDirection { DOWN, UP, LEFT, RIGHT }
