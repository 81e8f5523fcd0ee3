package com.synotor.combogame.engine

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.synotor.combogame.model.BoardPage
import com.synotor.combogame.model.Boosters
import com.synotor.combogame.model.Cell
import com.synotor.combogame.model.GameStatus
import com.synotor.combogame.model.LevelConfig
import com.synotor.combogame.model.Objective
import com.synotor.combogame.model.PageSlideDirection
import com.synotor.combogame.model.Shape
import com.synotor.combogame.model.SpecialKind
import com.synotor.combogame.model.TileCell
import com.synotor.combogame.model.TileUi
import kotlin.collections.ArrayDeque
import kotlin.math.abs
import kotlin.random.Random
import kotlinx.coroutines.delay

// Game engine. A player's swap is checked, animated, resolved through matches, specials,
// fire, jelly and oil barrels, then cascades until the board settles and the game state
// is updated.
class GameEngine(
    private val level: LevelConfig,
    private val boosters: Boosters = Boosters()
) {
    companion object {
        const val PAGE_SLIDE_ANIM_MS = 500L

        private const val SWAP_ANIM_MS = 180L
        private const val CLEAR_ANIM_MS = 220L
        private const val FALL_ANIM_MS = 260L
        private const val SHUFFLE_PAUSE_MS = 300L
        // Color bomb's transform window: how long the color-bomb blast waits
        // before firing.
        private const val COLOR_BOMB_TRANSFORM_WAIT_MS = 1000L
        // Pause for fire tiles to "burn up" before gravity moves on.
        private const val FIRE_BURN_PAUSE_MS = 260L
        // Pause between page changes.
        private const val PAGE_TRANSITION_PAUSE_MS = 400L
        // Hold on the new page window before the intro slide-in.
        private const val INTRO_HOLD_MS = 2_000L
        // Fires stop growing once they reach this level.
        private const val MAX_FIRE_LEVEL = 4
    }

    // --- Observable state via Compose snapshot states ---

    var rows by mutableStateOf(level.rows); private set
    /**
     * Sizes the grid in init. The board stays a fixed rows × cols matrix, so later indexing
     * assumes these bounds.
     */
    var cols by mutableStateOf(level.cols); private set
    var blockedCells by mutableStateOf(level.blockedCells); private set
    /** Active fires: cell → level (1..4). Every fire starts at level 1. */
    var fireLevels by mutableStateOf<Map<Cell, Int>>(level.fireCells.associateWith { 1 }); private set
    /** Cells holding oil barrels. */
    var oilBarrelCells by mutableStateOf(level.oilBarrelCells); private set
    /**
     * Counts pages from 0, while currentPageIndex starts at -1 until a page has actually been
     * built.
     */
    var pageIndex by mutableStateOf(0); private set
    /** Increments whenever a page is entered (not at level start). */
    var introSlideTrigger by mutableStateOf(0); private set
    /** Direction of the most recent page change. The outgoing page slides out in
     *  this direction while the incoming page slides in from the opposite edge. */
    var pageSlideDirection by mutableStateOf(PageSlideDirection.RIGHT); private set
    /** Snapshot of the outgoing page (tiles, dimensions, viewport) during a page
     *  change; null when there is none. */
    var outgoingTiles by mutableStateOf<List<TileUi>?>(null); private set
    var outgoingRows by mutableStateOf(0); private set
    var outgoingCols by mutableStateOf(0); private set
    var outgoingViewportRows by mutableStateOf(0); private set
    var outgoingViewportTop by mutableStateOf(0); private set
    /** Number of rows currently visible. Defaults to `rows` (a single big window
     *  covering the whole grid) when the level defines no viewport rows. */
    var viewportRows by mutableStateOf(level.viewportRows ?: level.rows); private set
    /** Top row of the currently-visible window. */
    var viewportTop by mutableStateOf(0); private set

    var tiles by mutableStateOf<List<TileUi>>(emptyList()); private set
    var score by mutableStateOf(0); private set
    /**
     * Starts at the level's move budget; with a score multiplier booster, only the score changes
     * and moves do not.
     */
    var movesLeft by mutableStateOf(level.moves); private set
    var status by mutableStateOf(GameStatus.PLAYING); private set
    var selected by mutableStateOf<Cell?>(null); private set
    var isBusy by mutableStateOf(false); private set

    /** Shapes collected so far toward the level's goals. */
    var collected by mutableStateOf<Map<Shape, Int>>(emptyMap()); private set
    /** Boxes opened so far. */
    var boxesOpened by mutableStateOf(0); private set
    /** Color bombs activated so far. */
    var colorBombsActivated by mutableStateOf(0); private set
    /** Ice tiles broken so far. */
    var icesBroken by mutableStateOf(0); private set
    /** Jelly tiles fully popped so far. */
    var jelliesPopped by mutableStateOf(0); private set
    /** Popped jelly tiles, keyed by jelly level. */
    var jelliesPoppedByLevel by mutableStateOf<Map<Int, Int>>(emptyMap()); private set
    /** Grapes collected so far. */
    var grapesCollected by mutableStateOf(0); private set
    /** Number of fires extinguished so far. */
    var firesExtinguished by mutableStateOf(0); private set
    /** Striped tiles activated so far. */
    var stripedActivated by mutableStateOf(0); private set
    /** Incremented when an oil barrel blows up. */
    var blastTrigger by mutableStateOf(0); private set

    // Boosters handed in by the host screen. The multiplier is baked into score math;
    // the starting specials are applied once the board is generated (see init).
    private val scoreMultiplier = if (boosters.scoreMultiplier) 2 else 1

    // Board model is private to the engine; UI sees only [tiles].
    // The board is a FIXED rows × cols matrix.
    private lateinit var grid: Array<Array<TileCell?>>

    /** Per-column spawn offset in rows, used to animate freshly spawned tiles falling in. */
    private val spawnOffsets = HashMap<Int, Int>()

    /**
     * Handed out in increasing order, which gives each new tile its own id for tracking it across
     * animations.
     */
    private var nextId = 0

    /** Box spawn cells for the current page, keyed by column. */
    private var boxSpawnByColumn: Map<Int, Cell> = emptyMap()
    /** Boxes the player has opened on the current page. */
    private var boxesOpenedOnCurrentPage = 0
    /** Ice tiles the player has broken on the current page. */
    private var icesBrokenOnCurrentPage = 0
    /** Grapes the player has collected on the current page. */
    private var grapesCollectedOnCurrentPage = 0

    /** Active shape set. Equals `level.availableShapes` initially. */
    private var currentAvailableShapes: Set<Shape> = level.availableShapes

    /** Index of the page currently built for. `-1` ⇒ none yet. */
    private var currentPageIndex: Int = -1

    init {
        // Every cell starts as null, and generateInitialBoard has to run before any preset pass
        // reads or copies tiles.
        grid = Array(rows) { arrayOfNulls<TileCell>(cols) }
        generateInitialBoard()
        // Preset shapes go down before specials, boxes, ice, jelly and grapes, so the later passes
        // see the final shapes.
        applyPresetShapes(level.presetShapes)
        applyPresetSpecials(level.presetSpecials)
        applyPresetBoxes(level.presetBoxes)
        // Plant ice on level-start cells, one pass per ice thickness.
        applyFrozenCells(level.frozenCells)
        // The ice passes run from single to quadruple thickness. A cell listed in more than one
        // set ends up with whatever the last pass leaves there.
        applyDoubleFrozenCells(level.doubleFrozenCells)
        applyTripleFrozenCells(level.tripleFrozenCells)
        applyQuadrupleFrozenCells(level.quadrupleFrozenCells)
        // Plant jelly on its start cells.
        applyJellyCells(level.jellyCells)
        // Plant grapes on their start cells.
        applyGrapeCells(level.grapeCells)
        // Booster starting specials go on last, only onto plain tiles. Once no
        // eligible tiles are left, remaining specials are skipped.
        applyBoosters()
        // Everything is built on the private grid first, and the UI gets a single tiles list once
        // the board is complete.
        publishTiles()
    }

    /** Places the booster specials on randomly chosen plain tiles. */
    private fun applyBoosters() {
        val eligible = ArrayList<Cell>()
        for (r in 0 until rows) {
            for (c in 0 until cols) {
                val cell = Cell(r, c)
                // Blocked, burning and barrel cells are skipped before the tile is read, so a
                // special never starts under a fire or on a barrel.
                if (isBlocked(cell) || isFireAt(cell) || isBarrelAt(cell)) continue
                val tile = grid[r][c] ?: continue
                // Boxes, iced or jellied tiles and existing specials are left alone, which keeps
                // every preset from level config intact.
                if (!tile.isBox && tile.iceLevel <= 0 && tile.jellyLevel <= 0 &&
                    tile.special == SpecialKind.NONE
                ) {
                    eligible.add(cell)
                }
            }
        }
        // Shuffling once and then taking cells in order gives each special a distinct random cell,
        // so no two boosters land on the same tile.
        eligible.shuffle()
        var next = 0
        fun place(kind: SpecialKind) {
            // When plain tiles run out, later specials are dropped without notice; with 2 eligible
            // cells and both boosters on, only 2 of the 7 specials get placed.
            if (next >= eligible.size) return
            val cell = eligible[next++]
            // Safe to force-unwrap: only non-null cells were added to eligible, and nothing
            // changes the grid between collecting and placing.
            grid[cell.row][cell.col] = grid[cell.row][cell.col]!!.copy(special = kind)
        }
        // Color bombs claim cells before bombs and stripes, so when cells are scarce, the color
        // bombs are the ones that still get placed.
        if (boosters.extraColorBombs) {
            repeat(3) { place(SpecialKind.COLOR_BOMB) }
        }
        if (boosters.extraBombsAndStripes) {
            repeat(2) { place(SpecialKind.BOMB) }
            place(SpecialKind.STRIPED_HORIZONTAL)
            place(SpecialKind.STRIPED_VERTICAL)
        }
    }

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
            grid[cell.row][cell.col]?.let { grid[cell.row][cell.col] = it.copy(iceLevel = 1) }
        }
    }

    private fun applyDoubleFrozenCells(cells: Set<Cell>) {
        cells.forEach { cell ->
            grid[cell.row][cell.col]?.let { grid[cell.row][cell.col] = it.copy(iceLevel = 2) }
        }
    }

    private fun applyTripleFrozenCells(cells: Set<Cell>) {
        cells.forEach { cell ->
            grid[cell.row][cell.col]?.let { grid[cell.row][cell.col] = it.copy(iceLevel = 3) }
        }
    }

    private fun applyQuadrupleFrozenCells(cells: Set<Cell>) {
        cells.forEach { cell ->
            grid[cell.row][cell.col]?.let { grid[cell.row][cell.col] = it.copy(iceLevel = 4) }
        }
    }

    private fun applyJellyCells(cells: Map<Cell, Int>) {
        cells.forEach { (cell, value) ->
            grid[cell.row][cell.col]?.let { grid[cell.row][cell.col] = it.copy(jellyLevel = value, originalJellyLevel = value) }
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
            delay(PAGE_TRANSITION_PAUSE_MS)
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
            delay(PAGE_SLIDE_ANIM_MS)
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
        // The intro ends on this fresh board, so the paid booster specials go on it as in init.
        applyBoosters()
    }

    suspend fun playIntroIfNeeded() {
        if (level.pages.isEmpty()) return
        isBusy = true
        try {
            val lastIndex = level.pages.lastIndex
            setupPage(level.pages[lastIndex])
            publishTiles()
            delay(INTRO_HOLD_MS)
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
                delay(PAGE_SLIDE_ANIM_MS)
                outgoingTiles = null
                // The pause after each page is skipped on the base layout so play starts right
                // after the last slide.
                if (i >= 0) delay(INTRO_HOLD_MS)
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

    // ─── Main move ───────────────────────────────────────────────────────────

    suspend fun attemptSwap(a: Cell, b: Cell) {
        if (isBusy || status != GameStatus.PLAYING) return
        if (isBlocked(a) || isBlocked(b)) return
        if (isFrozenAt(a) || isFrozenAt(b)) return
        if (isJellyAt(a) || isJellyAt(b)) return
        if (isFireAt(a) || isFireAt(b)) return
        if (isBarrelAt(a) || isBarrelAt(b)) return

        // isBusy blocks overlapping swaps while this suspends through the delays; finally clears
        // it on every exit, including the early return for a swap that is undone.
        isBusy = true
        try {
            swapGrid(a, b)
            publishTiles()
            delay(SWAP_ANIM_MS)

            val aKind = specialKindAt(a)
            val bKind = specialKindAt(b)
            val involved = HashSet<Cell>()
            if (aKind != SpecialKind.NONE) involved.add(a)
            if (bKind != SpecialKind.NONE) involved.add(b)

            // A color bomb paired with any other special takes its own path through
            // prepareColorBombCombo instead of comboEffect.
            val isColorPair = a != b &&
                aKind != SpecialKind.NONE && bKind != SpecialKind.NONE &&
                (aKind == SpecialKind.COLOR_BOMB || bKind == SpecialKind.COLOR_BOMB)

            val normalMatches = findMatches()

            // Invalid if no match, no special activated and no color bomb pair: swap back
            if (!isColorPair && involved.isEmpty() && normalMatches.isEmpty()) {
                swapGrid(a, b)
                publishTiles()
                delay(SWAP_ANIM_MS)
                return
            }

            // A move is spent only after the swap proved valid; a swap that is undone costs
            // nothing.
            movesLeft--

            val matchResult = processMatches(normalMatches, b)
            var turnScore = matchResult.bonus

            // --- First pass: resolve the combo / specials activated by the swap ---
            val firstPass: ExpandResult = if (isColorPair) {
                val (extra, pts) = prepareColorBombCombo(aKind, bKind, a, b)
                turnScore += pts
                expandSpecials(matchResult.toClear, extra)
            } else {
                // A player's swap of two specials forms a combo only when the cells differ; when a
                // equals b, just the involved specials fire.
                val combo = if (a != b) comboEffect(aKind, bKind, b) else null
                val activated = combo ?: involved
                val result = expandSpecials(matchResult.toClear, activated)
                if (combo != null) {
                    blastTrigger++
                    // The combo's cells are added to the effect cells shown while clearing.
                    result.copy(effectCells = result.effectCells + combo)
                } else {
                    result
                }
            }

            // --- Settle the first destruction wave ---
            // Fire in the wave is destroyed first, then frozen tiles break; boxes, barrels
            // and jelly are kept out of the cells to clear. Jelly next to the destruction
            // is broken, barrels hit by blasts are set off, and the remaining fire is resolved.
            val firstAfterBoxes = withoutBarrels(withoutBoxes(breakFrozenIn(destroyFireIn(firstPass.cells))))
            // Tiles in firstAfterBoxes but not toClear are jelly cells that were hit; they are
            // passed on so jelly next to them also breaks.
            var toClear = withoutJelly(firstAfterBoxes)
            val blastCells: Set<Cell> = firstPass.blastCells
            breakAdjacentJelly(toClear, blastCells, firstAfterBoxes - toClear)
            triggerOilBarrels(blastCells)
            resolveFireHazards()
            var effectCells: Set<Cell> = firstPass.effectCells

            var cascadeLevel = 1
            var boxesAtGoal = findBoxesAtGoal()

            // Loops until a pass clears nothing and no box sits at its goal; each pass refills the
            // board, so matches made by falling tiles keep the turn going.
            while (toClear.isNotEmpty() || boxesAtGoal.isNotEmpty()) {
                val allClearedThisStep = toClear + boxesAtGoal

                if (boxesAtGoal.isNotEmpty()) {
                    boxesOpened += boxesAtGoal.size
                    boxesOpenedOnCurrentPage += boxesAtGoal.size
                }

                // Boxes opening award bonus score
                val boxBonus = boxesAtGoal.size * 50
                // Everything in the pass is scaled by the cascade level, so later waves pay more.
                // Example: 12 cells, 30 bonus, no boxes, level 2, multiplier 1 gives (120 + 30) *
                // 2 = 300.
                score += (allClearedThisStep.size * 10 + turnScore + boxBonus) * cascadeLevel * scoreMultiplier
                tallyCollected(toClear)

                markClearing(allClearedThisStep, effectCells)
                delay(CLEAR_ANIM_MS)

                applyGravityAndRefill(allClearedThisStep)
                publishTiles()
                delay(FALL_ANIM_MS)

                // Re-evaluate
                val nextMatches = findMatches()
                // No swap target during cascades, so specials made here are placed without the
                // player's cell.
                val nextResult = processMatches(nextMatches, null)
                turnScore = nextResult.bonus

                val expanded = expandSpecials(nextResult.toClear)
                val afterFire = destroyFireIn(expanded.cells)
                val afterFrozen = breakFrozenIn(afterFire)
                val afterBoxes = withoutBarrels(withoutBoxes(afterFrozen))
                val afterJelly = withoutJelly(afterBoxes)
                val freshlyBroken = afterBoxes - afterJelly
                toClear = afterJelly

                // Jelly next to newly destroyed tiles is broken.
                breakAdjacentJelly(toClear, expanded.blastCells, freshlyBroken)
                triggerOilBarrels(expanded.blastCells)
                resolveFireHazards()
                effectCells = expanded.effectCells

                cascadeLevel++
                boxesAtGoal = findBoxesAtGoal()
            }

            maybeAdvancePage()

            updateViewport()

            // Reshuffle happens after the board settles and before the win and loss check, so a
            // dead board never ends the game by itself.
            if (!hasAnyPossibleMove()) {
                delay(SHUFFLE_PAUSE_MS)
                reshuffleInPlace()
                publishTiles()
                delay(FALL_ANIM_MS)
            }

            if (objectivesMet()) {
                status = GameStatus.WON
            } else if (movesLeft <= 0) {
                status = GameStatus.LOST
            }
        } finally {
            isBusy = false
        }
    }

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
                fireLevels = fireLevels.mapValues { (_, v) -> (v + 1).coerceAtMost(MAX_FIRE_LEVEL) }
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
        delay(FIRE_BURN_PAUSE_MS)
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
        delay(FIRE_BURN_PAUSE_MS)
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
        delay(COLOR_BOMB_TRANSFORM_WAIT_MS)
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
                    spawnOffset = spawnOffsets[cell.id] ?: 0,
                    special = cell.special,
                    isBox = cell.isBox,
                    iceLevel = cell.iceLevel,
                    jellyLevel = cell.jellyLevel,
                    hasGrape = cell.hasGrape,
                    fireLevel = fireLevels[Cell(r, c)] ?: 0,
                    isBarrel = Cell(r, c) in oilBarrelCells,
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
                clearing = pos in cleared,
                blasted = pos in blasted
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
                    // wouldMatch only looks left and up, which is enough because cells are filled
                    // row by row, left to right. With two shapes both may match (level 41); then
                    // any shape goes, since no choice avoids the match.
                    val free = currentAvailableShapes.filterNot { wouldMatch(r, c, it) }
                    val shape = free.ifEmpty { currentAvailableShapes.toList() }.random()
                    grid[r][c] = TileCell(nextId++, shape)
                }
            }
            attempts++
        } while (!hasAnyPossibleMove() && attempts < 50)
    }

    private fun randomShape(): Shape = currentAvailableShapes.random()


    private data class ExpandResult(val cells: Set<Cell>, val blastCells: Set<Cell>, val effectCells: Set<Cell>)
    private data class MatchProcessResult(val toClear: Set<Cell>, val bonus: Int)
}
