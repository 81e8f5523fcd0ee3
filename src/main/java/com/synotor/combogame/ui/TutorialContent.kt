package com.synotor.combogame.ui

/**
 * imageRes stays null when a tutorial has no illustration.
 */
data class TutorialContent(
    val emoji: String,
    val title: String,
    val steps: List<String>,
    val imageRes: Int? = null,
)
