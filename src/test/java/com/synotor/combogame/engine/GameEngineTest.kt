/*
 * Builds GameEngine games from fixed boards made with board() and checks swaps, taps, specials,
 * blockers, scrolling, pages and the end of a game. The level helper's ReachScore target of
 * 1,000,000 is never reached, so these games are not won by score. Tests that call attemptSwap or
 * playIntroIfNeeded run inside runTest.
 */
package com.synotor.combogame.engine

import com.synotor.combogame.model.BoardPage
import com.synotor.combogame.model.Boosters
import com.synotor.combogame.model.Cell
import com.synotor.combogame.model.GameStatus
import com.synotor.combogame.model.LEVELS
import com.synotor.combogame.model.LevelConfig
import com.synotor.combogame.model.Objective
import com.synotor.combogame.model.Shape
import com.synotor.combogame.model.SpecialKind
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The engine's rules on fixed boards; refills stay random, so only what they can't change is checked. */
@RunWith(RobolectricTestRunner::class)
class GameEngineTest {
    // Swapping (1,0) with (1,1) lines up column 0; swapping (3,2) with (3,3) matches nothing.
    private val plain = board("BTSC", "TBCS", "BSTC", "SCBT")

    /**
     * A board of 4×4 by default with 10 moves. Tests adjust other fields through copy.
     */
    private fun level(
        shapes: Map<Cell, Shape>,
        rows: Int = 4,
        cols: Int = 4,
        moves: Int = 10,
    ) = LevelConfig(
        id = 1, name = "Teste", rows = rows, cols = cols, moves = moves,
        objectives = listOf(Objective.ReachScore(1_000_000)), presetShapes = shapes,
    )

    /**
     * first throws if no tile sits at that cell.
     */
    private fun GameEngine.at(row: Int, col: Int) = tiles.first { it.row == row && it.col == col }

    /**
     * Counts the tiles on the board that carry the given special.
     */
    private fun GameEngine.count(kind: SpecialKind) = tiles.count { it.special == kind }

    @Test
    fun aSwapThatMatchesNothingIsUndoneForFree() = runTest {
        // The snapshot is compared as a whole, so the tiles, moves and score must all be
        // unchanged.
        val engine = GameEngine(level(plain))
        val before = engine.tiles
        engine.attemptSwap(Cell(3, 2), Cell(3, 3))
        assertEquals(before, engine.tiles)
        assertEquals(10, engine.movesLeft)
        assertEquals(0, engine.score)
    }

    @Test
    fun fourInARowMakesAStripeAndACrossMakesABomb() = runTest {
        // Moving the ball from (1,2) up to (0,2) makes row 0 read BBBB, four in a row, which
        // leaves a vertical stripe where the ball landed. The score uses >= because refills may
        // cascade.
        val stripe = GameEngine(level(board("BBTBS", "TSBCT", "SCSTC"), rows = 3, cols = 5))
        stripe.attemptSwap(Cell(1, 2), Cell(0, 2))
        assertEquals(SpecialKind.STRIPED_VERTICAL, stripe.at(0, 2).special)
        assertTrue(stripe.score >= 50)

        // After the swap, row 2 holds balls in columns 0–2 and column 2 holds balls in rows 0–2.
        // The two lines meet at (2,2), where the bomb appears. One move is spent.
        val bomb = GameEngine(level(board("TSBC", "STBS", "BBTB"), rows = 3))
        bomb.attemptSwap(Cell(2, 3), Cell(2, 2))
        assertEquals(SpecialKind.BOMB, bomb.at(2, 2).special)
        assertTrue(bomb.score >= 120)
        assertEquals(9, bomb.movesLeft)
    }

    @Test
    fun twoBombsSwappedBlastFiveByFive() = runTest {
        val engine = GameEngine(
            level(board("BTSCB", "TSCBT", "SCBBS", "CBTSC", "BTSCB"), rows = 5, cols = 5).copy(
                presetSpecials = mapOf(Cell(2, 1) to SpecialKind.BOMB, Cell(2, 2) to SpecialKind.BOMB),
                frozenCells = setOf(Cell(0, 0)),
            )
        )
        // Both swapped cells hold bombs, so this swap sets them off together.
        engine.attemptSwap(Cell(2, 1), Cell(2, 2))
        // (0,0) lies two rows and columns from the centre, out of reach of either bomb alone.
        assertEquals(1, engine.icesBroken)
    }

    @Test
    fun aTappedColorBombGoesOffOnItsOwn() = runTest {
        // Tapping a color bomb returns it paired with itself, and swapping that pair sets it off
        // at the cost of one move.
        val engine = GameEngine(level(plain).copy(presetSpecials = mapOf(Cell(3, 3) to SpecialKind.COLOR_BOMB)))
        val pair = engine.onTap(Cell(3, 3))
        assertEquals(Cell(3, 3) to Cell(3, 3), pair)
        engine.attemptSwap(pair!!.first, pair.second)
        assertEquals(1, engine.colorBombsActivated)
        assertEquals(9, engine.movesLeft)
    }

    @Test
    fun tapsSelectDeselectAndPairNeighbours() {
        // (3,3) is iced, so taps and swipes that involve it return null.
        val engine = GameEngine(level(plain).copy(frozenCells = setOf(Cell(3, 3))))
        assertNull(engine.onTap(Cell(0, 0)))
        assertEquals(Cell(0, 0), engine.selected)
        assertNull(engine.onTap(Cell(0, 0)))
        assertNull(engine.selected)
        engine.onTap(Cell(0, 0))
        // (2,2) is not next to (0,0), so this tap moves the selection instead of pairing.
        assertNull(engine.onTap(Cell(2, 2)))
        assertEquals(Cell(2, 2), engine.selected)
        assertEquals(Cell(2, 2) to Cell(2, 3), engine.onTap(Cell(2, 3)))
        assertNull(engine.onTap(Cell(3, 3)))
        assertNull(engine.onSwipe(Cell(2, 3), Cell(3, 3)))
    }

    @Test
    fun iceCracksOneLayerPerHitAndFreezesItsTile() = runTest {
        // No ball refills, so the iced ball can't be matched a second time by a cascade.
        val engine = GameEngine(
            level(plain).copy(
                doubleFrozenCells = setOf(Cell(0, 0)),
                availableShapes = setOf(Shape.TRIANGLE, Shape.SQUARE, Shape.CROSS),
            )
        )
        // Moves stay at 10, so this attempt with the iced tile cost nothing.
        engine.attemptSwap(Cell(0, 0), Cell(0, 1))
        assertEquals(10, engine.movesLeft)
        // The column-0 match includes (0,0), so one of its two ice layers cracks. None is fully
        // broken yet.
        engine.attemptSwap(Cell(1, 0), Cell(1, 1))
        assertEquals(1, engine.at(0, 0).iceLevel)
        assertEquals(0, engine.icesBroken)
    }

    @Test
    fun aMatchBesideJellyPopsALayerAndFreesItsGrape() = runTest {
        val engine = GameEngine(
            level(plain).copy(jellyCells = mapOf(Cell(3, 0) to 1), grapeCells = setOf(Cell(3, 0)))
        )
        // Balls fill column 0 in rows 0–2, next to the level-1 jelly at (3,0).
        engine.attemptSwap(Cell(1, 0), Cell(1, 1))
        assertEquals(1, engine.jelliesPopped)
        // Keyed by jelly level: one jelly of level 1 popped.
        assertEquals(mapOf(1 to 1), engine.jelliesPoppedByLevel)
        assertEquals(1, engine.grapesCollected)
    }

    @Test
    fun aBoxThatFallsToTheBottomOpens() = runTest {
        // The swap lines up three balls in row 3, columns 1–3. The box at (2,1) then falls to the
        // bottom row and opens.
        val engine = GameEngine(level(board("TSCT", "SCTS", "CBBC", "SBSB")).copy(presetBoxes = setOf(Cell(2, 1))))
        engine.attemptSwap(Cell(2, 2), Cell(3, 2))
        assertEquals(1, engine.boxesOpened)
        assertTrue(engine.score >= 80)
    }

    @Test
    fun onlyABlastPutsOutFire() = runTest {
        // A fire cell can't be selected. The self-swap fires the horizontal stripe along row 0,
        // which reaches the fire at (0,3).
        val engine = GameEngine(
            level(board("BTSC", "SCBT", "TBCS"), rows = 3).copy(
                presetSpecials = mapOf(Cell(0, 0) to SpecialKind.STRIPED_HORIZONTAL),
                fireCells = setOf(Cell(0, 3)),
            )
        )
        assertNull(engine.onTap(Cell(0, 3)))
        engine.attemptSwap(Cell(0, 0), Cell(0, 0))
        assertEquals(1, engine.firesExtinguished)
        assertEquals(1, engine.stripedActivated)
        assertTrue(engine.fireLevels.isEmpty())
    }

    @Test
    fun aBlastBesideAnOilBarrelSpillsFire() = runTest {
        // The bomb is set off by swapping it with itself. Fire then appears in one or two cells,
        // each at level 1.
        val engine = GameEngine(
            level(board("TSCB", "SBTB", "CTBS"), rows = 3).copy(
                presetSpecials = mapOf(Cell(1, 1) to SpecialKind.BOMB),
                oilBarrelCells = setOf(Cell(1, 3)),
            )
        )
        engine.attemptSwap(Cell(1, 1), Cell(1, 1))
        assertTrue(engine.fireLevels.size in 1..2)
        assertTrue(engine.fireLevels.values.all { it == 1 })
    }

    @Test
    fun theViewportFollowsTheDeepestBox() = runTest {
        // The board has six rows with a three-row window, and the box sits at row 3.
        val engine = GameEngine(
            LevelConfig(
                id = 1, name = "Teste", rows = 6, cols = 4, moves = 10,
                objectives = listOf(Objective.OpenBoxes(1)),
                presetShapes = board("TSCC", "SCTS", "CTSC", "BBCT", "BSTB", "TCBS"),
                presetBoxes = setOf(Cell(3, 0)),
                viewportRows = 3,
            )
        )
        // The window starts at the top, showing rows 0–2.
        assertEquals(0, engine.viewportTop)
        engine.attemptSwap(Cell(1, 1), Cell(0, 1))
        // After one move, the window shows rows 3–5, with the box in its first row.
        assertEquals(3, engine.viewportTop)
    }

    @Test
    fun pagesPlayTheirIntroThenAdvanceWhenTheQuotaIsMet() = runTest {
        // Page 0 is the plain 4×4 board, and page 1 is a 3×5 board.
        val paged = level(plain).copy(pages = listOf(BoardPage(rows = 3, cols = 5)))
        val engine = GameEngine(paged, Boosters(extraColorBombs = true, extraBombsAndStripes = true))
        engine.playIntroIfNeeded()
        // The intro ran once and the engine is still on the 4×4 first page.
        assertEquals(1, engine.introSlideTrigger)
        assertEquals(4, engine.rows)
        // The board the intro ends on still carries the boosters that were paid for.
        assertEquals(3, engine.count(SpecialKind.COLOR_BOMB))
        assertEquals(2, engine.count(SpecialKind.BOMB))

        val plainStart = GameEngine(paged)
        // Without the intro or boosters, the column-0 match moves play to page 1.
        plainStart.attemptSwap(Cell(1, 0), Cell(1, 1))
        assertEquals(1, plainStart.pageIndex)
        assertEquals(3, plainStart.rows)
        // 3 × 5 = 15 tiles, and the outgoing tiles of the old page are cleared.
        assertEquals(15, plainStart.tiles.size)
        assertNull(plainStart.outgoingTiles)
    }

    @Test
    fun theGameIsWonByObjectivesAndLostWhenMovesRunOut() = runTest {
        val win = GameEngine(level(plain, moves = 5).copy(objectives = listOf(Objective.CollectShape(Shape.BALL, 3))))
        // While the game is still playing, this call leaves the moves at 5.
        win.addMovesAndResume(8)
        assertEquals(5, win.movesLeft)
        // The column-0 swap collects three balls, which meets the only objective.
        win.attemptSwap(Cell(1, 0), Cell(1, 1))
        assertEquals(GameStatus.WON, win.status)

        val loss = GameEngine(level(plain, moves = 1))
        // The single move is spent without reaching the score, so the game is lost.
        loss.attemptSwap(Cell(1, 0), Cell(1, 1))
        assertEquals(GameStatus.LOST, loss.status)
        loss.addMovesAndResume(8)
        assertEquals(GameStatus.PLAYING, loss.status)
        // After a loss, play resumes with 8 moves.
        assertEquals(8, loss.movesLeft)
    }

    @Test
    fun everyLevelBuildsAndPlaysItsIntro() = runTest {
        // The ids run from 1 to 75, in order with no gaps.
        assertEquals((1..75).toList(), LEVELS.map { it.id })
        for (level in LEVELS) {
            val engine = GameEngine(level)
            engine.playIntroIfNeeded()
            // Every open cell must hold exactly one tile after the intro.
            val open = level.rows * level.cols - level.blockedCells.size
            assertEquals("level ${level.id}", open, engine.tiles.size)
        }
    }
}
