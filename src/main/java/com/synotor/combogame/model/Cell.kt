package com.synotor.combogame.model

/** A board position, counted from the top-left corner: [row] downward, [col] rightward. */
data class Cell(val row: Int, val col: Int)
