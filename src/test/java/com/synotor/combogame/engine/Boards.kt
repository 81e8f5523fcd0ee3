package com.synotor.combogame.engine

import com.synotor.combogame.model.Cell
import com.synotor.combogame.model.Shape

/** A fixed board, one string per row: B ball, T triangle, S square, C cross. */
fun board(vararg rows: String): Map<Cell, Shape> = buildMap {
    val shapes = mapOf('B' to Shape.BALL, 'T' to Shape.TRIANGLE, 'S' to Shape.SQUARE, 'C' to Shape.CROSS)
    rows.forEachIndexed { r, row -> row.forEachIndexed { c, ch -> put(Cell(r, c), shapes.getValue(ch)) } }
}
