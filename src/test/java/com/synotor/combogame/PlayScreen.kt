package com.synotor.combogame

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.unit.dp

/**
 * Root-pixel centre of board cell ([row], [col]) on the play screen, worked out from the screen's
 * own layout: the board's weighted area lies 16 dp below the stats and 16 dp above the objectives,
 * and the board starts at its top-left corner with square cells.
 */
fun ComposeTestRule.cellCenter(rows: Int, cols: Int, row: Int, col: Int): Offset {
    val gap = with(density) { 16.dp.toPx() }
    val left = onNodeWithText("← Menu").fetchSemanticsNode().boundsInRoot.left
    val width = onRoot().fetchSemanticsNode().boundsInRoot.width - 2 * left
    val top = onNodeWithText("Movimentos").fetchSemanticsNode().boundsInRoot.bottom + gap
    val bottom = onNodeWithText("Objetivos").fetchSemanticsNode().boundsInRoot.top - gap
    val cell = minOf(width / cols, (bottom - top) / rows)
    return Offset(left + (col + 0.5f) * cell, top + (row + 0.5f) * cell)
}

/** Drags one board cell onto its neighbour, as a player's finger would, and waits for the move. */
fun ComposeTestRule.swipeCell(rows: Int, cols: Int, row: Int, col: Int, toRow: Int, toCol: Int) {
    val from = cellCenter(rows, cols, row, col)
    val to = cellCenter(rows, cols, toRow, toCol)
    onRoot().performTouchInput { swipe(from, to, 150) }
    waitForIdle()
}
