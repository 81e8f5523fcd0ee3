/*
 * Defines four block shapes, each paired with a display color and a readable label.
 */
package com.synotor.combogame.model

import androidx.compose.ui.graphics.Color

enum class Shape(val color: Color, val label: String) {
    BALL     (Color(0xFFE53935), "Bola"),
    TRIANGLE (Color(0xFF43A047), "Triângulo"),
    SQUARE   (Color(0xFFEC407A), "Quadrado"),
    CROSS    (Color(0xFF1E88E5), "X"),
}
