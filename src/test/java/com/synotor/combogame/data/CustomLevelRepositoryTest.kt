/*
 * Checks that custom levels survive a new repository instance and that decoding repairs or drops
 * bad data. The save test covers name trimming, default names, id numbering after a delete, and a
 * full round trip of edited fields and painted cells. The decode test feeds hand-written text and
 * checks what is clamped and what is discarded.
 */
package com.synotor.combogame.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.synotor.combogame.model.EditorTool
import com.synotor.combogame.model.LevelDifficulty
import com.synotor.combogame.model.Objective
import com.synotor.combogame.model.Shape
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Custom levels kept across runs: CustomLevelRepository over CustomLevelCodec. */
@RunWith(RobolectricTestRunner::class)
class CustomLevelRepositoryTest {
    /**
     * Both repositories in the save test are built on this context, so the second one reads what
     * the first wrote.
     */
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val repository = CustomLevelRepository(context)

    @Test
    fun aSavedLevelReadsBackWhole() {
        // Surrounding spaces are trimmed, and a blank name falls back to "Meu nível" plus the new
        // id, here 2.
        val first = repository.create("  Torre  ")
        val second = repository.create("   ")
        assertEquals("Torre", first.name)
        assertEquals("Meu nível 2", second.name)
        val edited = first.copy(
            moves = 25,
            difficulty = LevelDifficulty.HARD,
            colorBombPercent = 15,
            objectives = listOf(
                Objective.PopJelliesAtLevel(3, 4),
                Objective.CollectAnyShape(setOf(Shape.BALL, Shape.CROSS), 9),
            ),
        ).paint(0, 0, EditorTool.JELLY_3).paint(0, 1, EditorTool.FLOW_UP).paint(2, 2, EditorTool.STRIPED_V)
        repository.save(edited)
        // A fresh repository reads back an equal level, so every edited field and painted cell was
        // stored.
        assertEquals(edited, CustomLevelRepository(context).get(first.id))
        repository.delete(first.id)
        assertEquals(listOf(second), repository.all())
        // Ids are not reused: after level 1 is deleted, the next level gets 3.
        assertEquals(3, repository.create("Outro").id)
    }

    @Test
    fun decodingSkipsWhatItCannotRead() {
        // Text with no id line decodes to null.
        assertNull(CustomLevelCodec.decode("rows=8\ncols=8\nname=x"))
        // Rows 40 clamp to 16, cols 2 rise to 3, and moves 500 fall to 99. ReachScore:0 and the
        // unknown Nope are dropped, leaving BreakIce(3).
        val level = CustomLevelCodec.decode(
            "id=4\nrows=40\ncols=2\nmoves=500\n" +
                "objectives=ReachScore:0;BreakIce:3;Nope:1\ncells=1,1,i=2|j=4;99,0,x;0,1,"
        )!!
        assertEquals(16 to 3, level.rows to level.cols)
        assertEquals(99, level.moves)
        assertEquals(listOf(Objective.BreakIce(3)), level.objectives)
        // Ice and jelly can't share a cell, so the jelly goes; empty and off-board cells are dropped.
        assertEquals(2, level.cellAt(1, 1).ice)
        assertEquals(0, level.cellAt(1, 1).jelly)
        // Only (1,1) is kept: 99,0 is off the board and 0,1 has nothing set.
        assertEquals(1, level.cells.size)
    }
}
