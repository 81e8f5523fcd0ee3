package com.synotor.combogame.engine

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.synotor.combogame.model.Boosters
import com.synotor.combogame.model.Cell
import com.synotor.combogame.model.GameStatus
import com.synotor.combogame.model.LevelConfig
import com.synotor.combogame.model.PageSlideDirection
import com.synotor.combogame.model.Shape
import com.synotor.combogame.model.SpecialKind
import com.synotor.combogame.model.TileCell
import com.synotor.combogame.model.TileUi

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

}
