package com.synotor.combogame.engine

import com.synotor.combogame.model.Cell
import com.synotor.combogame.model.LevelConfig
import com.synotor.combogame.model.Objective
import com.synotor.combogame.model.Shape
import com.synotor.combogame.model.TileCell

class GameEngine(private val level: LevelConfig) {
    private var nextId = 0
    // Tablero interno: matriz 2D para operaciones lógicas O(1) (findMatches, gravedad)
    private lateinit var grid: Array<Array<TileCell?>>

    // id -> filas extra de caída (mapea ids a filas de spawn más arriba del tablero)
    // Se rellena en applyGravityAndRefill cuando se generan tiles nuevos.
    private val spawnOffsets = HashMap<Int, Int>()

    private var currentAvailableShapes: Set<Shape> = level.availableShapes

    // ── Comprueba si se alcanzaron todos los objetivos ─────────────────────────

    private fun objectivesMet(): Boolean = level.objectives.all { obj ->
        when (obj) {
            is Objective.ReachScore -> score >= obj.target
            is Objective.CollectShape -> (collected[obj.shape] ?: 0) >= obj.target
            is Objective.OpenBoxes -> boxesOpened >= obj.target
            is Objective.ActivateColorBombs -> colorBombsActivated >= obj.target
            is Objective.BreakIce -> icesBroken >= obj.target
            is Objective.PopJellies -> jelliesPopped >= obj.target
            is Objective.PopJelliesAtLevel -> (jelliesPoppedByLevel[obj.level] ?: 0) >= obj.target
            is Objective.CollectGrapes -> grapesCollected >= obj.target
            is Objective.CollectAnyShape -> obj.shapes.sumOf { collected[it] ?: 0 } >= obj.target
            is Objective.ExtinguishFire -> firesExtinguished >= obj.target
            is Objective.ActivateStriped -> stripedActivated >= obj.target
        }
    }

    // ── Mark tiles for clearing ───────────────────────────────────────────────
    private fun markClearing(cleared: Set<Cell>, blasted: Set<Cell> = emptySet()) {
        // Every tile gets both flags reset, so marks from an earlier call do not carry over.
        tiles = tiles.map { t ->
            val pos = Cell(t.row, t.col)
            t.copy(
                isCleared = pos in cleared,
                isBlasted = pos in blasted
            )
        }
    }

    // ── Match detection (empty cells break runs) ──────────────────────────────

    private fun findMatches(): List<List<Cell>> {
        val runs = mutableListOf<List<Cell>>()
        // Horizontal runs
        for (row in 0 until rows) {
            var col = 0
            while (col < cols) {
                val shape = shapeAt(row, col)
                // A null cell ends any run; scanning starts again on the next cell.
                if (shape == null) { col++; continue }
                var end = col
                while (end + 1 < cols && shapeAt(row, end + 1) == shape) end++
                if (end - col + 1 >= 3) runs += (col..end).map { Cell(row, it) }
                // Jumping past the run means each run is reported once, at its longest length.
                col = end + 1
            }
        }
        // Vertical runs
        for (col in 0 until cols) {
            var row = 0
            while (row < rows) {
                val shape = shapeAt(row, col)
                if (shape == null) { row++; continue }
                var end = row
                while (end + 1 < rows && shapeAt(end + 1, col) == shape) end++
                if (end - row + 1 >= 3) runs += (row..end).map { Cell(it, col) }
                row = end + 1
            }
        }
        return runs
    }

    /**
     * Gravity works per column and per segment; spawnOffsets is cleared first so it only holds
     * tiles created by this call.
     */
    private fun applyGravityAndRefill(toClear: Set<Cell>) {
        spawnOffsets.clear()
        for (col in 0 until cols) {
            // Column segments split by immovable cells (ice, jelly, fire, barrels); blocked cells are skipped.
            // Tiles fall only within their segment and new ones refill its top cells.
            val playableRows = (0 until rows).filter { Cell(it, col) !in blockedCells }
            if (playableRows.isEmpty()) continue

            val segments = mutableListOf<MutableList<Int>>()
            var seg = mutableListOf<Int>()
            for (r in playableRows) {
                // A frozen, jelly, fire or barrel cell ends the current segment, so tiles never
                // fall through it and it is never refilled.
                if (isFrozenAt(Cell(r, col)) || isJellyAt(Cell(r, col)) || isFireAt(Cell(r, col)) || isBarrelAt(Cell(r, col))) {
                    if (seg.isNotEmpty()) { segments += seg; seg = mutableListOf() }
                } else {
                    seg.add(r)
                }
            }
            if (seg.isNotEmpty()) segments += seg

            for (segRows in segments) {
                // Survivors keep their top-to-bottom order, so tiles only move down and never pass
                // each other inside a segment.
                val remaining = segRows.mapNotNull { r -> if (Cell(r, col) !in toClear) grid[r][col] else null }
                val numEmpty = segRows.size - remaining.size
                // Empty slots gather at the top of the segment; with 5 rows and 2 cleared, rows
                // 0-1 become null and the 3 survivors fill rows 2-4.
                segRows.forEachIndexed { i, r -> grid[r][col] = if (i < numEmpty) null else remaining[i - numEmpty] }
                for (i in 0 until numEmpty) {
                    val targetRow = segRows[i]
                    val id = nextId++
                    grid[targetRow][col] = TileCell(id, randomShape())
                    // The top new tile gets the largest offset, so it can start highest above the
                    // board; with 2 new tiles, offsets are 2 and 1.
                    spawnOffsets[id] = numEmpty - i
                }
            }
        }
    }

    // ── Anti-deadlock: board reshuffle (block-aware) ──────────────────────────

    private fun hasAnyPossibleMove(): Boolean {
        for (row in 0 until rows) for (col in 0 until cols) {
            if (isBlocked(Cell(row, col)) || isFrozenAt(Cell(row, col)) || isJellyAt(Cell(row, col)) || isFireAt(Cell(row, col)) || isBarrelAt(Cell(row, col))) continue
            // A special tile counts as a move by itself, without needing a swap.
            if (isSpecial(Cell(row, col))) return true
            // Checking only right and down neighbours still covers every adjacent pair once.
            if (col + 1 < cols && !isBlocked(Cell(row, col + 1))
                && !isFrozenAt(Cell(row, col + 1)) && !isJellyAt(Cell(row, col + 1)) && !isFireAt(Cell(row, col + 1)) && !isBarrelAt(Cell(row, col + 1))
                && createsMatchIfSwapped(Cell(row, col), Cell(row, col + 1))
            ) return true
            if (row + 1 < rows && !isBlocked(Cell(row + 1, col))
                && !isFrozenAt(Cell(row + 1, col)) && !isJellyAt(Cell(row + 1, col)) && !isFireAt(Cell(row + 1, col)) && !isBarrelAt(Cell(row + 1, col))
                && createsMatchIfSwapped(Cell(row, col), Cell(row + 1, col))
            ) return true
        }
        return false
    }

    /**
     * The swap is undone before returning, so checking for a possible move leaves the grid
     * unchanged.
     */
    private fun createsMatchIfSwapped(a: Cell, b: Cell): Boolean {
        swapGrid(a, b)
        val has = findMatches().isNotEmpty()
        swapGrid(a, b)
        return has
    }

    private fun reshuffleInPlace() {
        var attempts = 0
        do {
            val shapes = mutableListOf<Shape>()
            for (r in 0 until rows) {
                for (c in 0 until cols) {
                    val cell = grid[r][c]
                    if (cell != null && !cell.isBox && (cell.iceLevel <= 0) && (cell.jellyLevel <= 0) && !isFireAt(Cell(r, c)) && !isBarrelAt(Cell(r, c))) {
                        shapes.add(cell.shape)
                    }
                }
            }
            shapes.shuffle()

            var shapeIdx = 0
            for (r in 0 until rows) {
                for (c in 0 until cols) {
                    if (isBlocked(Cell(r, c))) continue
                    
                    val cell = grid[r][c]
                    // Cells skipped here are the same ones skipped while collecting shapes, so the
                    // counts match and shapes[shapeIdx++] stays in range.
                    val isFrozenOrJelly = cell != null && (cell.isBox || cell.iceLevel > 0 || cell.jellyLevel > 0)
                    val isFireOrBarrel = isFireAt(Cell(r, c)) || isBarrelAt(Cell(r, c))
                    if (isFrozenOrJelly || isFireOrBarrel) continue
                    
                    // Existing ids are kept so tiles keep their identity across a reshuffle; a new
                    // id is only taken for an empty cell.
                    val id = cell?.id ?: nextId++
                    grid[r][c] = TileCell(id, shapes[shapeIdx++])
                }
            }
            attempts++
        } while ((findMatches().isNotEmpty() || !hasAnyPossibleMove()) && attempts < 50)
    }

    // ── Initial board (block-aware) ───────────────────────────────────────────

    private fun wouldMatch(r: Int, c: Int, s: Shape): Boolean {
        // Blocked cells stay null, and null never equals a shape, so a blocked cell breaks a run.
        if (c >= 2 && shapeAt(r, c - 1) == s && shapeAt(r, c - 2) == s) return true
        if (r >= 2 && shapeAt(r - 1, c) == s && shapeAt(r - 2, c) == s) return true
        return false
    }

    private fun generateInitialBoard() {
        var attempts = 0
        do {
            // Construir grid 2D con tiles aleatorios sin matches iniciales; se reintenta si no hay movimientos
            grid = Array(rows) { arrayOfNulls(cols) }
            for (r in 0 until rows) {
                for (c in 0 until cols) {
                    if (isBlocked(Cell(r, c))) continue
                    var shape: Shape
                    // wouldMatch only looks left and up, which is enough because cells are filled
                    // row by row, left to right.
                    do { shape = randomShape() } while (wouldMatch(r, c, shape))
                    grid[r][c] = TileCell(nextId++, shape)
                }
            }
            attempts++
        } while (!hasAnyPossibleMove() && attempts < 50)
    }

    private fun randomShape(): Shape = currentAvailableShapes.random()

    companion object

    private data class ExpandResult(val cells: Set<Cell>, val blastCells: Set<Cell>, val effectCells: Set<Cell>)
    private data class MatchProcessResult(val toClear: Set<Cell>, val bonus: Int)
}
