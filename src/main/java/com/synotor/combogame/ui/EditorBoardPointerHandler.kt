/*
 * Turns a one-finger drag over the editor grid into cell paint calls. Every gesture calls onBegin
 * once, then onPaint for each newly entered cell, then onEnd from a finally block, so the stroke
 * closes even when the gesture is cancelled. Positions map to cells by dividing by cellPx over a
 * grid of rows × cols.
 */
package com.synotor.combogame.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.changedToUpIgnoreConsumed

import kotlin.math.max

/**
 * Uma passada contínua sobre o tabuleiro: a mesma célula não é pintada duas
 * vezes seguidas. Consome o evento do gesto.
 */
internal class EditorBoardPointerHandler(
    private val onBegin: () -> Unit,
    private val cellPx: Float,
    private val onEnd: () -> Unit,
    private val rows: Int,
    private val cols: Int,
    private val onPaint: (Int, Int) -> Unit,
) : PointerInputEventHandler {

    /**
     * Segue só o dedo do primeiro toque; um editor pinta um traço de cada vez.
     */
    override suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
            val down = awaitFirstDown()
            // avisa ANTES de pintar o primeiro quadrado.
            onBegin()
            // -1 never matches a real cell id, so the first cell is always painted.
            var lastCell = -1
            fun paintAt(pos: Offset) {
                val c = (pos.x / cellPx).toInt()
                val r = (pos.y / cellPx).toInt()
                // fora do tabuleiro é ignorado. Confere negativo também: o
                // truncamento do `toInt()` leva -0.4 pra 0 (dentro do tabuleiro).
                if (r !in 0 until rows || c !in 0 until cols || pos.x < 0 || pos.y < 0) return
                // The id is row-major: with cols = 5, the cell at r = 2, c = 3 gets 2·5+3 = 13,
                // which is unique per cell.
                val id = r * cols + c
                // Only consecutive repeats are skipped. Leaving a cell and coming back repaints
                // it.
                if (id == lastCell) return
                lastCell = id
                onPaint(r, c)
            }
            try {
                var last = down.position
                paintAt(last)
                var event = awaitPointerEvent()
                while (true) {
                    // The stroke ends if the first finger's change is missing from the event.
                    val change = event.changes.firstOrNull { it.id == down.id } ?: break
                    if (change.changedToUpIgnoreConsumed()) break
                    // dedo corre mais que frames: pinta o que o segmento
                    // cruzou inteiro, não só o ponto onde ele caiu agora.
                    val delta = change.position - last
                    // Samples are spaced at most 0.4 cell apart so no crossed cell is skipped. For
                    // example, cellPx = 50 and a 100 px move give 100/20 = 5 steps. The minimum of
                    // 1 still samples the end point on tiny moves.
                    val steps = max((delta.getDistance() / (cellPx * 0.4f)).toInt(), 1)
                    for (i in 1..steps) {
                        paintAt(last + delta * (i.toFloat() / steps))
                    }
                    last = change.position
                    // Consuming the change keeps other handlers from acting on this drag.
                    change.consume()
                    event = awaitPointerEvent()
                }
            } finally {
                // gesto encerrado (soltou, ou cancelou): o traço acabou.
                onEnd()
            }
        }
    }
}
