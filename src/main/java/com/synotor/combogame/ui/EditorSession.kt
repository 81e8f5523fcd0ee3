/*
 * Keeps the level being edited in Compose state and records changes in two ways. edit() applies a
 * transform and commits it at once. beginStroke, paintCell and endStroke write straight into level
 * and commit the whole drag once, when it ends. commit pushes the pre-change level onto a capped
 * undo stack, clears redo, refreshes canUndo and canRedo, and reports to onChanged. undo and redo
 * move levels between the two stacks. Painting needs beginStroke first and endStroke after;
 * paintCell writes made without a stroke are never pushed to undo or reported.
 */
package com.synotor.combogame.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.synotor.combogame.model.CustomLevel
import com.synotor.combogame.model.EditorTool
import com.synotor.combogame.model.flippedHorizontally
import com.synotor.combogame.model.flippedVertically
import com.synotor.combogame.model.toolFor

// Unbounded, an arbitrarily long session would keep every snapshot ever taken.
private const val MAX_HISTORY = 100

/**
 * What the level editor needs: read/write the grid, the currently selected tool,
 * symmetry, a depth-capped undo/redo, and the once-per-drag eyedropper rule.
 *
 * [onChanged] is called after every committed change — `save()` just re-sends
 * the current level, it does not commit anything new.
 */
class EditorSession(initial: CustomLevel, private val onChanged: (CustomLevel) -> Unit) {
    /**
     * Only commit, paintCell, undo and redo assign this.
     */
    var level by mutableStateOf(initial)
        private set

    var tool: EditorTool by mutableStateOf(EditorTool.BALL)

    var symmetryHorizontal by mutableStateOf(false)
    var symmetryVertical by mutableStateOf(false)

    /**
     * The stacks are plain lists that Compose cannot observe, so these flags mirror whether they
     * are empty and are refreshed only through syncHistoryFlags.
     */
    var canUndo by mutableStateOf(false)
        private set
    var canRedo by mutableStateOf(false)
        private set

    /**
     * The newest snapshot is at the end of each list and the oldest at index 0, which commit
     * evicts first.
     */
    private val undoStack = ArrayList<CustomLevel>()
    private val redoStack = ArrayList<CustomLevel>()

    // Level at the start of the current paint drag, null outside one. One stroke =
    // one undo step no matter how many cells it touches — the snapshot is captured
    // once at the start.
    private var strokeStart: CustomLevel? = null
    private var strokeBaseTool: EditorTool = EditorTool.BALL

    // Set once an eyedropper stroke has sampled its first cell; further cells are
    // ignored until the next beginStroke().
    private var strokeConsumed = false

    /**
     * Applies [change] directly, no stroke in progress. Reports to [onChanged], and
     * pushes the exact pre-edit snapshot onto undo — `change` may itself be a no-op,
     * in which case nothing is pushed.
     */
    fun edit(change: (CustomLevel) -> CustomLevel) {
        val before = level
        val next = change(before)
        // A change that returns an equal level skips commit entirely, so the redo stack also
        // survives a no-op edit.
        if (next != before) commit(before, next)
    }

    fun beginStroke() {
        strokeStart = level
        strokeBaseTool = tool
        // Resetting this lets a new eyedropper stroke sample again.
        strokeConsumed = false
    }

    /**
     * The tool captured at [beginStroke] decides the whole stroke's behavior, so a
     * change of `tool` mid-stroke doesn't affect it. An eyedropper stroke samples
     * only the first cell it enters (even one that yields no tool) and ignores the
     * rest; a painting stroke paints every cell it enters, mirrored per the
     * symmetry flags. Writes through here skip undo; the stroke is recorded and
     * reported once at [endStroke].
     */
    fun paintCell(row: Int, col: Int) {
        if (strokeConsumed) return
        val base = strokeBaseTool
        if (base == EditorTool.EYEDROPPER) {
            // If toolFor gives null the current tool is kept, but the stroke still counts as
            // consumed.
            toolFor(level.cellAt(row, col))?.let { tool = it }
            strokeConsumed = true
            return
        }
        val rows = level.rows
        val cols = level.cols
        // Mirrored duplicates don't just reuse the base tool unchanged: each one's
        // tool is flipped along the axis being mirrored.
        var next = level.paint(row, col, base)
        // With 5 columns, column 1 mirrors to 3, and the centre column 2 maps onto itself, so the
        // mirrored write lands on the same cell.
        if (symmetryHorizontal) next = next.paint(row, cols - 1 - col, base.flippedHorizontally())
        if (symmetryVertical) next = next.paint(rows - 1 - row, col, base.flippedVertically())
        if (symmetryHorizontal && symmetryVertical) {
            // With both flags set, this diagonally opposite copy fills the fourth quadrant. It is
            // flipped on both axes.
            next = next.paint(rows - 1 - row, cols - 1 - col, base.flippedHorizontally().flippedVertically())
        }
        level = next
    }

    fun endStroke() {
        // A second endStroke, or one without beginStroke, returns here and does nothing.
        val start = strokeStart ?: return
        strokeStart = null
        // Comparing against the stroke's start rather than checking each cell means a drag that
        // leaves the grid unchanged adds no undo step.
        if (level != start) commit(start, level)
    }

    fun undo() {
        if (undoStack.isEmpty()) return
        // The current level goes to redo before the restore so redo can bring it back.
        redoStack.add(level)
        level = undoStack.removeAt(undoStack.lastIndex)
        syncHistoryFlags()
        onChanged(level)
    }

    fun redo() {
        if (redoStack.isEmpty()) return
        undoStack.add(level)
        level = redoStack.removeAt(redoStack.lastIndex)
        syncHistoryFlags()
        onChanged(level)
    }

    /**
     * Just re-sends the current grid to [onChanged]; edits, strokes, undo and redo
     * already report themselves.
     */
    fun save() {
        onChanged(level)
    }

    private fun syncHistoryFlags() {
        canUndo = undoStack.isNotEmpty()
        canRedo = redoStack.isNotEmpty()
    }

    private fun commit(before: CustomLevel, after: CustomLevel) {
        undoStack.add(before)
        // The 101st snapshot pushes out index 0, so at most 100 undo steps are kept.
        if (undoStack.size > MAX_HISTORY) undoStack.removeAt(0)
        // A new change starts a new branch, so previously undone levels can no longer be redone.
        redoStack.clear()
        syncHistoryFlags()
        level = after
        onChanged(after)
    }
}
