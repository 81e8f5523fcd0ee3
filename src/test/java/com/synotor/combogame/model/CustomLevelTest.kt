/*
 * Exercises CustomLevel as immutable editor data. Each paint, mirror or resize returns a new
 * level, or the same instance when the edit changes nothing. problems() reports where the
 * objectives and the painted board disagree, and toLevelConfig() produces the LevelConfig that
 * GameEngine builds. Every test starts from the shared 5x5 empty level and chains copy and edit
 * calls onto it.
 */
package com.synotor.combogame.model

import com.synotor.combogame.engine.GameEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Custom levels as data: edits, the author's problem list and the level the engine plays. */
@RunWith(RobolectricTestRunner::class)
class CustomLevelTest {
    /**
     * The base for every test; its id 7 is the one that comes out as 10_007 in the conversion
     * test.
     */
    private val empty = CustomLevel(id = 7, name = "Meu nível 7", rows = 5, cols = 5)

    @Test
    fun paintingKeepsEachCellConsistent() {
        // FIRE painted over a BALL leaves only the fire in that cell, and GRAPE arrives together
        // with jelly level 1, as the two asserts show.
        val level = empty.paint(0, 0, EditorTool.BALL).paint(0, 0, EditorTool.FIRE).paint(1, 1, EditorTool.GRAPE)
        assertEquals(EditorCell(fire = true), level.cellAt(0, 0))
        assertEquals(EditorCell(jelly = 1, grape = true), level.cellAt(1, 1))
        // Repainting the tool a cell already holds returns the identical instance, not an equal
        // copy.
        assertSame(level, level.paint(1, 1, EditorTool.GRAPE))
        // ERASER after BOX removes the cell's key from cells rather than storing an empty cell.
        assertFalse(Cell(2, 2) in level.paint(2, 2, EditorTool.BOX).paint(2, 2, EditorTool.ERASER).cells)
        // (9,9) lies outside the 5x5 grid, so paint leaves the level untouched and returns it as
        // is.
        assertSame(level, level.paint(9, 9, EditorTool.BALL))
    }

    @Test
    fun mirrorsFlipFlowsAndResizingDropsWhatFallsOff() {
        // viewportRows is set to 4 so the resize below can show it being cleared.
        val level = empty.paint(1, 0, EditorTool.FLOW_LEFT).paint(4, 4, EditorTool.BOX).copy(viewportRows = 4)
        // The horizontal mirror moves column 0 to 4 (cols-1-c) and turns LEFT into RIGHT.
        assertEquals(GravityDirection.RIGHT, level.mirroredHorizontally().cellAt(1, 4).gravity)
        // The vertical mirror moves row 1 to 3 (rows-1-r) and keeps a sideways flow pointing LEFT.
        assertEquals(GravityDirection.LEFT, level.mirroredVertically().cellAt(3, 0).gravity)
        // The 20 requested columns come back as 16. Four rows cut off row 4, which drops the box
        // at (4,4), and viewportRows resets to 0.
        val small = level.resized(4, 20)
        assertEquals(4 to 16, small.rows to small.cols)
        assertFalse(Cell(4, 4) in small.cells)
        assertEquals(0, small.viewportRows)
    }

    @Test
    fun problemsCompareObjectivesWithTheBoard() {
        // Rows 0 and 1 plus (2,0) block seven of the nine cells and leave two open; the single
        // fatal problem's message names 3 cells.
        val walled = empty.resized(3, 3).paintWhere(EditorTool.BLOCK) { r, _ -> r < 2 }.paint(2, 0, EditorTool.BLOCK)
        assertTrue(walled.problems().single { it.fatal }.message.contains("3 células"))
        // The board has one box and no fire for these two objectives. Adding a second box and a
        // barrel below clears every problem, so a barrel counts for the fire objective.
        val asking = empty.copy(objectives = listOf(Objective.OpenBoxes(2), Objective.ExtinguishFire(1)))
            .paint(0, 0, EditorTool.BOX)
        val problems = asking.problems()
        assertEquals(2, problems.size)
        assertTrue(problems.none { it.fatal })
        assertTrue(asking.paint(0, 1, EditorTool.BOX).paint(3, 3, EditorTool.BARREL).problems().isEmpty())
    }

    @Test
    fun aCustomLevelBecomesALevelTheEngineBuilds() {
        // viewportRows 9 is larger than the 5 rows, and resetCameraOnBurn is switched on.
        val level = empty.copy(resetCameraOnBurn = true, viewportRows = 9)
            .paint(0, 0, EditorTool.BLOCK).paint(0, 1, EditorTool.ICE_2).paint(4, 4, EditorTool.BARREL)
            .paint(2, 2, EditorTool.BOMB).paint(1, 1, EditorTool.BOX)
        val config = level.toLevelConfig()
        // Level id 7 comes out as 10_007.
        assertEquals(10_007, config.id)
        assertEquals(setOf(Cell(0, 0)), config.blockedCells)
        assertEquals(setOf(Cell(0, 1)), config.doubleFrozenCells)
        assertEquals(setOf(Cell(4, 4)), config.oilBarrelCells)
        assertEquals(setOf(Cell(1, 1)), config.presetBoxes)
        assertEquals(mapOf(Cell(2, 2) to SpecialKind.BOMB), config.presetSpecials)
        // resetCameraOnBurn becomes row 0, and the oversized viewport comes out as null.
        assertEquals(0, config.resetViewportOnBurnAtRow)
        assertNull(config.viewportRows)
        val engine = GameEngine(config)
        // 25 cells minus the one BLOCK leaves 24 tiles.
        assertEquals(24, engine.tiles.size)
        // ICE_2 becomes a tile with iceLevel 2.
        assertEquals(2, engine.tiles.single { it.row == 0 && it.col == 1 }.iceLevel)
    }
}
