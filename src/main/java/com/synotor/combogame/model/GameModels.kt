/*
 * Defines the game's fixed level table and two small display helpers. LEVELS is a list of
 * LevelConfig values. Each entry gives a grid size, a move budget and a list of Objective goals.
 * Many entries also add cell sets or cell-to-value maps built with setOf, mapOf, buildSet,
 * buildMap or ranges mapped to Cell, written as (row, column) to match the r and c loops.
 * Multi-board levels add BoardPage entries with their own layouts, plus counts for moving from one
 * board to the next. In many levels the number of cells in a set equals the number passed to the
 * matching objective or advance count. jellyLevelLabel turns a jelly level number into a short
 * label, and medalFor rounds a Float rating to one decimal and maps it to one of six fixed strings
 * by threshold.
 */
package com.synotor.combogame.model

import kotlin.math.abs
import kotlin.math.round

/**
 * Entries run in id order from 1 to 75 with none skipped, so the level with id n sits at index n -
 * 1. In every level that sets them, the top-level boxesToAdvancePage, icesToAdvancePage and
 * grapesToAdvancePage equal the matching cell counts on the first board. Likewise, each page's
 * boxesToAdvance and icesToAdvance equal that page's own box and ice cell counts.
 */
val LEVELS: List<LevelConfig> = listOf(
    LevelConfig(
        id = 1,
        name = "Nível 1",
        rows = 8,
        cols = 8,
        moves = 30,
        objectives = listOf(
            Objective.ReachScore(2500),
            Objective.CollectShape(Shape.BALL, 12),
            Objective.CollectShape(Shape.SQUARE, 12)
        )
    ),
    LevelConfig(
        id = 2,
        name = "Nível 2",
        rows = 11,
        cols = 11,
        moves = 18,
        objectives = listOf(
            Objective.CollectShape(Shape.TRIANGLE, 15)
        )
    ),
    LevelConfig(
        id = 3,
        name = "Nível 3",
        rows = 7,
        cols = 7,
        moves = 22,
        objectives = listOf(
            Objective.CollectShape(Shape.BALL, 35)
        )
    ),
    LevelConfig(
        id = 4,
        name = "Nível 4",
        rows = 6,
        cols = 6,
        moves = 25,
        objectives = listOf(
            Objective.ReachScore(2200),
            Objective.CollectShape(Shape.CROSS, 20),
            Objective.CollectShape(Shape.BALL, 20)
        )
    ),
    LevelConfig(
        id = 5,
        name = "Nível 5",
        rows = 4,
        cols = 4,
        moves = 15,
        objectives = listOf(
            Objective.ReachScore(1750)
        )
    ),
    LevelConfig(
        id = 6,
        name = "Nível 6",
        rows = 6,
        cols = 7,
        moves = 20,
        objectives = listOf(
            Objective.ReachScore(4000),
            Objective.CollectShape(Shape.TRIANGLE, 40)
        ),
        blockedCells = setOf(Cell(0, 3), Cell(1, 3), Cell(2, 3))
    ),
    LevelConfig(
        id = 7,
        name = "Nível 7",
        rows = 5,
        cols = 7,
        moves = 12,
        objectives = listOf(
            Objective.CollectShape(Shape.SQUARE, 30),
            Objective.CollectShape(Shape.CROSS, 30),
            Objective.CollectShape(Shape.BALL, 30),
            Objective.CollectShape(Shape.TRIANGLE, 30)
        ),
        blockedCells = setOf(Cell(1, 3), Cell(2, 3), Cell(3, 3)),
        difficulty = LevelDifficulty.HARD
    ),
    LevelConfig(
        id = 8,
        name = "Nível 8",
        rows = 7,
        cols = 3,
        moves = 17,
        objectives = listOf(
            Objective.ReachScore(1800),
            Objective.CollectShape(Shape.CROSS, 28)
        )
    ),
    LevelConfig(
        id = 9,
        name = "Nível 9",
        rows = 5,
        cols = 9,
        moves = 20,
        objectives = listOf(
            Objective.ReachScore(2900),
            Objective.CollectShape(Shape.CROSS, 60)
        ),
        blockedCells = buildSet {
            // Level 9 blocks two cells at each right-hand corner (rows 0 and 4, columns 7 and 8)
            // around a block in the left columns of rows 1 to 3, so 4 + 12 = 16 of the 45 cells
            // are in blockedCells.
            add(Cell(0, 7))
            add(Cell(0, 8))
            // until excludes the upper bound, so r takes 1, 2, 3 and c takes 0 to 3, giving the
            // 12-cell block; rows 0 and 4 stay free on the left.
            for (r in 1 until 4) {
                for (c in 0 until 4) {
                    add(Cell(r, c))
                }
            }
            // These repeat the two top-right cells on row 4, the last row of this 5-row grid.
            add(Cell(4, 7))
            add(Cell(4, 8))
        }
    ),
    LevelConfig(
        id = 10,
        name = "Nível 10",
        rows = 6,
        cols = 8,
        moves = 40,
        objectives = listOf(
            Objective.CollectShape(Shape.TRIANGLE, 100),
            Objective.CollectShape(Shape.SQUARE, 100)
        ),
        blockedCells = buildSet {
            // The top and bottom rows are blocked only over columns 1..6, and the side columns
            // only over rows 1..4. That leaves the four corners unblocked, which are exactly the
            // cells given COLOR_BOMB in presetSpecials below.
            for (c in 1 until 7) {
                // Each pass adds one top and one bottom cell; c runs 1 to 6, so this loop adds 12
                // cells.
                add(Cell(0, c))
                add(Cell(5, c))
            }
            // r runs 1 to 4, adding 8 side cells; with the 12 above, 20 of the 48 cells are
            // blocked, leaving the inner 4 by 6 area plus the four corners.
            for (r in 1 until 5) {
                add(Cell(r, 0))
                add(Cell(r, 7))
            }
        },
        presetSpecials = mapOf(
            Cell(0, 0) to SpecialKind.COLOR_BOMB,
            Cell(0, 7) to SpecialKind.COLOR_BOMB,
            Cell(5, 0) to SpecialKind.COLOR_BOMB,
            Cell(5, 7) to SpecialKind.COLOR_BOMB
        ),
        difficulty = LevelDifficulty.HARD
    ),
    LevelConfig(
        id = 11,
        name = "Nível 11",
        rows = 6,
        cols = 7,
        moves = 11,
        objectives = listOf(
            Objective.ReachScore(4500)
        ),
        blockedCells = buildSet {
            // Row r blocks columns r + 2 through 6, so the blocked run shrinks by one cell per
            // row: 5, 4, 3, 2 and 1 cells for rows 0 to 4. Row 5 blocks none, because 7 until 7 is
            // empty. That leaves a staircase of unblocked cells widening downward, with 15 cells
            // blocked in all.
            for (r in 0 until 6) {
                for (c in r + 2 until 7) add(Cell(r, c))
            }
        },
        availableShapes = setOf(Shape.SQUARE, Shape.BALL, Shape.TRIANGLE)
    ),
    LevelConfig(
        id = 12,
        name = "Nível 12",
        rows = 5,
        cols = 6,
        moves = 28,
        objectives = listOf(
            Objective.CollectShape(Shape.SQUARE, 50),
            Objective.CollectShape(Shape.BALL, 50),
            Objective.ReachScore(2200)
        ),
        blockedCells = setOf(Cell(3, 2), Cell(3, 3))
    ),
    LevelConfig(
        id = 13,
        name = "Nível 13",
        rows = 5,
        cols = 5,
        moves = 10,
        objectives = listOf(
            Objective.ReachScore(2000)
        ),
        presetSpecials = buildMap {
            // Columns 0 to 4 on rows 0 and 4 give the top and bottom edges, 10 BOMB cells.
            for (c in 0 until 5) {
                put(Cell(0, c), SpecialKind.BOMB)
                put(Cell(4, c), SpecialKind.BOMB)
            }
            // The side loop runs only over rows 1 to 3, so the four corners are not put a second
            // time. The ring totals 10 + 6 = 16 BOMB cells, every edge cell of the 5 by 5 grid.
            for (r in 1 until 4) {
                put(Cell(r, 0), SpecialKind.BOMB)
                put(Cell(r, 4), SpecialKind.BOMB)
            }
        }
    ),
    LevelConfig(
        id = 14,
        name = "Nível 14",
        rows = 7,
        cols = 9,
        moves = 20,
        objectives = listOf(
            Objective.OpenBoxes(2)
        ),
        presetBoxes = setOf(Cell(0, 1), Cell(0, 7))
    ),
    LevelConfig(
        id = 15,
        name = "Nível 15",
        rows = 7,
        cols = 5,
        moves = 12,
        objectives = listOf(
            Objective.OpenBoxes(2),
            Objective.ReachScore(1600),
            Objective.CollectShape(Shape.CROSS, 15),
            Objective.CollectShape(Shape.BALL, 15)
        ),
        blockedCells = buildSet {
            // Rows 0 to 3 by columns 1 to 3 give 12 blocked cells, leaving only columns 0 and 4
            // unblocked in those rows; the two preset boxes sit at the top of exactly those
            // columns.
            for (r in 0 until 4) for (c in 1 until 4) add(Cell(r, c))
        },
        presetBoxes = setOf(Cell(0, 0), Cell(0, 4))
    ),
    LevelConfig(
        id = 16,
        name = "Nível 16",
        rows = 7,
        cols = 7,
        moves = 14,
        objectives = listOf(
            Objective.OpenBoxes(4),
            Objective.ReachScore(2000)
        ),
        blockedCells = setOf(Cell(2, 2), Cell(2, 3), Cell(2, 4)),
        presetBoxes = setOf(Cell(0, 0), Cell(0, 1), Cell(0, 5), Cell(0, 6))
    ),
    LevelConfig(
        id = 17,
        name = "Nível 17",
        rows = 7,
        cols = 6,
        moves = 10,
        objectives = listOf(
            Objective.OpenBoxes(2),
            Objective.CollectShape(Shape.BALL, 22),
            Objective.CollectShape(Shape.TRIANGLE, 22),
            Objective.ReachScore(1500)
        ),
        blockedCells = buildSet {
            // Column 5 is left open in row 0 but blocked in rows 1..3. That open cell is where the
            // COLOR_BOMB in presetSpecials sits.
            for (c in 2 until 5) add(Cell(0, c))
            // Rows 1 to 3 block columns 2 to 5, four cells each, so 12 here plus 3 in row 0 makes
            // 15 blocked. Columns 0 and 1 stay unblocked all the way down under the two boxes.
            for (r in 1 until 4) for (c in 2 until 6) add(Cell(r, c))
        },
        presetSpecials = mapOf(Cell(0, 5) to SpecialKind.COLOR_BOMB),
        presetBoxes = setOf(Cell(0, 0), Cell(0, 1)),
        availableShapes = setOf(Shape.BALL, Shape.TRIANGLE, Shape.CROSS)
    ),
    LevelConfig(
        id = 18,
        name = "Nível 18",
        rows = 7,
        cols = 7,
        moves = 10,
        objectives = listOf(
            Objective.OpenBoxes(3),
            Objective.CollectShape(Shape.CROSS, 10),
            Objective.ReachScore(1200)
        ),
        blockedCells = buildSet {
            // Each of rows 0 to 2 blocks columns 1, 2, 4 and 5, leaving columns 0, 3 and 6
            // unblocked; the three preset boxes sit on row 0 in exactly those columns, matching
            // OpenBoxes(3).
            for (r in 0 until 3) {
                add(Cell(r, 1)); add(Cell(r, 2)); add(Cell(r, 4)); add(Cell(r, 5))
            }
            // Row 6 blocks columns 2 to 4, so the preset STRIPED_HORIZONTAL at (5, 3) sits
            // directly above a blocked cell.
            for (c in 2 until 5) add(Cell(6, c))
        },
        presetSpecials = mapOf(Cell(5, 3) to SpecialKind.STRIPED_HORIZONTAL),
        presetBoxes = setOf(Cell(0, 0), Cell(0, 3), Cell(0, 6)),
        difficulty = LevelDifficulty.HARD
    ),
    LevelConfig(
        id = 19,
        name = "Nível 19",
        rows = 7,
        cols = 8,
        moves = 14,
        objectives = listOf(
            Objective.ReachScore(2200),
            Objective.CollectShape(Shape.SQUARE, 45)
        ),
        blockedCells = buildSet {
            // For each of rows 0 to 2, columns 2, 4 and 5 are added, 9 cells in all; columns 0, 1,
            // 3, 6 and 7 stay unblocked there.
            for (r in 0 until 3) for (c in listOf(2, 4, 5)) add(Cell(r, c))
        }
    ),
    LevelConfig(
        id = 20,
        name = "Nível 20",
        rows = 5,
        cols = 6,
        moves = 20,
        objectives = listOf(
            Objective.OpenBoxes(4),
            Objective.ReachScore(2750)
        ),
        blockedCells = setOf(Cell(2, 0), Cell(2, 5)),
        presetBoxes = setOf(Cell(0, 1), Cell(0, 4)),
        pages = listOf(
            BoardPage(
                rows = 6,
                cols = 7,
                blockedCells = setOf(
                    Cell(1, 0), Cell(1, 1),
                    Cell(1, 5), Cell(1, 6),
                    Cell(3, 3)
                ),
                presetBoxes = setOf(
                    Cell(0, 2), Cell(0, 4)
                )
            )
        ),
        boxesToAdvancePage = 2
    ),
    LevelConfig(
        id = 21,
        name = "Nível 21",
        rows = 5,
        cols = 6,
        moves = 9,
        objectives = listOf(
            Objective.OpenBoxes(2)
        ),
        blockedCells = buildSet {
            // Columns 1 to 4 of row 0 are blocked, so of the six top cells only columns 0 and 5
            // remain, the two preset boxes, matching OpenBoxes(2).
            for (c in 1 until 5) add(Cell(0, c))
        },
        presetBoxes = setOf(Cell(0, 0), Cell(0, 5))
    ),
    LevelConfig(
        id = 22,
        name = "Nível 22",
        rows = 5,
        cols = 10,
        moves = 16,
        objectives = listOf(
            Objective.OpenBoxes(3),
            Objective.ReachScore(2000),
            Objective.CollectShape(Shape.BALL, 18),
            Objective.CollectShape(Shape.CROSS, 18)
        ),
        blockedCells = buildSet {
            // A 2 by 2 block sits at rows 0 and 1, columns 2 and 3. Column 6 below is blocked on
            // rows 2 to 4, the bottom three rows of this 5-row grid, for 7 blocked cells in all.
            // The three boxes at (0, 0), (0, 1) and (0, 8) lie outside both groups, matching
            // OpenBoxes(3).
            add(Cell(0, 2)); add(Cell(0, 3))
            add(Cell(1, 2)); add(Cell(1, 3))
            for (r in 2 until 5) add(Cell(r, 6))
        },
        presetBoxes = setOf(Cell(0, 0), Cell(0, 1), Cell(0, 8))
    ),
    LevelConfig(
        id = 23,
        name = "Nível 23",
        rows = 14,
        cols = 11,
        moves = 20,
        objectives = listOf(
            Objective.OpenBoxes(1)
        ),
        blockedCells = buildSet {
            // Columns 4 and 6 are blocked on each of the 14 rows, 28 cells, so column 5 is walled
            // in on both sides from top to bottom. The single box at (0, 5) heads that column.
            // viewportRows = 8 is smaller than rows = 14.
            for (r in 0 until 14) {
                add(Cell(r, 4))
                add(Cell(r, 6))
            }
        },
        presetSpecials = mapOf(
            Cell(12, 10) to SpecialKind.STRIPED_HORIZONTAL,
            Cell(13, 10) to SpecialKind.STRIPED_HORIZONTAL
        ),
        presetBoxes = setOf(Cell(0, 5)),
        viewportRows = 8
    ),
    LevelConfig(
        id = 24,
        name = "Nível 24",
        rows = 5,
        cols = 6,
        moves = 10,
        objectives = listOf(
            Objective.ReachScore(1000),
            Objective.OpenBoxes(6)
        ),
        presetBoxes = (0 until 6).map { Cell(0, it) }.toSet()
    ),
    LevelConfig(
        id = 25,
        name = "Nível 25",
        rows = 5,
        cols = 6,
        moves = 12,
        objectives = listOf(
            Objective.OpenBoxes(4),
            Objective.CollectShape(Shape.CROSS, 10),
            Objective.CollectShape(Shape.BALL, 10),
            Objective.CollectShape(Shape.SQUARE, 10),
            Objective.CollectShape(Shape.TRIANGLE, 10)
        ),
        blockedCells = buildSet {
            // Rows 0 and 1 by columns 1 to 4 give 8 blocked cells. The boxes at (0, 0) and (0, 5)
            // sit beside this block and the boxes at (2, 2) and (2, 3) sit directly under it, four
            // in all, matching OpenBoxes(4).
            for (r in 0 until 2) {
                for (c in 1 until 5) add(Cell(r, c))
            }
        },
        presetBoxes = setOf(Cell(0, 0), Cell(0, 5), Cell(2, 2), Cell(2, 3)),
        difficulty = LevelDifficulty.HARD
    ),
    LevelConfig(
        id = 26,
        name = "Nível 26",
        rows = 7,
        cols = 7,
        moves = 35,
        objectives = listOf(
            Objective.ActivateColorBombs(5)
        ),
        blockedCells = buildSet {
            // Rows 1 and 5 crossed with columns 1, 3 and 5 give 6 separate blocked cells, placed
            // symmetrically on the 7 by 7 grid.
            for (r in listOf(1, 5)) for (c in listOf(1, 3, 5)) add(Cell(r, c))
        },
        availableShapes = setOf(Shape.TRIANGLE, Shape.BALL, Shape.CROSS)
    ),
    LevelConfig(
        id = 27,
        name = "Nível 27",
        rows = 5,
        cols = 7,
        moves = 19,
        objectives = listOf(
            Objective.OpenBoxes(11)
        ),
        presetBoxes = (0 until 7).map { Cell(0, it) }.toSet(),
        pages = listOf(
            BoardPage(
                rows = 6,
                cols = 7,
                blockedCells = buildSet {
                    // Rows 0, 1 and 5 crossed with columns 1, 3 and 5 give 9 blocked cells on this
                    // page. The four page boxes sit in the even columns of row 0, which this
                    // pattern leaves unblocked. The level's boxes total 7 on the first board plus
                    // 4 here, 11, matching OpenBoxes(11).
                    for (r in listOf(0, 1, 5)) for (c in listOf(1, 3, 5)) add(Cell(r, c))
                },
                presetBoxes = setOf(
                    Cell(0, 0), Cell(0, 2), Cell(0, 4), Cell(0, 6)
                ),
                availableShapes = setOf(Shape.BALL, Shape.CROSS, Shape.SQUARE),
                slideDirection = PageSlideDirection.RIGHT
            )
        ),
        boxesToAdvancePage = 7
    ),
    LevelConfig(
        id = 28,
        name = "Nível 28",
        rows = 9,
        cols = 7,
        moves = 9,
        objectives = listOf(
            Objective.ReachScore(2200),
            Objective.OpenBoxes(3)
        ),
        blockedCells = buildSet {
            // Rows 0 and 1 alternate in a checkerboard of blocked cells and COLOR_BOMB cells, set
            // in the presetSpecials block below. Row 2 is then fully blocked.
            for (c in listOf(1, 3, 5)) add(Cell(0, c))
            // Row 1 blocks the even columns, the reverse of row 0, which produces the alternating
            // pattern across the two rows.
            for (c in listOf(0, 2, 4, 6)) add(Cell(1, c))
            for (c in 0 until 7) add(Cell(2, c))
            // Row 8, the last row, blocks columns 1, 2, 4 and 5, leaving 0, 3 and 6 unblocked, the
            // same columns as the boxes on row 3.
            add(Cell(8, 1)); add(Cell(8, 2))
            add(Cell(8, 4)); add(Cell(8, 5))
        },
        presetSpecials = buildMap {
            // These two puts fill exactly the cells of rows 0 and 1 that the blocking loops leave
            // out, 4 + 3 = 7 COLOR_BOMB cells, so each cell of those rows is either blocked or a
            // COLOR_BOMB.
            for (c in listOf(0, 2, 4, 6)) put(Cell(0, c), SpecialKind.COLOR_BOMB)
            for (c in listOf(1, 3, 5)) put(Cell(1, c), SpecialKind.COLOR_BOMB)
        },
        presetBoxes = setOf(Cell(3, 0), Cell(3, 3), Cell(3, 6))
    ),
    LevelConfig(
        id = 29,
        name = "Nível 29",
        rows = 4,
        cols = 7,
        moves = 20,
        objectives = listOf(
            Objective.OpenBoxes(6),
            Objective.ReachScore(3100),
            Objective.CollectShape(Shape.CROSS, 35),
            Objective.CollectShape(Shape.BALL, 35)
        ),
        blockedCells = setOf(Cell(1, 3), Cell(2, 3)),
        presetBoxes = setOf(Cell(0, 0), Cell(0, 6)),
        presetShapes = mapOf(
            Cell(2, 4) to Shape.TRIANGLE,
            Cell(3, 2) to Shape.TRIANGLE,
            Cell(3, 3) to Shape.TRIANGLE,
            Cell(3, 5) to Shape.TRIANGLE,
            Cell(3, 6) to Shape.TRIANGLE
        ),
        difficulty = LevelDifficulty.HARD,
        pages = listOf(
            BoardPage(
                rows = 5,
                cols = 9,
                blockedCells = buildSet {
                    // Page one of level 29 blocks a clump in columns 2 to 4 of rows 1 to 3 (6
                    // cells) plus column 7 on rows 3 and 4, 8 cells in all. The preset CROSS cells
                    // in columns 5 and 6 lie between the two groups.
                    add(Cell(1, 2)); add(Cell(1, 3))
                    add(Cell(2, 2)); add(Cell(2, 3)); add(Cell(2, 4))
                    add(Cell(3, 3))
                    add(Cell(3, 7)); add(Cell(4, 7))
                },
                presetBoxes = setOf(Cell(0, 0), Cell(0, 8)),
                presetShapes = mapOf(
                    Cell(1, 6) to Shape.CROSS,
                    Cell(2, 5) to Shape.CROSS,
                    Cell(3, 6) to Shape.CROSS,
                    Cell(4, 6) to Shape.CROSS
                ),
                availableShapes = setOf(Shape.BALL, Shape.SQUARE, Shape.CROSS),
                slideDirection = PageSlideDirection.RIGHT,
                boxesToAdvance = 2
            ),
            BoardPage(
                rows = 8,
                cols = 8,
                blockedCells = buildSet {
                    // Row 2 blocks every column except 3 and 4, leaving a two-cell gap under the
                    // boxes at (0, 3) and (0, 4); row 4 then blocks 1, 2, 5 and 6. Boxes across
                    // the level total 2 + 2 + 2 = 6, matching OpenBoxes(6).
                    for (c in listOf(0, 1, 2, 5, 6, 7)) add(Cell(2, c))
                    for (c in listOf(1, 2, 5, 6)) add(Cell(4, c))
                },
                presetBoxes = setOf(Cell(0, 3), Cell(0, 4)),
                presetShapes = mapOf(
                    Cell(5, 3) to Shape.SQUARE,
                    Cell(6, 2) to Shape.SQUARE,
                    Cell(6, 4) to Shape.SQUARE,
                    Cell(6, 5) to Shape.SQUARE,
                    Cell(7, 3) to Shape.SQUARE
                ),
                slideDirection = PageSlideDirection.DOWN
            )
        ),
        boxesToAdvancePage = 2
    ),
    LevelConfig(
        id = 30,
        name = "Nível 30",
        rows = 5,
        cols = 8,
        moves = 40,
        objectives = listOf(
            Objective.BreakIce(16)
        ),
        frozenCells = buildSet {
            // Rows 3 and 4, the bottom two of this 5-row grid, are filled across all 8 columns: 16
            // cells, the count passed to BreakIce(16).
            for (r in 3 until 5) {
                for (c in 0 until 8) add(Cell(r, c))
            }
        }
    ),
    LevelConfig(
        id = 31,
        name = "Nível 31",
        rows = 5,
        cols = 9,
        moves = 32,
        objectives = listOf(
            Objective.BreakIce(20),
            Objective.ReachScore(6000)
        ),
        frozenCells = buildSet {
            // Columns 0, 1, 7 and 8 over all 5 rows give 20 cells, the count passed to
            // BreakIce(20); the middle columns 2 to 6 get no ice.
            for (r in 0 until 5) {
                for (c in listOf(0, 1, 7, 8)) add(Cell(r, c))
            }
        }
    ),
    LevelConfig(
        id = 32,
        name = "Nível 32",
        rows = 5,
        cols = 7,
        moves = 24,
        objectives = listOf(
            Objective.BreakIce(8),
            Objective.OpenBoxes(2),
            Objective.ReachScore(4000)
        ),
        presetBoxes = setOf(Cell(0, 0), Cell(0, 6)),
        frozenCells = buildSet {
            // Rows 1 to 4 of columns 0 and 6 give 8 cells, the count passed to BreakIce(8),
            // running straight down from the two corner boxes.
            for (r in 1 until 5) {
                add(Cell(r, 0))
                add(Cell(r, 6))
            }
        }
    ),
    LevelConfig(
        id = 33,
        name = "Nível 33",
        rows = 5,
        cols = 7,
        moves = 20,
        objectives = listOf(
            Objective.OpenBoxes(2),
            Objective.CollectShape(Shape.CROSS, 25),
            Objective.CollectShape(Shape.BALL, 25),
            Objective.CollectShape(Shape.SQUARE, 25)
        ),
        blockedCells = buildSet {
            add(Cell(1, 3))
            add(Cell(2, 2)); add(Cell(2, 3)); add(Cell(2, 4))
            add(Cell(3, 3))
        },
        presetBoxes = setOf(Cell(3, 2), Cell(3, 4)),
        frozenCells = setOf(Cell(3, 2), Cell(3, 4))
    ),
    LevelConfig(
        id = 34,
        name = "Nível 34",
        rows = 8,
        cols = 6,
        moves = 20,
        objectives = listOf(
            Objective.BreakIce(13),
            Objective.OpenBoxes(4)
        ),
        blockedCells = setOf(Cell(3, 1), Cell(3, 2), Cell(3, 3), Cell(3, 4)),
        presetBoxes = setOf(Cell(0, 0), Cell(0, 1), Cell(0, 4), Cell(0, 5)),
        presetShapes = mapOf(
            Cell(1, 5) to Shape.TRIANGLE,
            Cell(2, 3) to Shape.TRIANGLE,
            Cell(2, 4) to Shape.TRIANGLE,
            Cell(3, 5) to Shape.TRIANGLE,
            Cell(4, 5) to Shape.TRIANGLE
        ),
        frozenCells = buildSet {
            // The row-0 ice cells are the same four cells listed in presetBoxes, so those boxes
            // also carry ice.
            add(Cell(0, 0)); add(Cell(0, 1)); add(Cell(0, 4)); add(Cell(0, 5))
            // Rows 5 to 7 alternate odd and even columns, giving 3 + 3 + 3 = 9 cells; with the 4
            // row-0 cells the total is 13, the count passed to BreakIce(13).
            for (c in listOf(1, 3, 5)) add(Cell(5, c))
            for (c in listOf(0, 2, 4)) add(Cell(6, c))
            for (c in listOf(1, 3, 5)) add(Cell(7, c))
        },
        difficulty = LevelDifficulty.HARD
    ),
    LevelConfig(
        id = 35,
        name = "Nível 35",
        rows = 4,
        cols = 8,
        moves = 24,
        objectives = listOf(
            Objective.BreakIce(14),
            Objective.OpenBoxes(4),
            Objective.CollectShape(Shape.CROSS, 20),
            Objective.CollectShape(Shape.BALL, 20)
        ),
        presetBoxes = setOf(Cell(0, 0), Cell(0, 7)),
        frozenCells = buildSet {
            // Rows 1 to 3 in columns 0 and 7 give 6 ice cells under the two first-board boxes.
            for (r in 1 until 4) {
                add(Cell(r, 0))
                add(Cell(r, 7))
            }
        },
        pages = listOf(
            BoardPage(
                rows = 5,
                cols = 6,
                blockedCells = setOf(Cell(0, 2), Cell(0, 3)),
                presetBoxes = setOf(Cell(0, 0), Cell(0, 5)),
                frozenCells = buildSet {
                    // Page ice is the two box cells plus the whole bottom row of 6 cells, 8 in
                    // all. With the first board's 6, the level total is 14, the count in
                    // BreakIce(14). Boxes likewise total 2 + 2 = 4, matching OpenBoxes(4).
                    add(Cell(0, 0)); add(Cell(0, 5))
                    for (c in 0 until 6) add(Cell(4, c))
                },
                slideDirection = PageSlideDirection.RIGHT
            )
        ),
        boxesToAdvancePage = 2
    ),
    LevelConfig(
        id = 36,
        name = "Nível 36",
        rows = 4,
        cols = 9,
        moves = 40,
        objectives = listOf(
            Objective.BreakIce(20),
            Objective.ReachScore(5500)
        ),
        frozenCells = buildSet {
            // Columns 3 and 5 get single ice and column 4 gets double, 12 cells in total. That
            // equals icesToAdvancePage = 12 for this first board.
            for (r in 0 until 4) {
                add(Cell(r, 3))
                add(Cell(r, 5))
            }
        },
        doubleFrozenCells = buildSet {
            // Column 4 on rows 0 to 3 gives 4 double-ice cells. The page adds 8 more on its bottom
            // row, so the level lists 8 single and 12 double cells, 20 cells, the count in
            // BreakIce(20).
            for (r in 0 until 4) add(Cell(r, 4))
        },
        pages = listOf(
            BoardPage(
                rows = 5,
                cols = 8,
                slideDirection = PageSlideDirection.RIGHT,
                blockedCells = buildSet {
                    // This page blocks row 0 columns 2 to 5 plus column 0 on rows 1 and 2, 6
                    // cells.
                    for (c in 2 until 6) add(Cell(0, c))
                    add(Cell(1, 0))
                    add(Cell(2, 0))
                },
                doubleFrozenCells = (0 until 8).map { Cell(4, it) }.toSet()
            )
        ),
        icesToAdvancePage = 12
    ),
    LevelConfig(
        id = 37,
        name = "Nível 37",
        rows = 6,
        cols = 7,
        moves = 25,
        objectives = listOf(
            Objective.CollectShape(Shape.CROSS, 25),
            Objective.CollectShape(Shape.BALL, 25),
            Objective.BreakIce(8),
            Objective.OpenBoxes(3)
        ),
        presetBoxes = setOf(Cell(0, 2), Cell(0, 3), Cell(0, 4)),
        frozenCells = (0 until 7).map { Cell(5, it) }.toSet(),
        doubleFrozenCells = setOf(Cell(0, 3))
    ),
    LevelConfig(
        id = 38,
        name = "Nível 38",
        rows = 5,
        cols = 8,
        moves = 150,
        objectives = listOf(
            Objective.ReachScore(20000),
            Objective.BreakIce(63),
            Objective.OpenBoxes(6)
        ),
        frozenCells = buildSet {
            // Four columns across rows 0..2 give 12 cells and rows 3..4 give 16 more, for 28
            // single-ice cells. That equals the top-level icesToAdvancePage = 28.
            for (r in 0 until 3) {
                // Rows 0 to 2 keep ice only in the two outermost columns on each side: 0, 1, 6 and
                // 7.
                add(Cell(r, 0)); add(Cell(r, 1))
                add(Cell(r, 6)); add(Cell(r, 7))
            }
            // Rows 3 and 4 are covered across all 8 columns.
            for (c in 0 until 8) {
                add(Cell(3, c)); add(Cell(4, c))
            }
        },
        pages = listOf(
            BoardPage(
                rows = 5,
                cols = 7,
                slideDirection = PageSlideDirection.RIGHT,
                icesToAdvance = 10,
                doubleFrozenCells = buildSet {
                    // Columns 0 and 6 over 5 rows give 10 double-ice cells, which matches this
                    // page's icesToAdvance = 10.
                    for (r in 0 until 5) {
                        add(Cell(r, 0)); add(Cell(r, 6))
                    }
                }
            ),
            BoardPage(
                rows = 5,
                cols = 7,
                slideDirection = PageSlideDirection.DOWN,
                boxesToAdvance = 2,
                icesToAdvance = 6,
                blockedCells = setOf(Cell(1, 3), Cell(2, 3)),
                presetBoxes = setOf(Cell(0, 1), Cell(0, 5)),
                doubleFrozenCells = setOf(Cell(4, 1), Cell(4, 5)),
                frozenCells = setOf(
                    Cell(4, 0), Cell(4, 2), Cell(4, 4), Cell(4, 6)
                )
            ),
            BoardPage(
                rows = 4,
                cols = 7,
                slideDirection = PageSlideDirection.LEFT,
                boxesToAdvance = 2,
                icesToAdvance = 6,
                presetBoxes = setOf(Cell(0, 0), Cell(0, 6)),
                doubleFrozenCells = buildSet {
                    // Columns 2..4 in rows 0 and 3 give 6 double-ice cells, which matches this
                    // page's icesToAdvance = 6.
                    for (c in 2 until 5) {
                        add(Cell(0, c)); add(Cell(3, c))
                    }
                }
            ),
            BoardPage(
                rows = 5,
                cols = 7,
                slideDirection = PageSlideDirection.DIAGONAL_DOWN_RIGHT,
                presetBoxes = setOf(Cell(0, 0), Cell(0, 6)),
                doubleFrozenCells = buildSet {
                    // Rows 1 to 3 of the outer columns give 6 cells and the full bottom row 7
                    // more, 13 double-ice cells. Adding up the level gives 28 on the first board,
                    // then 10, 6 (two double plus four single), 6 and 13 on the pages, 63 in all,
                    // the count in BreakIce(63). Boxes are 2 on each of the last three pages, 6,
                    // matching OpenBoxes(6).
                    for (r in 1 until 4) {
                        add(Cell(r, 0)); add(Cell(r, 6))
                    }
                    for (c in 0 until 7) add(Cell(4, c))
                }
            )
        ),
        icesToAdvancePage = 28
    ),
    LevelConfig(
        id = 39,
        name = "Nível 39",
        rows = 16,
        cols = 5,
        moves = 28,
        objectives = listOf(
            Objective.OpenBoxes(1),
            Objective.BreakIce(6),
            Objective.ReachScore(3000)
        ),
        presetBoxes = setOf(Cell(0, 2)),
        frozenCells = buildSet {
            // All ice here lies in column 2, the box column: single ice on rows 4, 5, 13 and 14
            // and double ice on rows 9 and 10. That makes 6 cells, the count in BreakIce(6),
            // spread down a 16-row grid shown through viewportRows = 8.
            add(Cell(4, 2)); add(Cell(5, 2)); add(Cell(13, 2)); add(Cell(14, 2))
        },
        doubleFrozenCells = setOf(Cell(9, 2), Cell(10, 2)),
        viewportRows = 8
    ),
    LevelConfig(
        id = 40,
        name = "Nível 40",
        rows = 9,
        cols = 9,
        moves = 22,
        objectives = listOf(
            Objective.ActivateColorBombs(4),
            Objective.BreakIce(6),
            Objective.ReachScore(2500)
        ),
        // Diamond-shaped board: corners are blocked more the farther a row is from the middle.
        blockedCells = buildSet {
            for (r in 0 until 9) {
                // dist is the row's distance from the middle row 4: 4 at rows 0 and 8, down to 0
                // at row 4.
                val dist = abs(r - 4)
                // Row r blocks the first dist and the last dist columns. For row 0, dist = 4
                // blocks columns 0 to 3 and 5 to 8, leaving only column 4; at row 4 both ranges
                // are empty. Summing 2 * dist over all rows gives 40 blocked cells and 41
                // unblocked. Each preset COLOR_BOMB and ice cell falls inside the unblocked area;
                // for example (2, 3) is on row 2, where dist = 2 blocks only columns 0, 1, 7 and
                // 8.
                for (c in 0 until dist) add(Cell(r, c))
                for (c in (9 - dist) until 9) add(Cell(r, c))
            }
        },
        presetSpecials = mapOf(
            Cell(2, 4) to SpecialKind.COLOR_BOMB,
            Cell(6, 4) to SpecialKind.COLOR_BOMB,
            Cell(4, 2) to SpecialKind.COLOR_BOMB,
            Cell(4, 6) to SpecialKind.COLOR_BOMB
        ),
        frozenCells = setOf(Cell(3, 4), Cell(5, 4), Cell(4, 3), Cell(4, 5)),
        doubleFrozenCells = setOf(Cell(2, 3), Cell(6, 5)),
        difficulty = LevelDifficulty.HARD
    ),

    LevelConfig(
        id = 41,
        name = "Nível 41",
        rows = 9,
        cols = 7,
        moves = 20,
        objectives = listOf(
            Objective.ReachScore(5000),
            Objective.ActivateColorBombs(3)
        ),
        blockedCells = buildSet {
            // Rows 2 to 6 block two columns on each side, leaving columns 2 to 4. Rows 1 and 7
            // block only the outermost cell on each side, so the shape tapers. In all, 2 + 20 + 2
            // = 24 of the 63 cells are blocked.
            add(Cell(1, 0)); add(Cell(1, 6))
            for (r in 2 until 7) {
                add(Cell(r, 0)); add(Cell(r, 1))
                add(Cell(r, 5)); add(Cell(r, 6))
            }
            add(Cell(7, 0)); add(Cell(7, 6))
        },
        availableShapes = setOf(Shape.BALL, Shape.CROSS)
    ),
    LevelConfig(
        id = 42,
        name = "Nível 42",
        rows = 5,
        cols = 6,
        moves = 45,
        objectives = listOf(
            Objective.ReachScore(4500),
            Objective.BreakIce(15),
            Objective.OpenBoxes(5)
        ),
        presetBoxes = setOf(Cell(0, 0), Cell(0, 5)),
        frozenCells = (0 until 6).map { Cell(4, it) }.toSet(),
        gravityShiftEveryMoves = 2,
        pages = listOf(
            BoardPage(
                rows = 6,
                cols = 5,
                slideDirection = PageSlideDirection.DOWN,
                presetBoxes = setOf(Cell(0, 2)),
                frozenCells = setOf(Cell(1, 2), Cell(2, 2)),
                doubleFrozenCells = setOf(Cell(0, 0), Cell(0, 4)),
                boxesToAdvance = 1,
                icesToAdvance = 4
            ),
            BoardPage(
                rows = 5,
                cols = 7,
                slideDirection = PageSlideDirection.LEFT,
                presetBoxes = setOf(Cell(0, 1), Cell(0, 5)),
                frozenCells = setOf(Cell(2, 3), Cell(3, 2), Cell(3, 4)),
                doubleFrozenCells = setOf(Cell(4, 0), Cell(4, 6))
            )
        ),
        boxesToAdvancePage = 2,
        icesToAdvancePage = 6,
        difficulty = LevelDifficulty.HARD
    ),
    LevelConfig(
        id = 43,
        name = "Nível 43",
        rows = 9,
        cols = 9,
        moves = 30,
        objectives = listOf(
            Objective.ReachScore(3000),
            Objective.BreakIce(7),
            Objective.OpenBoxes(4)
        ),
        blockedCells = buildSet {
            // 1..7 step 2 yields 1, 3, 5 and 7, so row 0 alternates blocked and unblocked cells.
            // The corner boxes at columns 0 and 8 fall on unblocked cells.
            for (c in 1..7 step 2) add(Cell(0, c))
        },
        presetBoxes = setOf(Cell(0, 0), Cell(0, 8), Cell(4, 1), Cell(4, 7)),
        frozenCells = setOf(Cell(3, 3), Cell(4, 4), Cell(5, 5), Cell(4, 1)),
        doubleFrozenCells = setOf(Cell(6, 2), Cell(2, 6), Cell(4, 7)),
        difficulty = LevelDifficulty.HARD
    ),
    LevelConfig(
        id = 44,
        name = "Nível 44",
        rows = 11,
        cols = 7,
        moves = 42,
        objectives = listOf(
            Objective.ReachScore(6000),
            Objective.BreakIce(12),
            Objective.OpenBoxes(3)
        ),
        presetBoxes = setOf(Cell(0, 1), Cell(0, 3), Cell(0, 5)),
        frozenCells = buildSet {
            // Row 3 gets the odd columns and row 7 the even ones, 3 + 4 = 7 single-ice cells.
            for (c in listOf(1, 3, 5)) add(Cell(3, c))
            for (c in listOf(0, 2, 4, 6)) add(Cell(7, c))
        },
        doubleFrozenCells = buildSet {
            // Row 5 gets columns 2 and 4 and row 9 the odd columns, 5 double-ice cells; 7 + 5 =
            // 12, the count in BreakIce(12).
            for (c in listOf(2, 4)) add(Cell(5, c))
            for (c in listOf(1, 3, 5)) add(Cell(9, c))
        },
        viewportRows = 6,
        gravityShiftEveryMoves = 2,
        availableShapes = setOf(Shape.BALL, Shape.SQUARE, Shape.CROSS),
        difficulty = LevelDifficulty.HARD
    ),
    LevelConfig(
        id = 45,
        name = "Nível 45",
        rows = 6,
        cols = 6,
        moves = 30,
        objectives = listOf(
            Objective.PopJellies(12),
            Objective.CollectGrapes(6)
        ),
        jellyCells = buildMap {
            // Rows 4 and 5 across all 6 columns at value 1 give 12 entries, the count in
            // PopJellies(12). The grape set is row 5, so each grape cell also has a jelly entry,
            // and its 6 cells match CollectGrapes(6).
            for (c in 0 until 6) {
                put(Cell(4, c), 1)
                put(Cell(5, c), 1)
            }
        },
        grapeCells = (0 until 6).map { Cell(5, it) }.toSet()
    ),
    LevelConfig(
        id = 46,
        name = "Nível 46",
        rows = 6,
        cols = 8,
        moves = 20,
        objectives = listOf(
            Objective.ReachScore(4000),
            Objective.CollectGrapes(4)
        ),
        blockedCells = buildSet {
            // Columns 0, 1, 6 and 7 of the top and bottom rows are blocked, 8 cells, so rows 0 and
            // 5 keep only columns 2 to 5.
            for (c in listOf(0, 1, 6, 7)) {
                add(Cell(0, c)); add(Cell(5, c))
            }
        },
        jellyCells = buildMap {
            // Rows 3 and 4 get value-1 jelly in all 8 columns.
            for (c in 0 until 8) {
                put(Cell(3, c), 1); put(Cell(4, c), 1)
            }
            // Row 5 jelly covers only columns 2 to 5, the cells left unblocked there. The grapes
            // are those same 4 cells, the count in CollectGrapes(4).
            for (c in 2 until 6) put(Cell(5, c), 1)
        },
        grapeCells = (2..5).map { Cell(5, it) }.toSet()
    ),
    LevelConfig(
        id = 47,
        name = "Nível 47",
        rows = 7,
        cols = 7,
        moves = 28,
        objectives = listOf(
            Objective.ReachScore(5100),
            Objective.OpenBoxes(6),
            Objective.CollectGrapes(20)
        ),
        presetBoxes = setOf(Cell(0, 0), Cell(0, 6)),
        jellyCells = buildMap {
            // Jelly runs down columns 0 and 6 on rows 1 to 4, below the two boxes on row 0.
            for (r in 1 until 5) {
                put(Cell(r, 0), 1); put(Cell(r, 6), 1)
            }
            // Rows 5 and 6 are covered in full, so this board has 8 + 14 = 22 jelly entries.
            for (c in 0 until 7) {
                put(Cell(5, c), 1); put(Cell(6, c), 1)
            }
        },
        grapeCells = buildSet {
            // Grapes alternate sides going down (column 0 at rows 1 and 3, column 6 at rows 2 and
            // 4) and then fill row 6. That gives 4 + 7 = 11 cells, each also a jelly cell, and 11
            // is the grapesToAdvancePage value.
            add(Cell(1, 0)); add(Cell(2, 6))
            add(Cell(3, 0)); add(Cell(4, 6))
            for (c in 0 until 7) add(Cell(6, c))
        },
        pages = listOf(
            BoardPage(
                rows = 7,
                cols = 14,
                blockedCells = buildSet {
                    // Columns 1, 3, 10 and 12 are blocked on all 7 rows, 28 cells, cutting off the
                    // single columns 0, 2, 11 and 13. The four page boxes sit on row 0 of those
                    // columns. The level's boxes total 2 + 4 = 6, matching OpenBoxes(6).
                    for (r in 0 until 7) for (c in listOf(1, 3, 10, 12)) add(Cell(r, c))
                },
                presetBoxes = setOf(Cell(0, 0), Cell(0, 2), Cell(0, 11), Cell(0, 13)),
                jellyCells = buildMap {
                    // Columns 4 and 9 on rows 2 to 6 get value-1 jelly.
                    for (r in 2 until 7) {
                        put(Cell(r, 4), 1); put(Cell(r, 9), 1)
                    }
                    // Columns 5 to 8 get value 2 on rows 4 and 5, then value 1 on row 6 below;
                    // none of these keys is put twice.
                    for (r in 4 until 6) for (c in 5 until 9) put(Cell(r, c), 2)
                    for (c in 5 until 9) put(Cell(6, c), 1)
                },
                grapeCells = buildSet {
                    // Page grapes are column 4 on rows 2 to 6 and row 6 columns 5 to 8, 5 + 4 = 9,
                    // each on a jelly cell. With the first board's 11 that makes 20, the count in
                    // CollectGrapes(20).
                    for (r in 2 until 7) add(Cell(r, 4))
                    for (c in 5 until 9) add(Cell(6, c))
                },
                availableShapes = setOf(Shape.CROSS, Shape.BALL, Shape.SQUARE),
                slideDirection = PageSlideDirection.RIGHT
            )
        ),
        boxesToAdvancePage = 2,
        grapesToAdvancePage = 11,
        gravityShiftEveryMoves = 2
    ),

    LevelConfig(
        id = 48,
        name = "Nível 48",
        rows = 6,
        cols = 11,
        moves = 25,
        objectives = listOf(
            Objective.CollectGrapes(19),
            Objective.CollectShape(Shape.BALL, 50)
        ),
        blockedCells = buildSet {
            // Row 0 blocks columns 3 to 7, and columns 0 and 10 are blocked on rows 2 and 3, 9
            // cells in all.
            for (c in 3 until 8) add(Cell(0, c))
            add(Cell(2, 0)); add(Cell(2, 10))
            add(Cell(3, 0)); add(Cell(3, 10))
        },
        jellyCells = buildMap {
            // Jelly fills the unblocked part of row 0 (columns 0 to 2 and 8 to 10) and the two
            // outer cells of row 1.
            for (c in 0 until 3) put(Cell(0, c), 1)
            for (c in 8 until 11) put(Cell(0, c), 1)
            put(Cell(1, 0), 1); put(Cell(1, 10), 1)
            // Row 4 gets value 2 and row 5 value 1 across all 11 columns.
            for (c in 0 until 11) {
                put(Cell(4, c), 2); put(Cell(5, c), 1)
            }
        },
        grapeCells = buildSet {
            // The grapes are every jelly cell except those on row 4: 3 + 3 + 2 + 11 = 19, the
            // count in CollectGrapes(19).
            for (c in 0 until 3) add(Cell(0, c))
            for (c in 8 until 11) add(Cell(0, c))
            add(Cell(1, 0)); add(Cell(1, 10))
            for (c in 0 until 11) add(Cell(5, c))
        }
    ),


    LevelConfig(
        id = 49,
        name = "Nível 49",
        rows = 8,
        cols = 11,
        moves = 32,
        objectives = listOf(
            Objective.CollectGrapes(33)
        ),
        jellyCells = buildMap {
            // Row 0 gets no jelly. Rows 1 to 3 get value 1, row 4 value 2, row 5 value 3 and rows
            // 6 and 7 value 1, all 11 columns each, 77 entries.
            for (c in 0 until 11) put(Cell(1, c), 1)
            for (c in 0 until 11) put(Cell(2, c), 1)
            for (c in 0 until 11) put(Cell(3, c), 1)
            for (c in 0 until 11) put(Cell(4, c), 2)
            for (c in 0 until 11) put(Cell(5, c), 3)
            for (c in 0 until 11) put(Cell(6, c), 1)
            for (c in 0 until 11) put(Cell(7, c), 1)
        },
        grapeCells = buildSet {
            // Rows 3, 6 and 7 are grapes, 3 x 11 = 33 cells, the count in CollectGrapes(33); each
            // of these cells has value-1 jelly.
            for (c in 0 until 11) {
                add(Cell(3, c)); add(Cell(6, c)); add(Cell(7, c))
            }
        },
        presetSpecials = buildMap {
            // The four BOMB cells sit on row 1 at columns 1, 3, 8 and 10, which also carry value-1
            // jelly.
            for (c in listOf(1, 3, 8, 10)) put(Cell(1, c), SpecialKind.BOMB)
        }
    ),
    LevelConfig(
        id = 50,
        name = "Nível 50",
        rows = 7,
        cols = 7,
        moves = 32,
        objectives = listOf(
            Objective.ReachScore(2750),
            Objective.CollectGrapes(3),
            Objective.OpenBoxes(3)
        ),
        presetBoxes = setOf(Cell(0, 0), Cell(0, 3), Cell(0, 6)),
        frozenCells = (0 until 7).map { Cell(4, it) }.toSet(),
        doubleFrozenCells = (0 until 7).map { Cell(5, it) }.toSet(),
        jellyCells = buildMap {
            // The two loops together cover all 7 columns of row 6 at value 3, right under the
            // double-ice row 5. Columns 2 to 4 from the second loop are also the grape cells, 3 of
            // them, matching CollectGrapes(3).
            for (c in listOf(0, 1, 5, 6)) put(Cell(6, c), 3)
            for (c in 2 until 5) put(Cell(6, c), 3)
        },
        grapeCells = (2..4).map { Cell(6, it) }.toSet(),
        difficulty = LevelDifficulty.HARD,
        gravityShiftEveryMoves = 3
    ),

    LevelConfig(
        id = 51,
        name = "Nível 51",
        rows = 7,
        cols = 9,
        moves = 28,
        objectives = listOf(
            Objective.CollectShape(Shape.CROSS, 32),
            Objective.CollectShape(Shape.BALL, 32),
            Objective.OpenBoxes(4),
            Objective.CollectGrapes(3)
        ),
        blockedCells = buildSet {
            // Column 5 is blocked on every row, splitting the grid into columns 0 to 4 and 6 to 8.
            // Row 0 also blocks 1, 3, 6 and 7, so the only unblocked top cells are 0, 2, 4 and 8.
            // Those hold the four preset boxes, matching OpenBoxes(4).
            for (r in 0 until 7) add(Cell(r, 5))
            add(Cell(0, 1)); add(Cell(0, 3)); add(Cell(0, 6)); add(Cell(0, 7))
        },
        presetShapes = mapOf(
            Cell(5, 2) to Shape.TRIANGLE,
            Cell(6, 0) to Shape.TRIANGLE,
            Cell(6, 1) to Shape.TRIANGLE,
            Cell(6, 3) to Shape.TRIANGLE,
            Cell(6, 4) to Shape.TRIANGLE
        ),
        presetBoxes = setOf(Cell(0, 0), Cell(0, 2), Cell(0, 4), Cell(0, 8)),
        jellyCells = buildMap {
            // The right-hand area, columns 6 to 8 on rows 4 to 6, gets 9 value-2 jelly cells. Its
            // bottom row is the grape set, 3 cells, matching CollectGrapes(3).
            for (c in 6 until 9) {
                put(Cell(4, c), 2); put(Cell(5, c), 2); put(Cell(6, c), 2)
            }
        },
        grapeCells = setOf(Cell(6, 6), Cell(6, 7), Cell(6, 8)),
        gravityShiftEveryMoves = 2
    ),
    LevelConfig(
        id = 52,
        name = "Nível 52",
        rows = 21,
        cols = 9,
        moves = 75,
        objectives = listOf(
            Objective.OpenBoxes(1)
        ),
        blockedCells = buildSet {
            // This block defines the obstacle shapes down the 21-row board: a bar at row 6, side
            // walls in rows 8..11, and narrow funnels at rows 14..19. viewportRows = 7 shows only
            // part of it at once.
            for (c in listOf(2, 3, 5, 6)) add(Cell(6, c))
            // Row 7 adds single cells at columns 2 and 6, under the outer ends of the row-6 bar.
            add(Cell(7, 2)); add(Cell(7, 6))
            // Columns 1 and 7 are blocked on rows 8 to 11. The ice on rows 9 and 10 (columns 0, 3,
            // 4, 5 and 8) lies both between and outside these walls.
            for (r in 8 until 12) {
                add(Cell(r, 1)); add(Cell(r, 7))
            }
            add(Cell(12, 2)); add(Cell(12, 6))
            // Rows 14 to 17 leave only columns 3 to 5 unblocked, a 3-wide channel that holds the
            // triple ice at (14, 3), (15, 4), (16, 5) and (17, 4). Row 18 widens the gap to
            // columns 2 to 6, and row 19 to columns 1 to 7.
            for (r in 14 until 18) {
                for (c in listOf(0, 1, 2, 6, 7, 8)) add(Cell(r, c))
            }
            add(Cell(18, 0)); add(Cell(18, 1)); add(Cell(18, 7)); add(Cell(18, 8))
            add(Cell(19, 0)); add(Cell(19, 8))
        },
        presetBoxes = setOf(Cell(0, 4)),
        frozenCells = buildSet {
            // Columns 0, 3, 5 and 8 on rows 9 and 10 give 8 single-ice cells, with the double-ice
            // cells in column 4 between them.
            for (c in listOf(0, 3, 5, 8)) {
                add(Cell(9, c)); add(Cell(10, c))
            }
        },
        doubleFrozenCells = setOf(Cell(9, 4), Cell(10, 4)),
        tripleFrozenCells = buildSet {
            // The box cell (0, 4) is also listed here, so that box carries triple ice. Row 20, the
            // last row, gets triple ice across all 9 columns.
            add(Cell(0, 4)); add(Cell(14, 3)); add(Cell(15, 4)); add(Cell(16, 5)); add(Cell(17, 4))
            for (c in 0 until 9) add(Cell(20, c))
        },
        viewportRows = 7,
        gravityShiftEveryMoves = 2
    ),
    LevelConfig(
        id = 53,
        name = "Nível 53",
        rows = 6,
        cols = 8,
        moves = 28,
        objectives = listOf(
            Objective.BreakIce(15),
            Objective.CollectGrapes(11)
        ),
        blockedCells = setOf(
            Cell(0, 2), Cell(0, 5),
            Cell(3, 0), Cell(3, 4),
            Cell(4, 0), Cell(4, 4)
        ),
        frozenCells = buildSet {
            // Row 0 ice at columns 0, 3 and 6 interleaves with blocked columns 2 and 5 and jelly
            // columns 1, 4 and 7. Each of the eight cells in row 0 is thus in exactly one of the
            // three collections.
            add(Cell(0, 0)); add(Cell(0, 3)); add(Cell(0, 6))
            // Rows 3 and 4 get ice in every column except 0 and 4, the cells blocked there. That
            // is 12 cells, or 15 with row 0, the count in BreakIce(15).
            for (c in listOf(1, 2, 3, 5, 6, 7)) {
                add(Cell(3, c)); add(Cell(4, c))
            }
        },
        jellyCells = buildMap {
            for (c in listOf(1, 4, 7)) put(Cell(0, c), 3)
            for (c in 0 until 8) put(Cell(5, c), 3)
        },
        grapeCells = buildSet {
            // Grapes match the value-3 jelly cells: 3 on row 0 and 8 on row 5, 11 in all, the
            // count in CollectGrapes(11).
            for (c in listOf(1, 4, 7)) add(Cell(0, c))
            for (c in 0 until 8) add(Cell(5, c))
        }
    ),
    LevelConfig(
        id = 54,
        name = "Nível 54",
        rows = 5,
        cols = 7,
        moves = 35,
        objectives = listOf(
            Objective.BreakIce(13),
            Objective.PopJelliesAtLevel(4, 5)
        ),
        frozenCells = setOf(
            Cell(2, 0), Cell(2, 6),
            Cell(3, 0), Cell(3, 1), Cell(3, 5), Cell(3, 6)
        ),
        doubleFrozenCells = (0 until 7).map { Cell(4, it) }.toSet(),
        pages = listOf(
            BoardPage(
                rows = 5,
                cols = 7,
                presetSpecials = mapOf(
                    Cell(0, 0) to SpecialKind.STRIPED_HORIZONTAL,
                    Cell(0, 6) to SpecialKind.STRIPED_VERTICAL,
                    Cell(4, 0) to SpecialKind.STRIPED_VERTICAL,
                    Cell(4, 6) to SpecialKind.STRIPED_HORIZONTAL
                ),
                jellyCells = buildMap {
                    // Rows 0 and 4 skip columns 0 and 6, the corner cells that hold the preset
                    // striped specials. The first board's 6 single and 7 double ice cells total
                    // 13, equal to both BreakIce(13) and icesToAdvancePage.
                    for (c in 1 until 6) put(Cell(0, c), 1)
                    // Rows 1 and 3 skip column 3, and row 2 skips columns 2 to 4; those five cells
                    // get value 4 from the puts below instead.
                    for (c in listOf(0, 1, 2, 4, 5, 6)) put(Cell(1, c), 1)
                    for (c in listOf(0, 1, 5, 6)) put(Cell(2, c), 1)
                    for (c in listOf(0, 1, 2, 4, 5, 6)) put(Cell(3, c), 1)
                    for (c in 1 until 6) put(Cell(4, c), 1)
                    // The five value-4 cells form a plus shape centred on (2, 3), and the
                    // objective is built as PopJelliesAtLevel(4, 5). Every non-corner cell on this
                    // page has jelly: 26 at value 1 and 5 at value 4.
                    put(Cell(1, 3), 4)
                    for (c in 2 until 5) put(Cell(2, c), 4)
                    put(Cell(3, 3), 4)
                },
                slideDirection = PageSlideDirection.RIGHT
            )
        ),
        icesToAdvancePage = 13,
        gravityShiftEveryMoves = 2
    ),
    LevelConfig(
        id = 55,
        name = "Nível 55",
        rows = 6,
        cols = 5,
        moves = 50,
        objectives = listOf(
            Objective.OpenBoxes(3)
        ),
        presetBoxes = setOf(
            Cell(0, 1), Cell(0, 2), Cell(0, 3)
        ),
        fireCells = setOf(
            Cell(5, 0), Cell(5, 1), Cell(5, 2), Cell(5, 3), Cell(5, 4)
        ),
        gravityShiftEveryMoves = 3
    ),
    LevelConfig(
        id = 56,
        name = "Nível 56",
        rows = 20,
        cols = 6,
        moves = 28,
        objectives = listOf(
            Objective.ReachScore(5000),
            Objective.OpenBoxes(2)
        ),
        blockedCells = buildSet {
            // Columns 2 and 3 are blocked on rows 3 and 4; the double ice on those rows fills the
            // other four columns.
            for (r in listOf(3, 4)) {
                add(Cell(r, 2)); add(Cell(r, 3))
            }
            // Columns 0 and 5 are blocked on rows 7 to 9.
            for (r in listOf(7, 8, 9)) {
                add(Cell(r, 0)); add(Cell(r, 5))
            }
            // Rows 10, 11 and 15 block the middle pair of columns, 2 and 3, while rows 11, 14 and
            // 15 block the outer columns 0 and 5.
            add(Cell(10, 2)); add(Cell(10, 3))
            add(Cell(11, 0)); add(Cell(11, 2)); add(Cell(11, 3)); add(Cell(11, 5))
            add(Cell(14, 0)); add(Cell(14, 5))
            add(Cell(15, 0)); add(Cell(15, 2)); add(Cell(15, 3)); add(Cell(15, 5))
        },
        presetBoxes = setOf(Cell(0, 1), Cell(0, 4)),
        doubleFrozenCells = buildSet {
            // Rows 3, 4 and 10 with columns 0, 1, 4 and 5 give 12 double-ice cells, exactly the
            // cells of those rows left out of blockedCells.
            for (r in listOf(3, 4, 10)) for (c in listOf(0, 1, 4, 5)) add(Cell(r, c))
        },
        tripleFrozenCells = (0 until 6).map { Cell(19, it) }.toSet(),
        difficulty = LevelDifficulty.VERY_HARD,
        viewportRows = 7,
        gravityShiftEveryMoves = 2
    ),
    LevelConfig(
        id = 57,
        name = "Nível 57",
        rows = 4,
        cols = 6,
        moves = 12,
        objectives = listOf(
            Objective.OpenBoxes(4),
            Objective.BreakIce(3),
            Objective.CollectAnyShape(setOf(Shape.CROSS, Shape.BALL, Shape.TRIANGLE), 8)
        ),
        presetBoxes = setOf(Cell(0, 1), Cell(0, 4)),
        fireCells = setOf(Cell(3, 2), Cell(3, 3)),
        pages = listOf(
            BoardPage(
                rows = 6,
                cols = 5,
                presetBoxes = setOf(Cell(0, 0), Cell(0, 4)),
                frozenCells = setOf(Cell(5, 1), Cell(5, 2), Cell(5, 3)),
                fireCells = setOf(Cell(2, 1), Cell(2, 2), Cell(2, 3)),
                slideDirection = PageSlideDirection.UP
            )
        ),
        boxesToAdvancePage = 2
    ),
    LevelConfig(
        id = 58,
        name = "Nível 58",
        rows = 13,
        cols = 7,
        moves = 30,
        objectives = listOf(
            Objective.BreakIce(10),
            Objective.OpenBoxes(1)
        ),
        blockedCells = buildSet {
            // Row 4 is blocked everywhere except column 3, a one-cell gap in line with the box at
            // (0, 3). Rows 3 and 5 block columns 1 and 5 on either side of it, and row 8 does the
            // same.
            add(Cell(3, 1)); add(Cell(3, 5))
            for (c in listOf(0, 1, 2, 4, 5, 6)) add(Cell(4, c))
            add(Cell(5, 1)); add(Cell(5, 5))
            add(Cell(8, 1)); add(Cell(8, 5))
        },
        presetBoxes = setOf(Cell(0, 3)),
        doubleFrozenCells = buildSet {
            // Row 3 columns 2 to 4, the cells between its two blocked cells, get double ice. With
            // the 7 triple-ice cells on row 11, that makes 10, the count in BreakIce(10).
            for (c in listOf(2, 3, 4)) add(Cell(3, c))
        },
        tripleFrozenCells = (0 until 7).map { Cell(11, it) }.toSet(),
        fireCells = setOf(
            Cell(12, 0), Cell(12, 1), Cell(12, 2), Cell(12, 4), Cell(12, 5), Cell(12, 6)
        ),
        viewportRows = 7,
        viewportCols = 7
    ),
    LevelConfig(
        id = 59,
        name = "Nível 59",
        rows = 5,
        cols = 5,
        moves = 50,
        objectives = listOf(
            Objective.OpenBoxes(1),
            Objective.ExtinguishFire(4)
        ),
        presetBoxes = setOf(Cell(0, 2)),
        fireCells = setOf(
            Cell(4, 0), Cell(4, 1), Cell(4, 2), Cell(4, 3)
        ),
        oilBarrelCells = setOf(Cell(4, 4)),
        availableShapes = setOf(Shape.CROSS, Shape.BALL, Shape.TRIANGLE)
    ),

    LevelConfig(
        id = 60,
        name = "Nível 60",
        rows = 5,
        cols = 8,
        moves = 100,
        objectives = listOf(
            Objective.ReachScore(8000),
            Objective.BreakIce(16),
            Objective.OpenBoxes(4),
            Objective.CollectAnyShape(setOf(Shape.TRIANGLE, Shape.SQUARE), 20),
            Objective.ActivateStriped(5)
        ),
        presetBoxes = setOf(Cell(0, 0), Cell(0, 1), Cell(0, 3), Cell(0, 4)),
        tripleFrozenCells = setOf(
            Cell(2, 0), Cell(2, 1), Cell(2, 3), Cell(2, 4),
            Cell(3, 0), Cell(3, 1), Cell(3, 3), Cell(3, 4)
        ),
        quadrupleFrozenCells = (0 until 8).map { Cell(4, it) }.toSet(),
        oilBarrelCells = setOf(Cell(0, 7)),
        gravityShiftEveryMoves = 2,
        difficulty = LevelDifficulty.HARD
    ),
    LevelConfig(
        id = 61,
        name = "Nível 61",
        rows = 5,
        cols = 6,
        moves = 20,
        objectives = listOf(
            Objective.ExtinguishFire(2),
            Objective.OpenBoxes(2)
        ),
        presetBoxes = setOf(Cell(0, 0), Cell(0, 1)),
        jellyCells = mapOf(
            Cell(0, 0) to 3,
            Cell(0, 1) to 3,
            Cell(0, 3) to 2,
            Cell(0, 4) to 2,
            Cell(1, 4) to 2,
            Cell(1, 5) to 2,
            Cell(2, 5) to 2,
            Cell(3, 4) to 2,
            Cell(3, 5) to 2,
            Cell(4, 4) to 2,
            Cell(0, 5) to 4
        ),
        grapeCells = setOf(Cell(0, 5)),
        fireCells = setOf(Cell(4, 0), Cell(4, 1)),
        oilBarrelCells = setOf(Cell(4, 5))
    ),
    LevelConfig(
        id = 62,
        name = "Nível 62",
        rows = 8,
        cols = 9,
        moves = 10,
        objectives = listOf(
            Objective.CollectAnyShape(setOf(Shape.CROSS, Shape.BALL, Shape.SQUARE), 10),
            Objective.OpenBoxes(2)
        ),
        blockedCells = setOf(
            Cell(1, 3), Cell(1, 4), Cell(2, 3), Cell(2, 4),
            Cell(6, 3), Cell(6, 6)
        ),
        presetBoxes = setOf(Cell(0, 2), Cell(0, 5))
    ),
    LevelConfig(
        id = 63,
        name = "Nível 63",
        rows = 8,
        cols = 9,
        moves = 48,
        objectives = listOf(
            Objective.ReachScore(7000),
            Objective.CollectGrapes(3)
        ),
        blockedCells = setOf(Cell(1, 1), Cell(1, 3), Cell(1, 5), Cell(1, 7)),
        jellyCells = buildMap {
            // Rows 4 to 6 across all 9 columns get value-4 jelly.
            for (r in 4 until 7) {
                for (c in 0 until 9) put(Cell(r, c), 4)
            }
            // Row 7 is value 4 on the outside and value 5 in columns 3 to 5, which are the 3 grape
            // cells, matching CollectGrapes(3).
            for (c in listOf(0, 1, 2, 6, 7, 8)) put(Cell(7, c), 4)
            for (c in listOf(3, 4, 5)) put(Cell(7, c), 5)
        },
        grapeCells = setOf(Cell(7, 3), Cell(7, 4), Cell(7, 5))
    ),
    LevelConfig(
        id = 64,
        name = "Nível 64",
        rows = 6,
        cols = 12,
        moves = 40,
        objectives = listOf(
            Objective.CollectGrapes(3)
        ),
        blockedCells = buildSet {
            // Each row blocks a shrinking run from both edges, so the unblocked cells form a
            // widening wedge. Row 0 keeps only column 6, row 1 keeps 5 to 7, row 2 keeps 4 to 8,
            // row 3 keeps 3 to 9, row 4 keeps 2 to 10 and row 5 keeps 1 to 11.
            for (c in 0 until 6) add(Cell(0, c))
            for (c in 7 until 12) add(Cell(0, c))
            for (c in 0 until 5) add(Cell(1, c))
            for (c in 8 until 12) add(Cell(1, c))
            for (c in 0 until 4) add(Cell(2, c))
            for (c in 9 until 12) add(Cell(2, c))
            for (c in 0 until 3) add(Cell(3, c))
            for (c in 10 until 12) add(Cell(3, c))
            for (c in 0 until 2) add(Cell(4, c))
            add(Cell(4, 11))
            add(Cell(5, 0))
        },
        jellyCells = buildMap {
            // Jelly on rows 3 and 4 covers exactly the unblocked columns there, at values 1 and 2.
            for (c in 3 until 10) put(Cell(3, c), 1)
            for (c in 2 until 11) put(Cell(4, c), 2)
            // Row 5 jelly covers all its unblocked columns: value 4 on the outside and value 5 on
            // columns 5 to 7, the 3 grape cells.
            for (c in listOf(1, 2, 3, 4, 8, 9, 10, 11)) put(Cell(5, c), 4)
            for (c in 5 until 8) put(Cell(5, c), 5)
        },
        grapeCells = setOf(Cell(5, 5), Cell(5, 6), Cell(5, 7))
    ),
    LevelConfig(
        id = 65,
        name = "Nível 65",
        rows = 7,
        cols = 7,
        moves = 30,
        objectives = listOf(
            Objective.PopJellies(14),
            Objective.ReachScore(5000)
        ),
        blockedCells = setOf(Cell(2, 3)),
        jellyCells = buildMap {
            // Rows 5 and 6 across 7 columns at value 4 give 14 cells, the count in PopJellies(14).
            for (r in 5 until 7) {
                for (c in 0 until 7) put(Cell(r, c), 4)
            }
        }
    ),
    LevelConfig(
        id = 66,
        name = "Nível 66",
        rows = 8,
        cols = 6,
        moves = 35,
        objectives = listOf(
            Objective.ExtinguishFire(5),
            Objective.OpenBoxes(2)
        ),
        blockedCells = setOf(Cell(1, 3)),
        presetBoxes = setOf(Cell(0, 0), Cell(0, 5)),
        fireCells = (0 until 6).map { Cell(4, it) }.toSet()
    ),
    LevelConfig(
        id = 67,
        name = "Nível 67",
        rows = 8,
        cols = 7,
        moves = 40,
        objectives = listOf(
            Objective.ExtinguishFire(7),
            Objective.OpenBoxes(3),
            Objective.ReachScore(6000)
        ),
        blockedCells = setOf(Cell(7, 3), Cell(7, 4), Cell(7, 5), Cell(7, 6)),
        presetBoxes = setOf(Cell(7, 0), Cell(7, 1), Cell(7, 2)),
        fireCells = (0 until 7).map { Cell(6, it) }.toSet(),
        oilBarrelCells = setOf(Cell(1, 3)),
        gravityShiftEveryMoves = 2
    ),
    LevelConfig(
        id = 68,
        name = "Nível 68",
        rows = 7,
        cols = 8,
        moves = 35,
        objectives = listOf(
            Objective.BreakIce(20),
            Objective.ReachScore(7000)
        ),
        frozenCells = buildSet {
            // Row 1 leaves out column 4 and row 2 is full, 15 single-ice cells.
            for (c in listOf(0, 1, 2, 3, 5, 6, 7)) add(Cell(1, c))
            for (c in 0 until 8) add(Cell(2, c))
        },
        tripleFrozenCells = buildSet {
            // Rows 5 and 6 get triple ice across all 8 columns, 16 cells.
            for (c in 0 until 8) add(Cell(5, c))
            for (c in 0 until 8) add(Cell(6, c))
        }
    ),
    LevelConfig(
        id = 69,
        name = "Nível 69",
        rows = 7,
        cols = 8,
        moves = 55,
        objectives = listOf(
            Objective.CollectGrapes(4),
            Objective.ReachScore(9000)
        ),
        jellyCells = buildMap {
            // Rows 2 and 6 are a full value-4 frame. Rows 3 to 5 are value 4 in the two outer
            // columns on each side and value 5 in columns 2 to 5, so the value-5 area is a 3 by 4
            // block. The grapes are its middle row, 4 cells, the count in CollectGrapes(4).
            for (c in 0 until 8) put(Cell(2, c), 4)
            for (c in listOf(0, 1, 6, 7)) put(Cell(3, c), 4)
            for (c in 2 until 6) put(Cell(3, c), 5)
            for (c in listOf(0, 1, 6, 7)) put(Cell(4, c), 4)
            for (c in 2 until 6) put(Cell(4, c), 5)
            for (c in listOf(0, 1, 6, 7)) put(Cell(5, c), 4)
            for (c in 2 until 6) put(Cell(5, c), 5)
            for (c in 0 until 8) put(Cell(6, c), 4)
        },
        grapeCells = setOf(Cell(4, 2), Cell(4, 3), Cell(4, 4), Cell(4, 5))
    ),
    LevelConfig(
        id = 70,
        name = "Nível 70",
        rows = 5,
        cols = 8,
        moves = 60,
        objectives = listOf(
            Objective.OpenBoxes(2),
            Objective.BreakIce(16),
            Objective.ActivateStriped(4)
        ),
        presetBoxes = setOf(Cell(1, 1), Cell(1, 5)),
        quadrupleFrozenCells = buildSet {
            // Rows 2 and 3 across all 8 columns give 16 cells, the count in BreakIce(16), lying
            // below the boxes on row 1.
            for (c in 0 until 8) add(Cell(2, c))
            for (c in 0 until 8) add(Cell(3, c))
        },
        difficulty = LevelDifficulty.VERY_HARD,
        gravityShiftEveryMoves = 2
    ),
    LevelConfig(
        id = 71,
        name = "Nível 71",
        rows = 7,
        cols = 9,
        moves = 20,
        objectives = listOf(
            Objective.CollectGrapes(1),
            Objective.OpenBoxes(2),
            Objective.CollectAnyShape(Shape.entries.toSet(), 20)
        ),
        blockedCells = buildSet {
            // Columns 1 and 7 are blocked on rows 0 to 3, walling off the corner columns where the
            // two boxes sit.
            for (r in 0 until 4) {
                add(Cell(r, 1)); add(Cell(r, 7))
            }
        },
        presetBoxes = setOf(Cell(0, 0), Cell(0, 8)),
        jellyCells = buildMap {
            // Row 2 jelly spans columns 2 to 6, row 3 spans 3 to 5 and row 4 only column 4,
            // narrowing downward.
            for (c in 2 until 7) put(Cell(2, c), 1)
            for (c in 3 until 6) put(Cell(3, c), 1)
            put(Cell(4, 4), 1)
            // Rows 5 and 6 cover the outer columns and the centre; column 4 of row 6 is set only
            // by the last put.
            for (c in listOf(0, 1, 4, 7, 8)) put(Cell(5, c), 1)
            for (c in listOf(0, 1, 2, 3, 5, 6, 7, 8)) put(Cell(6, c), 1)
            // (6, 4) is the only value-3 cell and the only grape cell, matching CollectGrapes(1).
            put(Cell(6, 4), 3)
        },
        grapeCells = setOf(Cell(6, 4))
    ),
    LevelConfig(
        id = 72,
        name = "Nível 72",
        rows = 4,
        cols = 8,
        moves = 24,
        objectives = listOf(
            Objective.CollectGrapes(6)
        ),
        blockedCells = setOf(Cell(0, 6), Cell(0, 7), Cell(3, 0), Cell(3, 1)),
        jellyCells = buildMap {
            // Jelly sits in the lower-right corner. The value-4 cells are (1, 7), (2, 6), (2, 7)
            // and row 3 columns 5 to 7, exactly the 6 grape cells, the count in CollectGrapes(6).
            // Value-3 cells fill the rest, including row 3 columns 2 to 4.
            put(Cell(1, 5), 3)
            put(Cell(1, 6), 3)
            put(Cell(1, 7), 4)
            put(Cell(2, 5), 3)
            put(Cell(2, 6), 4)
            put(Cell(2, 7), 4)
            for (c in 2 until 5) put(Cell(3, c), 3)
            for (c in 5 until 8) put(Cell(3, c), 4)
        },
        grapeCells = setOf(
            Cell(1, 7), Cell(2, 6), Cell(2, 7),
            Cell(3, 5), Cell(3, 6), Cell(3, 7)
        ),
        availableShapes = setOf(Shape.CROSS, Shape.TRIANGLE, Shape.SQUARE)
    ),
    LevelConfig(
        id = 73,
        name = "Nível 73",
        rows = 6,
        cols = 8,
        moves = 30,
        objectives = listOf(
            Objective.BreakIce(6),
            Objective.ExtinguishFire(1),
            Objective.OpenBoxes(1)
        ),
        blockedCells = buildSet {
            // Row 2 is blocked from column 1 to 7 and column 1 is blocked on rows 3 to 5. So (2,
            // 0) is the only row-2 cell not in blockedCells, and column 0 below it is set apart
            // from columns 2 to 7 by the column-1 wall.
            for (c in 1 until 8) add(Cell(2, c))
            add(Cell(3, 1))
            add(Cell(4, 1))
            add(Cell(5, 1))
        },
        presetBoxes = setOf(Cell(0, 0)),
        frozenCells = setOf(
            Cell(3, 7), Cell(4, 6), Cell(4, 7),
            Cell(5, 5), Cell(5, 6), Cell(5, 7)
        ),
        jellyCells = mapOf(Cell(0, 0) to 1),
        oilBarrelCells = setOf(Cell(0, 7)),
        difficulty = LevelDifficulty.HARD,
        gravityShiftEveryMoves = 2
    ),
    LevelConfig(
        id = 74,
        name = "Nível 74",
        rows = 8,
        cols = 7,
        moves = 32,
        objectives = listOf(
            Objective.OpenBoxes(2),
            Objective.BreakIce(10),
            Objective.ExtinguishFire(3)
        ),
        presetBoxes = setOf(Cell(0, 1), Cell(0, 5)),
        frozenCells = setOf(Cell(2, 0), Cell(2, 1), Cell(2, 2), Cell(2, 3)),
        doubleFrozenCells = setOf(Cell(3, 2), Cell(3, 3), Cell(3, 4)),
        tripleFrozenCells = setOf(Cell(4, 2), Cell(4, 3), Cell(4, 4)),
        fireCells = setOf(Cell(6, 1), Cell(6, 3), Cell(6, 5)),
        difficulty = LevelDifficulty.HARD
    ),
    LevelConfig(
        id = 75,
        name = "Nível 75",
        rows = 8,
        cols = 8,
        moves = 45,
        objectives = listOf(
            Objective.ReachScore(10000),
            Objective.ActivateColorBombs(3),
            Objective.OpenBoxes(3),
            Objective.PopJellies(12)
        ),
        presetBoxes = setOf(Cell(0, 0), Cell(0, 3), Cell(0, 7)),
        jellyCells = buildMap {
            // Each row's four-column run starts one column further right (1 to 4, 2 to 5, 3 to 6),
            // and its value rises by one (2, 3, 4). That gives 12 cells, the count in
            // PopJellies(12).
            for (c in 1 until 5) put(Cell(4, c), 2)
            for (c in 2 until 6) put(Cell(5, c), 3)
            for (c in 3 until 7) put(Cell(6, c), 4)
        },
        difficulty = LevelDifficulty.VERY_HARD
    )
)

// Roman numerals for jelly levels 1..5, plain number otherwise.
fun jellyLevelLabel(level: Int): String = when (level) {
    // Values 1 to 5 map to fixed numeral strings. Any other Int, including 0, negatives and 6 or
    // more, falls to else and is returned as digits, so 6 gives "6" and -1 gives "-1".
    1 -> "I"
    2 -> "II"
    3 -> "III"
    4 -> "IV"
    5 -> "V"
    else -> level.toString()
}

// Rating is rounded to one decimal before picking the medal.
fun medalFor(rating: Float): String {
    // kotlin.math.round rounds to the nearest integer with ties going to the even one. So 1.44
    // becomes 14.4, then 14, then 1.4, while 1.46 becomes 15 and then 1.5. Ratings that differ
    // only past the first decimal can therefore land in the same branch.
    val rounded = round(rating * 10.0f) / 10.0f
    // Branches are checked from top to bottom, so each covers the values just above the previous
    // threshold. A rounded rating of 0.0 or below gives the first string, 0.1 to 1.4 the second,
    // 1.5 to 2.4 the third, 2.5 to 3.9 the fourth, 4.0 to 4.9 the fifth, and 5.0 or more the last.
    // A NaN rating stays NaN through round, fails every comparison and falls to else.
    return when {
        rounded <= 0.0f -> "\u274c"
        rounded <= 1.4f -> "\ud83c\udfc5"
        rounded <= 2.4f -> "\ud83e\udd49"
        rounded <= 3.9f -> "\ud83e\udd48"
        rounded <= 4.9f -> "\ud83e\udd47"
        else -> "\ud83c\udfc6"
    }
}
