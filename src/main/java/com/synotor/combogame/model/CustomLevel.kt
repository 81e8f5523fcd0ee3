/*
 * Holds the rules for the level editor's tools. toolFor reads a cell and returns the tool that
 * would show its most prominent feature, and applyTool returns a new cell with a tool applied and
 * passed through EditorCell.normalized. The flip helpers swap flow directions when a layout is
 * mirrored, leaving every other direction or tool as it is.
 */
package com.synotor.combogame.model

const val CUSTOM_LEVEL_ID_BASE = 10_000
const val NEW_CUSTOM_LEVEL_PRICE = 10
const val EDITOR_PRICE = 1_000

const val EDITOR_MIN_SIZE = 3
const val EDITOR_MAX_SIZE = 16
const val EDITOR_MAX_MOVES = 99

/**
 * Placing a tile clears box, fire and barrel, which normalized would otherwise let win and wipe
 * the new shape.
 */
private fun EditorCell.withShape(s: Shape): EditorCell =
    copy(shape = s, box = false, fire = false, barrel = false)

private fun EditorCell.withSpecial(k: SpecialKind): EditorCell =
    copy(special = k, box = false, fire = false, barrel = false)

/**
 * Branches are checked in order and the first match wins, so a cell with both jelly and a shape
 * reports the jelly tool, and a goal or flow only shows on an otherwise plain cell.
 */
fun toolFor(cell: EditorCell): EditorTool? = when {
    cell.blocked -> EditorTool.BLOCK
    cell.box -> EditorTool.BOX
    cell.fire -> EditorTool.FIRE
    cell.barrel -> EditorTool.BARREL
    // Builds the enum name from the count, so valueOf needs ice in 1..4 and jelly in 1..5, the
    // ranges normalized clamps to; a count such as 7 would throw IllegalArgumentException.
    cell.ice > 0 -> EditorTool.valueOf("ICE_${cell.ice}")
    cell.grape -> EditorTool.GRAPE
    cell.jelly > 0 -> EditorTool.valueOf("JELLY_${cell.jelly}")
    cell.special == SpecialKind.COLOR_BOMB -> EditorTool.COLOR_BOMB
    cell.special == SpecialKind.BOMB -> EditorTool.BOMB
    cell.special == SpecialKind.STRIPED_HORIZONTAL -> EditorTool.STRIPED_H
    cell.special == SpecialKind.STRIPED_VERTICAL -> EditorTool.STRIPED_V
    cell.shape == Shape.BALL -> EditorTool.BALL
    cell.shape == Shape.TRIANGLE -> EditorTool.TRIANGLE
    cell.shape == Shape.SQUARE -> EditorTool.SQUARE
    cell.shape == Shape.CROSS -> EditorTool.CROSS
    cell.goal -> EditorTool.GOAL
    cell.gravity == GravityDirection.DOWN -> EditorTool.FLOW_DOWN
    cell.gravity == GravityDirection.UP -> EditorTool.FLOW_UP
    cell.gravity == GravityDirection.LEFT -> EditorTool.FLOW_LEFT
    cell.gravity == GravityDirection.RIGHT -> EditorTool.FLOW_RIGHT
    else -> null
}

fun applyTool(cell: EditorCell, tool: EditorTool): EditorCell {
    // ERASER and BLOCK are checked before the blocked guard so they also work on blocked cells;
    // every other tool leaves a blocked cell unchanged.
    if (tool == EditorTool.ERASER) return EditorCell()
    if (tool == EditorTool.BLOCK) return EditorCell(blocked = true)
    if (cell.blocked) return cell
    return when (tool) {
        EditorTool.ERASER -> EditorCell()
        EditorTool.BLOCK -> EditorCell(blocked = true)
        // Returns the cell unchanged.
        EditorTool.EYEDROPPER -> cell
        EditorTool.CLEAR_TILE -> cell.copy(shape = null, special = SpecialKind.NONE, box = false)
        EditorTool.CLEAR_COVER -> cell.copy(ice = 0, jelly = 0, grape = false)
        EditorTool.BALL -> cell.withShape(Shape.BALL)
        EditorTool.TRIANGLE -> cell.withShape(Shape.TRIANGLE)
        EditorTool.SQUARE -> cell.withShape(Shape.SQUARE)
        EditorTool.CROSS -> cell.withShape(Shape.CROSS)
        EditorTool.STRIPED_H -> cell.withSpecial(SpecialKind.STRIPED_HORIZONTAL)
        EditorTool.STRIPED_V -> cell.withSpecial(SpecialKind.STRIPED_VERTICAL)
        EditorTool.BOMB -> cell.withSpecial(SpecialKind.BOMB)
        EditorTool.COLOR_BOMB -> cell.withSpecial(SpecialKind.COLOR_BOMB)
        EditorTool.BOX -> cell.copy(box = true)
        EditorTool.GOAL -> cell.copy(goal = true)
        // Ice and jelly are exclusive, so setting one zeroes the other.
        EditorTool.ICE_1 -> cell.copy(ice = 1, jelly = 0)
        EditorTool.ICE_2 -> cell.copy(ice = 2, jelly = 0)
        EditorTool.ICE_3 -> cell.copy(ice = 3, jelly = 0)
        EditorTool.ICE_4 -> cell.copy(ice = 4, jelly = 0)
        EditorTool.JELLY_1 -> cell.copy(ice = 0, jelly = 1)
        EditorTool.JELLY_2 -> cell.copy(ice = 0, jelly = 2)
        EditorTool.JELLY_3 -> cell.copy(ice = 0, jelly = 3)
        EditorTool.JELLY_4 -> cell.copy(ice = 0, jelly = 4)
        EditorTool.JELLY_5 -> cell.copy(ice = 0, jelly = 5)
        // Grape needs jelly, since normalized drops grape when jelly is 0: jelly 3 stays 3, jelly
        // 0 becomes 1.
        EditorTool.GRAPE -> cell.copy(ice = 0, jelly = cell.jelly.coerceAtLeast(1), grape = true)
        // After this, normalized also clears the shape, special, box, goal and covers, because
        // fire and barrel occupy the whole cell.
        EditorTool.FIRE -> cell.copy(fire = true, barrel = false)
        EditorTool.BARREL -> cell.copy(fire = false, barrel = true)
        EditorTool.FLOW_LEFT -> cell.copy(gravity = GravityDirection.LEFT)
        EditorTool.FLOW_RIGHT -> cell.copy(gravity = GravityDirection.RIGHT)
        EditorTool.FLOW_UP -> cell.copy(gravity = GravityDirection.UP)
        EditorTool.FLOW_DOWN -> cell.copy(gravity = GravityDirection.DOWN)
    }.normalized()
}

/**
 * Only LEFT and RIGHT swap; UP and DOWN are unchanged under a horizontal mirror.
 */
fun GravityDirection.flippedHorizontally(): GravityDirection = when (this) {
    GravityDirection.LEFT -> GravityDirection.RIGHT
    GravityDirection.RIGHT -> GravityDirection.LEFT
    else -> this
}

fun GravityDirection.flippedVertically(): GravityDirection = when (this) {
    GravityDirection.UP -> GravityDirection.DOWN
    GravityDirection.DOWN -> GravityDirection.UP
    else -> this
}

/**
 * Mirrors flow tools like GravityDirection.flippedHorizontally; all other tools are returned as
 * they are.
 */
fun EditorTool.flippedHorizontally(): EditorTool = when (this) {
    EditorTool.FLOW_LEFT -> EditorTool.FLOW_RIGHT
    EditorTool.FLOW_RIGHT -> EditorTool.FLOW_LEFT
    else -> this
}

fun EditorTool.flippedVertically(): EditorTool = when (this) {
    EditorTool.FLOW_UP -> EditorTool.FLOW_DOWN
    EditorTool.FLOW_DOWN -> EditorTool.FLOW_UP
    else -> this
}
