/*
 * Enumerates five slide directions, including a single diagonal down-right move.
 */
package com.synotor.combogame.model

enum class PageSlideDirection { RIGHT, LEFT, DOWN, UP, DIAGONAL_DOWN_RIGHT }
