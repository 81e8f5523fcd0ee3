/*
 * Draws the level designer's board and its tool-palette swatches on a Compose DrawScope.
 * drawEditorBoard walks every row and column, narrows the canvas to one cell with an inset, and
 * calls drawEditorCell. drawEditorCell paints the background and goal highlight, then a padded
 * tile through drawEditorTile, then the flow badge. drawToolIcon reuses the same art for palette
 * swatches, and returns false for tools whose icon comes from toolIconRes. Every inset is undone
 * in a finally block, so each nested narrowing gives the outer bounds back to the next drawing
 * step.
 */
package com.synotor.combogame.ui

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import com.synotor.combogame.R
import com.synotor.combogame.model.CustomLevel
import com.synotor.combogame.model.EditorCell
import com.synotor.combogame.model.EditorTool
import com.synotor.combogame.model.GravityDirection
import com.synotor.combogame.model.Shape
import com.synotor.combogame.model.SpecialKind

// Shared drawing for the designer's board and its tool-palette previews.
private val GOAL_GOLD = Color(0xFFFFC107)
private val FLOW_INK = Color(0xFF263238)
private val NEUTRAL_TILE = Color(0xFF90A4AE)

/**
 * Paints `level`'s full rows × cols grid: each cell is drawn by [drawEditorCell] inside its
 * own gap-inset area of `cellPx` pixels per side.
 */
fun DrawScope.drawEditorBoard(level: CustomLevel, cellPx: Float, emptyColor: Color) {
    // Each side of a cell loses a 5% gap. For example, cellPx 100 gives gapPx 5 and contentSide
    // 90.
    val gapPx = cellPx * 0.05f
    val contentSide = cellPx - 2f * gapPx
    for (r in 0 until level.rows) {
        for (c in 0 until level.cols) {
            val dx = c * cellPx + gapPx
            val dy = r * cellPx + gapPx
            // inset takes amounts off each edge, so right and bottom are measured from the whole
            // canvas to leave a contentSide square at (dx, dy). For example, canvas width 500, c =
            // 2 and cellPx 100 give dx 205 and right 500 − 205 − 90 = 205, which leaves the span
            // 205..295.
            val right = size.width - dx - contentSide
            val bottom = size.height - dy - contentSide
            // While this inset is applied, size inside drawEditorCell is the cell's content
            // square, so every proportional measure below scales with the cell.
            drawContext.transform.inset(dx, dy, right, bottom)
            try {
                drawEditorCell(level.cellAt(r, c), emptyColor)
            } finally {
                // The exact negated amounts restore the full canvas. Without this, each later cell
                // would be inset again from an already shrunken area.
                drawContext.transform.inset(-dx, -dy, -right, -bottom)
            }
        }
    }
}

/**
 * Paints one cell's complete content over the current canvas: background and goal glow,
 * then the tile/overlay layers, then the flow-arrow badge. Blocked cells get
 * [drawBlockedCell] instead.
 */
fun DrawScope.drawEditorCell(cell: EditorCell, emptyColor: Color) {
    val corner = CornerRadius(size.minDimension * 0.18f)
    // Blocked takes precedence over every other flag, so a blocked cell never shows its goal, tile
    // or flow badge.
    if (cell.blocked) {
        drawBlockedCell()
        return
    }
    drawRoundRect(emptyColor, cornerRadius = corner)
    // The goal is painted beneath the tile as a translucent fill plus an outline 7% of the side
    // wide.
    if (cell.goal) {
        drawRoundRect(GOAL_GOLD.copy(alpha = 0.35f), cornerRadius = corner)
        drawRoundRect(
            GOAL_GOLD,
            cornerRadius = corner,
            style = Stroke(width = size.minDimension * 0.07f),
        )
    }
    // The tile keeps 12% padding per side, so it fills 76% of the content square. For example, 90
    // gives pad 10.8 and a 68.4 tile.
    val pad = size.minDimension * 0.12f
    drawContext.transform.inset(pad, pad, pad, pad)
    try {
        drawEditorTile(cell)
    } finally {
        drawContext.transform.inset(-pad, -pad, -pad, -pad)
    }
    // The badge is drawn after the padding is undone, so it sits in the cell's own corner and on
    // top of the tile.
    cell.gravity?.let { drawFlowArrowBadge(it) }
}

private fun DrawScope.drawEditorTile(cell: EditorCell) {
    // The first matching branch picks the base layer, so this order sets precedence. A box hides
    // any special or shape. Fire shows a dark tint instead of the shape. A barrel draws no base. A
    // special without a shape sits on a neutral tile, and an empty cell gets a faint dot.
    when {
        cell.box -> drawBox()
        cell.special == SpecialKind.BOMB -> drawBomb()
        cell.special == SpecialKind.COLOR_BOMB -> drawColorBomb()
        cell.fire -> {
            drawRoundRect(
                Color(0xFF424242).copy(alpha = 0.55f),
                cornerRadius = CornerRadius(size.minDimension * 0.16f),
            )
        }
        cell.barrel -> Unit
        cell.shape != null -> {
            drawShape(cell.shape)
            drawSpecialStripes(cell.special)
        }
        cell.special != SpecialKind.NONE -> {
            drawRoundRect(NEUTRAL_TILE, cornerRadius = CornerRadius(size.minDimension * 0.16f))
            drawSpecialStripes(cell.special)
        }
        else -> drawCircle(Color.Gray.copy(alpha = 0.30f), radius = size.minDimension * 0.12f)
    }
    // Overlays stack after the base in a fixed order: ice, jelly, fire, then barrel, so the barrel
    // ends on top.
    if (cell.ice > 0) drawIceOverlay(cell.ice)
    if (cell.jelly > 0) {
        drawJellyOverlay(cell.jelly)
        // A grape still on jelly is drawn over it.
        if (cell.grape) drawGrapeIndicator()
    }
    // Board cells always pass these fixed fire arguments, while the palette swatch passes 3 as the
    // second.
    if (cell.fire) drawFireOverlay(1f, 1)
    if (cell.barrel) drawBarrelOverlay()
}

/** A distinct "this position isn't playable" treatment — a dark tile with a faint cross. */
fun DrawScope.drawBlockedCell() {
    // The two diagonals start 28% in from each corner and are drawn at 14% white so the cross
    // stays faint.
    val radius = size.minDimension * 0.18f
    drawRoundRect(Color(0xFF37474F), cornerRadius = CornerRadius(radius))
    val inset = size.minDimension * 0.28f
    val stroke = Color.White.copy(alpha = 0.14f)
    val s = size.minDimension * 0.07f
    drawLine(
        stroke,
        Offset(inset, inset),
        Offset(size.width - inset, size.height - inset),
        s,
        StrokeCap.Round,
    )
    drawLine(
        stroke,
        Offset(size.width - inset, inset),
        Offset(inset, size.height - inset),
        s,
        StrokeCap.Round,
    )
}

// Round badge in the bottom-right corner showing the cell's flow direction.
private fun DrawScope.drawFlowArrowBadge(dir: GravityDirection) {
    val r = size.minDimension * 0.22f
    val pad = size.minDimension * 0.03f
    // The center is one radius plus the pad from the right and bottom edges. For example, side 90
    // gives r 19.8, pad 2.7 and center (67.5, 67.5).
    val center = Offset(size.width - r - pad, size.height - r - pad)
    drawCircle(Color.White.copy(alpha = 0.88f), r, center)
    drawCircle(FLOW_INK.copy(alpha = 0.45f), r, center, style = Stroke(width = r * 0.1f))
    drawArrow(dir, center, r * 0.62f)
}

private fun DrawScope.drawArrow(dir: GravityDirection, center: Offset, reach: Float) {
    // Each direction maps to a unit vector. Screen y grows downward, so DOWN is +1.
    val (dx, dy) = when (dir) {
        GravityDirection.DOWN -> 0f to 1f
        GravityDirection.UP -> 0f to -1f
        GravityDirection.LEFT -> -1f to 0f
        GravityDirection.RIGHT -> 1f to 0f
    }
    val tip = Offset(center.x + dx * reach, center.y + dy * reach)
    // The shaft runs from tail to tip through the center, 2 × reach long.
    val tail = Offset(center.x - dx * reach, center.y - dy * reach)
    val stroke = reach * 0.34f
    drawLine(FLOW_INK, tail, tip, stroke, StrokeCap.Round)
    val headLen = reach * 0.75f
    val backX = tip.x - dx * headLen
    val backY = tip.y - dy * headLen
    // (−dy, dx) is the direction turned 90°. Each head arm goes from the tip to a point headLen
    // back along the shaft, moved 0.8 × headLen sideways. For example, DOWN with reach 10 gives
    // tip (cx, cy+10), back (cx, cy+2.5) and arm ends (cx∓6, cy+2.5).
    val nx = -dy
    val ny = dx // perpendicular
    drawLine(FLOW_INK, tip, Offset(backX + nx * headLen * 0.8f, backY + ny * headLen * 0.8f), stroke, StrokeCap.Round)
    drawLine(FLOW_INK, tip, Offset(backX - nx * headLen * 0.8f, backY - ny * headLen * 0.8f), stroke, StrokeCap.Round)
}

/** A small cluster of four grapes used for the grape palette swatch. */
private fun DrawScope.drawGrapeCluster() {
    val r = size.minDimension * 0.17f
    val cx = size.width / 2f
    val cy = size.height * 0.30f
    // A darker top grape is drawn over two lighter side grapes 1.6 radii lower, with a fourth
    // grape below at 2.9 radii.
    drawCircle(Color(0xFF6A1B9A), radius = r, center = Offset(cx, cy))
    drawCircle(Color(0xFF8E24AA), radius = r, center = Offset(cx - r * 0.95f, cy + r * 1.6f))
    drawCircle(Color(0xFF8E24AA), radius = r, center = Offset(cx + r * 0.95f, cy + r * 1.6f))
    drawCircle(Color(0xFF8E24AA), radius = r, center = Offset(cx, cy + r * 2.9f))
}

/**
 * Paints the content of [tool]'s palette swatch. Returns false for tools that have no
 * such icon (eraser/dice/sparkles/eyedropper); their icons come from [toolIconRes].
 */
fun DrawScope.drawToolIcon(tool: EditorTool): Boolean {
    when (tool) {
        EditorTool.BLOCK -> drawBlockedCell()
        EditorTool.BALL -> drawShape(Shape.BALL)
        EditorTool.TRIANGLE -> drawShape(Shape.TRIANGLE)
        EditorTool.SQUARE -> drawShape(Shape.SQUARE)
        EditorTool.CROSS -> drawShape(Shape.CROSS)
        EditorTool.STRIPED_H -> {
            drawRoundRect(NEUTRAL_TILE, cornerRadius = CornerRadius(size.minDimension * 0.16f))
            drawSpecialStripes(SpecialKind.STRIPED_HORIZONTAL)
        }
        EditorTool.STRIPED_V -> {
            drawRoundRect(NEUTRAL_TILE, cornerRadius = CornerRadius(size.minDimension * 0.16f))
            drawSpecialStripes(SpecialKind.STRIPED_VERTICAL)
        }
        EditorTool.BOMB -> drawBomb()
        EditorTool.COLOR_BOMB -> drawColorBomb()
        EditorTool.BOX -> drawBox()
        EditorTool.GOAL -> {
            val corner = CornerRadius(size.minDimension * 0.18f)
            drawRoundRect(GOAL_GOLD.copy(alpha = 0.35f), cornerRadius = corner)
            drawRoundRect(GOAL_GOLD, cornerRadius = corner, style = Stroke(width = size.minDimension * 0.08f))
            drawCircle(GOAL_GOLD, radius = size.minDimension * 0.20f, style = Stroke(width = size.minDimension * 0.07f))
            drawCircle(GOAL_GOLD, radius = size.minDimension * 0.07f)
        }
        EditorTool.ICE_1, EditorTool.ICE_2, EditorTool.ICE_3, EditorTool.ICE_4 -> {
            drawRoundRect(NEUTRAL_TILE, cornerRadius = CornerRadius(size.minDimension * 0.16f))
            // The ice level is read from the enum name's last character, so ICE_3 gives 3. A name
            // not ending in a digit would make digitToInt throw.
            drawIceOverlay(tool.name.last().digitToInt())
        }
        EditorTool.JELLY_1, EditorTool.JELLY_2, EditorTool.JELLY_3,
        EditorTool.JELLY_4, EditorTool.JELLY_5 -> drawJellyOverlay(tool.name.last().digitToInt())
        EditorTool.GRAPE -> {
            // The swatch shows the grape together with jelly under it.
            drawJellyOverlay(2)
            drawGrapeCluster()
        }
        EditorTool.FIRE -> drawFireOverlay(1f, 3)
        EditorTool.BARREL -> drawBarrelOverlay()
        EditorTool.FLOW_DOWN -> drawFlowIcon(GravityDirection.DOWN)
        EditorTool.FLOW_UP -> drawFlowIcon(GravityDirection.UP)
        EditorTool.FLOW_LEFT -> drawFlowIcon(GravityDirection.LEFT)
        EditorTool.FLOW_RIGHT -> drawFlowIcon(GravityDirection.RIGHT)
        // These tools leave before the final true, which tells the caller to fall back to
        // toolIconRes.
        EditorTool.ERASER, EditorTool.CLEAR_TILE, EditorTool.CLEAR_COVER, EditorTool.EYEDROPPER -> return false
    }
    return true
}

private fun DrawScope.drawFlowIcon(dir: GravityDirection) {
    drawRoundRect(Color.White.copy(alpha = 0.85f), cornerRadius = CornerRadius(size.minDimension * 0.20f))
    // The arrow is centered with a reach of 34% of the swatch's shorter side.
    drawArrow(dir, Offset(size.width / 2f, size.height / 2f), size.minDimension * 0.34f)
}

/** Tools whose swatch art is an `ic_*` drawable resource rather than cell art. */
fun toolIconRes(tool: EditorTool): Int? = when (tool) {
    // The four tools mapped here are exactly the ones drawToolIcon returns false for, and every
    // other tool yields null. The two lists must change together.
    EditorTool.ERASER -> R.drawable.ic_eraser
    EditorTool.CLEAR_TILE -> R.drawable.ic_dice
    EditorTool.CLEAR_COVER -> R.drawable.ic_sparkles
    EditorTool.EYEDROPPER -> R.drawable.ic_eyedropper
    else -> null
}
