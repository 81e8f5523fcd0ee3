package com.synotor.combogame.model

/**
 * One page of a level's board, with its own dimensions and preset cells.
 */
data class BoardPage(
    val rows: Int,
    val cols: Int,
    val blockedCells: Set<Cell> = emptySet(),
    val presetSpecials: Map<Cell, SpecialKind> = emptyMap(),
    val presetBoxes: Set<Cell> = emptySet(),
    val presetShapes: Map<Cell, Shape> = emptyMap(),
    val frozenCells: Set<Cell> = emptySet(),
    val doubleFrozenCells: Set<Cell> = emptySet(),
    val tripleFrozenCells: Set<Cell> = emptySet(),
    val quadrupleFrozenCells: Set<Cell> = emptySet(),
    val jellyCells: Map<Cell, Int> = emptyMap(),
    val grapeCells: Set<Cell> = emptySet(),
    val fireCells: Set<Cell> = emptySet(),
    val oilBarrelCells: Set<Cell> = emptySet(),
    /** `null` when the page does not set a shape pool of its own. */
    val availableShapes: Set<Shape>? = null,
    val slideDirection: PageSlideDirection = PageSlideDirection.RIGHT,
    val boxesToAdvance: Int = 0,
    val icesToAdvance: Int = 0,
    val grapesToAdvance: Int = 0,
    val viewportRows: Int? = null
)
