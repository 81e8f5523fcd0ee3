package com.synotor.combogame.engine

import com.synotor.combogame.model.BoardPage
import com.synotor.combogame.model.Cell
import com.synotor.combogame.model.GameStatus
import com.synotor.combogame.model.LevelConfig
import com.synotor.combogame.model.Shape
import com.synotor.combogame.model.SpecialKind
import com.synotor.combogame.model.TileCell
import kotlinx.coroutines.delay

class GameEngine {
    private val level: LevelConfig = GameDefinitions.getLevel("TUTORIAL_ONE")
    private var grid = Array(0) { arrayOfNulls<TileCell?>(0) }
    private var currentAvailableShapes = setOf(Shape.CIRCLE)
    private var currentPageIndex = -1
    private var boxesOpenedOnCurrentPage = 0
    private var icesBrokenOnCurrentPage = 0
    private var grapesCollectedOnCurrentPage = 0
    private val spawnOffsets = HashMap<Int, Int>()
    private var boxSpawnByColumn = emptyMap<Int, Cell>()

    private fun applyPresetShapes(shapes: Map<Cell, Shape>) {
        shapes.forEach { (cell, shape) ->
            grid[cell.row][cell.col]?.let { grid[cell.row][cell.col] = it.copy(shape = shape) }
        }
    }

    private fun applyPresetSpecials(specials: Map<Cell, SpecialKind>) {
        specials.forEach { (cell, special) ->
            grid[cell.row][cell.col]?.let { grid[cell.row][cell.col] = it.copy(special = special) }
        }
    }

    private fun applyPresetBoxes(boxes: Set<Cell>) {
        boxes.forEach { cell ->
            grid[cell.row][cell.col]?.let { grid[cell.row][cell.col] = it.copy(isBox = true) }
        }
        if (boxes.isNotEmpty()) {
            boxSpawnByColumn = boxSpawnByColumn + boxes.associateBy { it.col }
        }
    }

    private fun applyFrozenCells(cells: Set<Cell>) {
        cells.forEach { cell ->
            grid[cell.row][cell.col]?.let { grid[cell.row][cell.col] = it.copy(frozenLevel = 1) }
        }
    }

    private fun applyDoubleFrozenCells(cells: Set<Cell>) {
        cells.forEach { cell ->
            grid[cell.row][cell.col]?.let { grid[cell.row][cell.col] = it.copy(frozenLevel = 2) }
        }
    }

    private fun applyTripleFrozenCells(cells: Set<Cell>) {
        cells.forEach { cell ->
            grid[cell.row][cell.col]?.let { grid[cell.row][cell.col] = it.copy(frozenLevel = 3) }
        }
    }

    private fun applyQuadrupleFrozenCells(cells: Set<Cell>) {
        cells.forEach { cell ->
            grid[cell.row][cell.col]?.let { grid[cell.row][cell.col] = it.copy(frozenLevel = 4) }
        }
    }

    private fun applyJellyCells(cells: Map<Cell, Int>) {
        cells.forEach { (cell, value) ->
            grid[cell.row][cell.col]?.let { grid[cell.row][cell.col] = it.copy(jellyLevel = value, initialJellyLevel = value) }
        }
    }

    private fun applyGrapeCells(cells: Set<Cell>) {
        cells.forEach { cell ->
            grid[cell.row][cell.col]?.let { grid[cell.row][cell.col] = it.copy(hasGrape = true) }
        }
    }

    /**
     * Advances only when the page's quotas are all met; does nothing once the last page is reached
     * because getOrNull returns null.
     */
    private suspend fun maybeAdvancePage() {
        val nextPage = level.pages.getOrNull(currentPageIndex + 1) ?: return

        // Extraer los requisitos basados en la página actual (o globales si estamos en la transición 0 -> 1)
        val requiredBoxes = if (currentPageIndex == -1) level.boxesToAdvancePage else level.pages[currentPageIndex].boxesToAdvance
        val requiredIce = if (currentPageIndex == -1) level.icesToAdvancePage else level.pages[currentPageIndex].icesToAdvance
        val requiredGrapes = if (currentPageIndex == -1) level.grapesToAdvancePage else level.pages[currentPageIndex].grapesToAdvance

        // A requirement of zero is met at once, so a page with no quotas advances on the first
        // call.
        if (boxesOpenedOnCurrentPage >= requiredBoxes && icesBrokenOnCurrentPage >= requiredIce && grapesCollectedOnCurrentPage >= requiredGrapes) {
            selected = null
            pageSlideDirection = nextPage.slideDirection
            delay(400)
            // The old board and its geometry are captured before setupPage replaces them, so the
            // slide animation can draw the outgoing page alongside the new one.
            outgoingTiles = tiles
            outgoingRows = rows
            outgoingCols = cols
            outgoingViewportRows = viewportRows
            outgoingViewportTop = viewportTop

            setupPage(nextPage)
            // currentPageIndex is bumped only after setupPage, so the requirement lookup above
            // still reads the page that was just completed.
            currentPageIndex++
            boxesOpenedOnCurrentPage = 0
            icesBrokenOnCurrentPage = 0
            grapesCollectedOnCurrentPage = 0
            pageIndex++
            publishTiles()
            delay(500)
            outgoingTiles = null
        }
    }

    /**
     * Page fields are reset before the board is generated and presets are applied afterwards, so
     * presets always overwrite freshly generated tiles; a preset on a null cell is ignored.
     */
    private fun setupPage(page: BoardPage) {
        rows = page.rows
        cols = page.cols
        blockedCells = page.blockedCells
        viewportRows = page.viewportRows ?: page.rows
        viewportTop = 0
        currentAvailableShapes = page.availableShapes ?: level.availableShapes
        spawnOffsets.clear()
        // Cleared before applyPresetBoxes so box columns from an earlier page do not leak in;
        // within one page a later box in the same column replaces an earlier one.
        boxSpawnByColumn = emptyMap()
        fireLevels = page.fireCells.associateWith { 1 }
        oilBarrelCells = page.oilBarrelCells
        generateInitialBoard()
        applyPresetShapes(page.presetShapes)
        applyPresetSpecials(page.presetSpecials)
        applyPresetBoxes(page.presetBoxes)
        applyFrozenCells(page.frozenCells)
        applyDoubleFrozenCells(page.doubleFrozenCells)
        applyTripleFrozenCells(page.tripleFrozenCells)
        applyQuadrupleFrozenCells(page.quadrupleFrozenCells)
        applyJellyCells(page.jellyCells)
        applyGrapeCells(page.grapeCells)
    }

     private fun setupBaseLayout() {
        rows = level.rows
        cols = level.cols
        blockedCells = level.blockedCells
        viewportRows = level.viewportRows ?: level.rows
        viewportTop = 0
        currentAvailableShapes = level.availableShapes
        spawnOffsets.clear()
        boxSpawnByColumn = emptyMap()
        fireLevels = level.fireCells.associateWith { 1 }
        oilBarrelCells = level.oilBarrelCells
        generateInitialBoard()
        applyPresetShapes(level.presetShapes)
        applyPresetSpecials(level.presetSpecials)
        applyPresetBoxes(level.presetBoxes)
        applyFrozenCells(level.frozenCells)
        applyDoubleFrozenCells(level.doubleFrozenCells)
        applyTripleFrozenCells(level.tripleFrozenCells)
        applyQuadrupleFrozenCells(level.quadrupleFrozenCells)
        applyJellyCells(level.jellyCells)
        applyGrapeCells(level.grapeCells)
    }

    suspend fun playIntroIfNeeded() {
        if (level.pages.isEmpty()) return
        isBusy = true
        try {
            val lastIndex = level.pages.lastIndex
            setupPage(level.pages[lastIndex])
            publishTiles()
            delay(2_000)
            // Recorre las páginas de la última a la primera y termina en el diseño base
            for (i in (level.pages.size - 2) downTo -1) {
                // The direction comes from the page being left (i + 1), matching the direction
                // used when that page is entered forward.
                pageSlideDirection = level.pages[i + 1].slideDirection
                outgoingTiles = tiles
                outgoingRows = rows
                outgoingCols = cols
                outgoingViewportRows = viewportRows
                outgoingViewportTop = viewportTop
                introSlideTrigger++
                if (i >= 0) setupPage(level.pages[i]) else setupBaseLayout()
                publishTiles()
                delay(500)
                outgoingTiles = null
                // The pause after each page is skipped on the base layout so play starts right
                // after the last slide.
                if (i >= 0) delay(2_000)
            }
        } finally {
            isBusy = false
        }
    }

    private fun updateViewport() {
        // Scrolling only applies when the level defines a viewport height.
        if (level.viewportRows == null) return
        val deepestPiece = (0 until rows).filter { row ->
            (0 until cols).any { col ->
                val tile = grid[row][col]
                tile?.isBox == true
            }
        }.maxOrNull() ?: -1
        // With viewportTop 0 and viewportRows 5, a box in row 4 or lower moves the viewport top to
        // that row.
        if (deepestPiece >= viewportTop + viewportRows - 1) {
            viewportTop = deepestPiece
        }
    }

    fun addMovesAndResume(amount: Int) {
        // Extra moves are granted only from the LOST state, so repeated calls while playing add
        // nothing.
        if (status != GameStatus.LOST) return
        movesLeft = movesLeft + amount
        status = GameStatus.PLAYING
    }

    fun onTap(cell: Cell): Pair<Cell, Cell>? {
        if (isBusy || status != GameStatus.PLAYING || isBlocked(cell) || isFrozenAt(cell) || isJellyAt(cell) || isFireAt(cell) || isBarrelAt(cell)) return null
        
        return when (selected) {
            null -> { 
                // A special tile activates on a single tap, reported as a pair of the same cell.
                if (isSpecial(cell)) cell to cell 
                else { selected = cell; null } 
            }
            // Tapping the selected cell again clears the selection.
            cell -> { selected = null; null }
            else -> {
                if (areAdjacent(selected!!, cell)) { 
                    val pair = selected!! to cell
                    selected = null
                    pair 
                } else { 
                    selected = cell
                    null 
                }
            }
        }
    }

    fun onSwipe(start: Cell, target: Cell): Pair<Cell, Cell>? {
        if (isBusy || status != GameStatus.PLAYING || isBlocked(start) || isFrozenAt(start) || isJellyAt(start) || isFireAt(start) || isBarrelAt(start)) return null
        selected = null
        // A swipe off the board or onto a locked cell still fires a special start tile in place;
        // otherwise it is ignored.
        return if (target.row !in 0 until rows || target.col !in 0 until cols || isBlocked(target) || isFrozenAt(target) || isJellyAt(target) || isFireAt(target) || isBarrelAt(target)) {
            if (isSpecial(start)) start to start else null
        } else start to target
    }
}
