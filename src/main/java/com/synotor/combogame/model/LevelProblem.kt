package com.synotor.combogame.model

/**
 * Um aviso (ou erro, se [fatal]) sobre um campo mal preenchido do nível.
 */
data class LevelProblem(val message: String, val fatal: Boolean = false)
