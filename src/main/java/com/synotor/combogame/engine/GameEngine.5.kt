package com.synotor.combogame.engine

import com.synotor.combogame.model.Cell
import com.synotor.combogame.model.Shape
import com.synotor.combogame.model.SpecialKind
import com.synotor.combogame.model.TileCell
import com.synotor.combogame.model.TileUi
import kotlin.collections.ArrayDeque
import kotlin.math.abs
import kotlinx.coroutines.delay

class GameEngine {

    private lateinit var grid: Array<Array<TileCell?>>
    private val spawnOffsets = HashMap<Int, Int>()
    private var icesBrokenOnCurrentPage = 0

    private suspend fun prepareColorBombCombo(aKind: SpecialKind, bKind: SpecialKind, a: Cell, b: Cell): Pair<Set<Cell>, Int> {
        val otherKind = if (aKind == SpecialKind.COLOR_BOMB) bKind else aKind
        val colorBombCell = if (aKind == SpecialKind.COLOR_BOMB) a else b
        // Two color bombs clear every cell except frozen, jelly, fire and barrel cells, for a flat
        // 200.
        if (otherKind == SpecialKind.COLOR_BOMB) {
            val everything = HashSet<Cell>()
            for (r in 0 until rows) for (c in 0 until cols) { val cell = Cell(r, c); if (!isFrozenAt(cell) && !isJellyAt(cell) && !isFireAt(cell) && !isBarrelAt(cell)) everything.add(cell) }
            return Pair(everything, 200)
        }
        val targetShape = randomShape()
        val targetCells = mutableListOf<Cell>()
        for (r in 0 until rows) for (c in 0 until cols) {
            val cell = Cell(r, c); val other = grid[r][c]
            // Only plain tiles of the chosen shape with no ice, jelly, fire or barrel become
            // targets.
            if (cell != colorBombCell && other != null && other.shape == targetShape &&
                other.special == SpecialKind.NONE && other.iceLevel == 0 && other.jellyLevel == 0 &&
                !isFireAt(cell) && !isBarrelAt(cell)) targetCells.add(cell)
        }
        // Turn every target into a bomb, or alternate striped directions, before they go off
        targetCells.forEachIndexed { i, cell ->
            grid[cell.row][cell.col] = grid[cell.row][cell.col]?.copy(
                special = if (otherKind == SpecialKind.BOMB) SpecialKind.BOMB
                else if (i % 2 == 0) SpecialKind.STRIPED_HORIZONTAL else SpecialKind.STRIPED_VERTICAL
            )
        }
        publishTiles()
        // The pause leaves the converted targets on screen before the caller sets them off.
        delay(1000)
        // Each target scores 15; the color bomb's own cell is added so it clears with its targets.
        // Five targets give 75.
        return Pair(targetCells.toSet() + colorBombCell, targetCells.size * 15)
    }

    private fun areAdjacent(a: Cell, b: Cell): Boolean = abs(a.row - b.row) + abs(a.col - b.col) == 1

    private fun swapGrid(a: Cell, b: Cell) {
        val tmp = grid[a.row][a.col]; grid[a.row][a.col] = grid[b.row][b.col]; grid[b.row][b.col] = tmp
    }

    private fun publishTiles() {
        val list = ArrayList<TileUi>(rows * cols)
        for (r in 0 until rows) for (c in 0 until cols) {
            val cell = grid[r][c] ?: continue
            list.add(
                TileUi(
                    cell.id, cell.shape, r, c,
                    spawnOffsetPx = spawnOffsets[cell.id] ?: 0,
                    special = cell.special,
                    isBox = cell.isBox,
                    iceLevel = cell.iceLevel,
                    jellyLevel = cell.jellyLevel,
                    hasGrape = cell.hasGrape,
                    fireLevel = fireLevels[Cell(r, c)] ?: 0,
                    isOilBarrel = Cell(r, c) in oilBarrelCells,
                )
            )
        }
        tiles = list
    }

    private suspend fun processMatches(matches: List<List<Cell>>, preferred: Cell?): MatchProcessResult {
        val allCells = matches.flatten().toSet()
        val frozenCells = allCells.filter { isFrozenAt(it) }
        if (frozenCells.isNotEmpty()) {
            val broken = frozenCells.count { crackIce(it) }
            icesBroken += broken
            icesBrokenOnCurrentPage += broken
            publishTiles()
        }
        val frozenSet = frozenCells.toSet()
        // Frozen cells only lose ice and are dropped from their runs. A run that was all frozen is
        // discarded, so it forms no special.
        val runs = matches.map { it.filter { cell -> cell !in frozenSet } }.filter { it.isNotEmpty() }
        val newSpecials = mutableMapOf<Cell, SpecialKind>()
        var bonus = 0
        // A run's direction comes from its first two cells, so single-cell runs left after
        // dropping frozen cells are in neither list.
        val horizontalRuns = runs.withIndex().filter { (_, run) -> run.size >= 2 && run[0].row == run[1].row }
        val verticalRuns = runs.withIndex().filter { (_, run) -> run.size >= 2 && run[0].row != run[1].row }
        val consumedRuns = mutableSetOf<Int>()
        // A horizontal and a vertical run crossing in exactly one cell make a bomb
        for ((hi, hRun) in horizontalRuns) {
            if (hi in consumedRuns) continue
            val hSet = hRun.toSet()
            for ((vi, vRun) in verticalRuns) {
                if (vi in consumedRuns) continue
                val intersection = hSet.intersect(vRun.toSet())
                // Runs that share more than one cell are not paired. Each run joins at most one
                // bomb, and the break stops a horizontal run after its first partner.
                if (intersection.size == 1) {
                    val intersect = intersection.first()
                    // The swapped cell, when it lies in either run, gets the bomb instead of the
                    // crossing cell.
                    val bombCell = if (preferred != null && (preferred in hRun || preferred in vRun)) preferred else intersect
                    newSpecials[bombCell] = SpecialKind.BOMB; bonus += 80; consumedRuns.add(hi); consumedRuns.add(vi); break
                }
            }
        }
        for ((idx, run) in runs.withIndex()) {
            if (idx in consumedRuns) continue
            when {
                // Five or more in a line makes a color bomb, at the preferred cell or the middle
                // one. For a run of 5 that is index 2.
                run.size >= 5 -> { val cell = if (preferred != null && preferred in run) preferred else run[run.size / 2]; newSpecials[cell] = SpecialKind.COLOR_BOMB; bonus += 100 }
                // A horizontal run of four gives a vertical stripe and a vertical run gives a
                // horizontal one.
                run.size == 4 -> { val kind = if (run[0].row == run[1].row) SpecialKind.STRIPED_VERTICAL else SpecialKind.STRIPED_HORIZONTAL; val cell = if (preferred != null && preferred in run) preferred else run[run.size / 2]; newSpecials[cell] = kind; bonus += 20 }
            }
        }
        newSpecials.forEach { (cell, kind) -> grid[cell.row][cell.col] = grid[cell.row][cell.col]?.copy(special = kind) }
        // Cells that just became specials stay on the board and are not cleared.
        val toClear = runs.flatten().toMutableSet(); toClear.removeAll(newSpecials.keys)
        return MatchProcessResult(toClear, bonus)
    }

    private fun expandSpecials(toClear: Set<Cell>, activated: Set<Cell> = emptySet()): ExpandResult {
        val result = HashSet(toClear); result.addAll(activated)
        val blast = HashSet<Cell>(); val allEffect = HashSet<Cell>()
        // Only activated cells start the chain. Plain cells in toClear are cleared but never
        // checked for specials.
        val queue = ArrayDeque<Cell>(activated); val queued = HashSet(activated)
        while (queue.isNotEmpty()) {
            val cell = queue.removeFirst()
            // A special under jelly does not fire.
            val selfShape = if (isJellyAt(cell)) null else grid[cell.row][cell.col]
            val specials = selfShape?.special ?: SpecialKind.NONE
            if (specials == SpecialKind.COLOR_BOMB) colorBombsActivated += 1
            if (specials == SpecialKind.STRIPED_HORIZONTAL || specials == SpecialKind.STRIPED_VERTICAL) stripedActivated += 1
            val affected: List<Cell> = when (specials) {
                SpecialKind.STRIPED_HORIZONTAL -> (0 until cols).map { c -> Cell(cell.row, c) }
                SpecialKind.STRIPED_VERTICAL -> (0 until rows).map { r -> Cell(r, cell.col) }
                SpecialKind.BOMB -> buildList { for (dr in -1..1) for (dc in -1..1) { val r = cell.row + dr; val c = cell.col + dc; if (r in 0 until rows && c in 0 until cols) add(Cell(r, c)) } }
                // A color bomb draws a new random shape each time it fires, so two chained color
                // bombs may hit different shapes.
                SpecialKind.COLOR_BOMB -> { val shape = randomShape(); buildList { for (r in 0 until rows) for (c in 0 until cols) { val s = grid[r][c]; if (s != null && s.shape == shape && s.special == SpecialKind.NONE && s.iceLevel == 0 && s.jellyLevel == 0 && !isFireAt(Cell(r, c)) && !isBarrelAt(Cell(r, c))) add(Cell(r, c)) } } }
                SpecialKind.NONE -> emptyList()
            }
            // Color bombs count toward allEffect but not blast, so a lone color bomb does not
            // raise blastTrigger.
            if (specials == SpecialKind.STRIPED_HORIZONTAL || specials == SpecialKind.STRIPED_VERTICAL || specials == SpecialKind.BOMB) { blast.add(cell); blast.addAll(affected) }
            if (specials != SpecialKind.NONE) { allEffect.add(cell); allEffect.addAll(affected) }
            // Affected cells may hold specials themselves, so each is queued once for chaining
            for (ac in affected) { result.add(ac); if (ac !in queued) { queued.add(ac); queue.add(ac) } }
        }
        // blastTrigger rises once per expansion, however many stripes or bombs went off.
        if (blast.isNotEmpty()) blastTrigger += 1
        return ExpandResult(result, blast, allEffect)
    }

    private fun tallyCollected(cleared: Set<Cell>) {
        // The map is copied and reassigned instead of changed in place, so anything holding the
        // old map never sees it change.
        val updated = HashMap(collected)
        // Shapes are read before the cells are cleared, so this must run first. Empty cells are
        // skipped.
        for (cell in cleared) { val shape = grid[cell.row][cell.col]?.shape ?: continue; updated[shape] = (updated[shape] ?: 0) + 1 }
        collected = updated
    }

}
