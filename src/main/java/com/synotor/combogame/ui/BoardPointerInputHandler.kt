/*
 * Turns pointer input on the board into taps or swipes for the engine. Each gesture maps its first
 * touch to a cell, then follows that pointer until it lifts. A drag past the threshold makes a
 * swipe toward one neighbour cell. A release with no swipe counts as a tap. Any swap pair the
 * engine returns runs in the given scope.
 */
package com.synotor.combogame.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.changedToUpIgnoreConsumed

import com.synotor.combogame.engine.GameEngine
import com.synotor.combogame.model.Cell

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class BoardPointerInputHandler(
    private val cellSizePx: Float,
    private val viewportTop: Int,
    private val engine: GameEngine,
    private val scope: CoroutineScope,
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        // A swipe needs a drag longer than 30% of a cell; with 100px cells, that is 30px.
        val swipeThreshold = cellSizePx * 0.3f
        awaitEachGesture {
            val down = awaitFirstDown()
            // Dividing the pixel position by the cell size gives the visible cell. Adding
            // viewportTop turns that into a board row, and the clamp keeps edge touches inside the
            // board.
            val startCell = Cell(
                row = (down.position.y / cellSizePx).toInt()
                    .plus(viewportTop).coerceIn(0, engine.rows - 1),
                col = (down.position.x / cellSizePx).toInt().coerceIn(0, engine.cols - 1),
            )

            var swiped = false
            do {
                val event = awaitPointerEvent()
                // Ends the gesture once the first pointer is missing from an event.
                val dragChange = event.changes.firstOrNull { it.id == down.id } ?: break

                if (!swiped) {
                    val drag = dragChange.position - down.position
                    if (drag.getDistance() > swipeThreshold) {
                        // Ties go vertical, so a drag of (20, -20) targets the row above. The
                        // target may lie off the board and is passed to onSwipe unchanged.
                        val target = if (kotlin.math.abs(drag.x) > kotlin.math.abs(drag.y)) {
                            Cell(startCell.row, startCell.col + if (drag.x > 0) 1 else -1)
                        } else {
                            Cell(startCell.row + if (drag.y > 0) 1 else -1, startCell.col)
                        }
                        engine.onSwipe(startCell, target)?.let { (from, to) ->
                            scope.launch { engine.attemptSwap(from, to) }
                        }
                        // Limits each gesture to one swipe, so later movement is ignored.
                        swiped = true
                    }
                }

                if (dragChange.changedToUpIgnoreConsumed()) {
                    // Treats a release as a tap only when no swipe fired.
                    if (!swiped) {
                        engine.onTap(startCell)?.let { (from, to) ->
                            scope.launch { engine.attemptSwap(from, to) }
                        }
                    }
                    break
                }
                dragChange.consume()
            } while (true)
        }
    }
}

/** The board's tap and swipe handling, run inside BoardView's pointerInput block. */
internal suspend fun PointerInputScope.boardPointerHandler(
    cellSizePx: Float,
    viewportTop: Int,
    engine: GameEngine,
    scope: CoroutineScope,
) = with(BoardPointerInputHandler(cellSizePx, viewportTop, engine, scope)) { invoke() }
