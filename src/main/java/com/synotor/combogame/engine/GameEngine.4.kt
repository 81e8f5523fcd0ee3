package com.synotor.combogame.engine

import com.synotor.combogame.model.Cell
import com.synotor.combogame.model.LevelConfig
import com.synotor.combogame.model.Shape
import com.synotor.combogame.model.SpecialKind
import com.synotor.combogame.model.TileCell
import kotlin.random.Random
import kotlinx.coroutines.delay

class GameEngine(
    private val level: LevelConfig
) {

    private lateinit var grid: Array<Array<TileCell?>>
    private var nextId = 0
    private var grapesCollectedOnCurrentPage = 0
    private var icesBrokenOnCurrentPage = 0
    private var boxSpawnByColumn: Map<Int, Cell> = emptyMap()
    private fun specialKindAt(cell: Cell): SpecialKind = grid[cell.row][cell.col]?.special ?: SpecialKind.NONE
    private fun isSpecial(cell: Cell): Boolean = specialKindAt(cell) != SpecialKind.NONE
    private fun isBlocked(cell: Cell): Boolean = cell in blockedCells
    private fun shapeAt(r: Int, c: Int): Shape? {
        val t = grid[r][c] ?: return null
        // Boxes, jelly, specials, fire and barrels never count as a shape for matching.
        if (t.isBox || t.jellyLevel > 0 || t.special != SpecialKind.NONE || isFireAt(Cell(r, c)) || isBarrelAt(Cell(r, c))) return null
        return t.shape
    }
    private fun isFireAt(cell: Cell): Boolean = cell in fireLevels
    private fun isBarrelAt(cell: Cell): Boolean = cell in oilBarrelCells
    private fun withoutBoxes(cells: Set<Cell>): Set<Cell> =
        cells.filterNot { grid[it.row][it.col]?.isBox == true }.toSet()

    private fun withoutJelly(cells: Set<Cell>): Set<Cell> =
        cells.filterNot { isJellyAt(it) }.toSet()

    private fun withoutBarrels(cells: Set<Cell>): Set<Cell> =
        cells.filterNot { isBarrelAt(it) }.toSet()

    // ── Vatra ──

    /** Smanjuje vatru za jedan na pogođenim poljima; vraća polja bez onih koja još gore. */
    private fun destroyFireIn(cells: Set<Cell>): Set<Cell> {
        if (fireLevels.isEmpty()) return cells
        val hit = cells.filter { isFireAt(it) }
            .ifEmpty { return cells }
        val next = HashMap(fireLevels)
        val burnt = hashSetOf<Cell>()
        for (cell in hit) {
            
            // A missing entry counts as level 0, so the level drops to -1 and the cell is removed
            // like a level-1 fire.
            val lvl = (next[cell] ?: 0) - 1
            // Example: a level-1 fire is removed and its cell stays in the result; a level-3 fire
            // drops to 2 and its cell is withheld, so the tile under it is not cleared on this
            // hit.
            if (lvl <= 0) next.remove(cell) else { next[cell] = lvl; burnt += cell }
        }
        fireLevels = next
        // Only fires that went out are counted; fires that were only weakened are not.
        if (hit.size > burnt.size) firesExtinguished += hit.size - burnt.size
        return cells - burnt
    }

    // ── Bure goriva ─────────────

    /**
     * Za svaku buru uz polje eksplozije postojeća vatra raste za 1 (najviše 4),
     * a nova vatra se širi na 1-2 nasumična slobodna polja.
     */
    private suspend fun triggerOilBarrels(blastCells: Set<Cell>) {
        if (oilBarrelCells.isEmpty() || blastCells.isEmpty()) return
        // Count barrels next to a blast cell
        var adjBarrels = 0
        // Each barrel counts once, even if several of its neighbours are in the blast.
        for (bc in oilBarrelCells) {
            val neighbors = listOf(Cell(bc.row - 1, bc.col), Cell(bc.row + 1, bc.col), Cell(bc.row, bc.col - 1), Cell(bc.row, bc.col + 1))
            if (neighbors.any { it in blastCells }) adjBarrels++
        }
        if (adjBarrels == 0) return
        // Each triggered barrel: grow existing fire and spread new fire
        repeat(adjBarrels) {
            // Pre-existing fire grows by 1
            if (fireLevels.isNotEmpty()) {
                // Example: levels 1, 3 and 4 become 2, 4 and 4, because 4 is the cap.
                fireLevels = fireLevels.mapValues { (_, v) -> (v + 1).coerceAtMost(4) }
            }
            // There is a 40% chance of one new fire and a 60% chance of two.
            val newFireCount = if (Random.nextFloat() < 0.4f) 1 else 2
            // Free cells are recomputed each round, so fire placed by an earlier barrel is not
            // chosen again.
            val freeCells = (0 until rows).flatMap { r -> (0 until cols).map { c -> Cell(r, c) } }
                .filter { cell -> !isBlocked(cell) && !isFireAt(cell) && !isBarrelAt(cell) && !isFrozenAt(cell) && !isJellyAt(cell) && grid[cell.row][cell.col]?.isBox != true }
            val shuffled = freeCells.shuffled()
            if (shuffled.isNotEmpty()) {
                val next = HashMap(fireLevels)
                // New fires always start at level 1. take() gives fewer when fewer free cells
                // remain.
                shuffled.take(newFireCount).forEach { next[it] = 1 }
                fireLevels = next
            }
        }
        publishTiles()
        delay(260)
    }

    // ── LED-polja ─────────────────
    private fun isFrozenAt(cell: Cell): Boolean = (grid[cell.row][cell.col]?.iceLevel ?: 0) > 0
    private fun isJellyAt(cell: Cell): Boolean = (grid[cell.row][cell.col]?.jellyLevel ?: 0) > 0

    /**
     * Lomi jedan sloj leda. Vraća true ako je led potpuno slomljen.
     * Svaki udarac smanjuje iceLevel za 1; iceLevel==0 znači da je led otpao.
     */
    private fun crackIce(cell: Cell): Boolean {
        val t = grid[cell.row][cell.col] ?: return false
        val next = t.iceLevel - 1
        // The tile is replaced with a copy, not changed in place.
        grid[cell.row][cell.col] = t.copy(iceLevel = next)
        return next == 0
    }

    private suspend fun breakFrozenIn(cells: Set<Cell>): Set<Cell> {
        val frozenCells = cells.filter { isFrozenAt(it) }
        if (frozenCells.isEmpty()) return cells
        // Every frozen cell loses one layer, but only cells that reach 0 are counted as broken.
        val fullyMelted = frozenCells.count { crackIce(it) }
        icesBroken += fullyMelted
        icesBrokenOnCurrentPage += fullyMelted
        publishTiles()
        // All frozen cells are removed from the result, including those that melted fully, so
        // their tiles survive this hit.
        return cells - frozenCells.toSet()
    }

    // ── Sluz ──

    /**
     * Sluz s 5 slojeva gubi sloj samo ako je polje uz nju dio eksplozije (blastCells).
     * Sluz s 1–4 sloja gubi sloj pri svakom udarcu uz nju.
     */
    private suspend fun breakAdjacentJelly(cleared: Set<Cell>, blastCells: Set<Cell>, directHits: Set<Cell> = emptySet()) {
        var melted = 0
        var grapes = 0
        val meltByLevel = mutableMapOf<Int, Int>()
        val jellyHitThisShot = mutableSetOf<Cell>()

        fun hitJellyAt(n: Cell, blastOrigin: Cell) {
            // Each jelly loses at most one layer per call, however many cleared neighbours it has.
            if (n in jellyHitThisShot) return
            val nt = grid[n.row][n.col] ?: return
            if (nt.jellyLevel <= 0) return
            // Level-5 jelly only loses a layer when the neighbouring cleared cell, or the directly
            // hit cell, is itself in blastCells.
            if (nt.jellyLevel == 5 && blastOrigin !in blastCells) return
            val lvl = nt.jellyLevel - 1
            grid[n.row][n.col] = nt.copy(jellyLevel = lvl)
            jellyHitThisShot += n
            if (lvl == 0) {
                melted++
                meltByLevel[nt.originalJellyLevel] = meltByLevel.getOrDefault(nt.originalJellyLevel, 0) + 1
                if (nt.hasGrape) grapes++
            }
        }

        for (cell in cleared) {
            val neighbors = listOf(Cell(cell.row - 1, cell.col), Cell(cell.row + 1, cell.col), Cell(cell.row, cell.col - 1), Cell(cell.row, cell.col + 1))
            for (n in neighbors) {
                if (n.row !in 0 until rows || n.col !in 0 until cols) continue
                hitJellyAt(n, cell)
            }
        }

        for (cell in directHits) {
            // A direct hit uses the cell itself as the origin, so the level-5 rule checks that
            // same cell.
            hitJellyAt(cell, cell)
        }

        // If no jelly was touched, no counters change and no tiles are published.
        if (jellyHitThisShot.isEmpty()) return
        jelliesPopped += melted
        if (meltByLevel.isNotEmpty()) {
            val next = HashMap(jelliesPoppedByLevel)
            meltByLevel.forEach { (level, count) -> next[level] = next.getOrDefault(level, 0) + count }
            jelliesPoppedByLevel = next
        }
        grapesCollected += grapes
        grapesCollectedOnCurrentPage += grapes   // rezultat za tekuću stranicu
        
        publishTiles()
    }

    /**
     * Vraća najniže neblokirano polje svake kolone ako na njemu stoji škrinja (isBox = true).
     */
    private fun findBoxesAtGoal(): Set<Cell> {
        val result = hashSetOf<Cell>()
        for (c in 0 until cols) {
            // The goal row is the lowest unblocked row. A fully blocked column has no goal and is
            // skipped.
            val goalRowForCol = (0 until rows)
                .filter { r -> Cell(r, c) !in blockedCells }
                .maxOrNull() ?: continue
            val tile = grid[goalRowForCol][c]
            if (tile != null && tile.isBox) {
                result.add(Cell(goalRowForCol, c))
            }
        }
        return result
    }

    // ── Vatra ispod škrinje ────────────────

    /**
     * Ako vatra gori neposredno ispod škrinje, škrinja izgori: na njenom mjestu nastaje
     * obična kugla, a nova škrinja se stvara na mjestu za škrinje te kolone (ili u redu 0).
     * Ako level to traži i vatra je u zadanom redu ili nižem, ekran se vraća na vrh.
     */
    private suspend fun resolveFireHazards() {
        if (fireLevels.isEmpty()) return
        val burning = fireLevels.keys.filter { cell ->
            val above = Cell(cell.row - 1, cell.col)
            // Fire in row 0 has no cell above it, so it cannot burn a box.
            above.row in 0 until rows && grid[above.row][above.col]?.isBox == true
        }
        if (burning.isEmpty()) return
        for (f in burning) {
            val above = Cell(f.row - 1, f.col)
            grid[above.row][above.col] = TileCell(nextId++, randomShape())  // škrinja izgori
            // Columns without a configured spawn cell use row 0. Whatever stands on the spawn cell
            // is replaced by the new box.
            val spawn = boxSpawnByColumn[f.col] ?: Cell(0, f.col)
            grid[spawn.row][spawn.col] = TileCell(nextId++, randomShape(), isBox = true)  // nova škrinja
        }
        // Reset viewport ako je level konfiguriran za to:
        // vatra u redu resetViewportOnBurnAtRow ili nižem -> ekran se vraća na vrh.
        level.resetViewportOnBurnAtRow?.let { threshold ->
            if (burning.any { it.row >= threshold }) viewportTop = 0
        }
        publishTiles()
        delay(260)
    }

    // ── Combo efekti specijala ───────────────────────────────────────────────────
    private fun comboEffect(aKind: SpecialKind, bKind: SpecialKind, center: Cell): Set<Cell>? {
        val stripedKinds = setOf(SpecialKind.STRIPED_HORIZONTAL, SpecialKind.STRIPED_VERTICAL)
        return when {
            // Bomba + Bomba: velika eksplozija (5x5)
            aKind == SpecialKind.BOMB && bKind == SpecialKind.BOMB ->
                (-2..2).flatMap { dr -> (-2..2).map { dc -> Cell(center.row + dr, center.col + dc) } }
                    .filter { it.row in 0 until rows && it.col in 0 until cols }.toHashSet()
            // Šibicara + Šibicara: red i kolona (križ)
            aKind in stripedKinds && bKind in stripedKinds ->
                ((0 until cols).map { Cell(center.row, it) } + (0 until rows).map { Cell(it, center.col) }).toHashSet()
            // Bomba + Šibicara: tri reda i tri kolone oko središta
            (aKind == SpecialKind.BOMB && bKind in stripedKinds) || (bKind == SpecialKind.BOMB && aKind in stripedKinds) ->
                ((-1..1).flatMap { dr -> val r = center.row + dr; if (r in 0 until rows) (0 until cols).map { c -> Cell(r, c) } else emptyList() } +
                (-1..1).flatMap { dc -> val c = center.col + dc; if (c in 0 until cols) (0 until rows).map { r -> Cell(r, c) } else emptyList() }).toHashSet()
            else -> null  // Nema combo efekta
        }
    }
}
