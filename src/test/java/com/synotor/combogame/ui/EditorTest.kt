/*
 * Drives the editor parts without any navigation. EditorSession's strokes, undo and redo, symmetry
 * and eyedropper run as plain objects, and EditorListScreen and EditorOfferDialog run under a
 * Compose rule with coins held in mutable state. The sequence matcher returned by allLevelsCode is
 * also fed step by step. The session's save callback appends to saved, so its size counts the
 * saves.
 */
package com.synotor.combogame.ui

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.synotor.combogame.data.CustomLevelRepository
import com.synotor.combogame.model.CustomLevel
import com.synotor.combogame.model.EditorCell
import com.synotor.combogame.model.EditorTool
import com.synotor.combogame.model.GravityDirection
import com.synotor.combogame.model.Shape
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The editor's pieces as a caller hosts them; no screen of the game routes to them. */
@RunWith(RobolectricTestRunner::class)
class EditorTest {
    /**
     * Only the list and offer tests set content; the session and code tests never touch the rule.
     */
    @get:Rule
    val rule = createComposeRule()

    /**
     * Gets one entry for each call of the session's save callback.
     */
    private val saved = ArrayList<CustomLevel>()
    /**
     * Each call starts a fresh 4x4 empty level whose saves land in saved.
     */
    private fun session() = EditorSession(CustomLevel(id = 1, name = "Meu nível 1", rows = 4, cols = 4)) { saved += it }

    @Test
    fun aStrokeIsOneUndoStep() {
        val session = session()
        session.tool = EditorTool.SQUARE
        // beginStroke and endStroke bracket the stroke, so both paintCell calls form a single
        // history entry.
        session.beginStroke()
        session.paintCell(0, 0)
        session.paintCell(0, 1)
        session.endStroke()
        assertEquals(2, session.level.cells.size)
        // Two cells were painted, yet the stroke led to only one save.
        assertEquals(1, saved.size)
        // One undo reverts both cells of the stroke.
        session.undo()
        assertTrue(session.level.cells.isEmpty())
        assertTrue(session.canRedo)
        session.redo()
        assertEquals(EditorCell(shape = Shape.SQUARE), session.level.cellAt(0, 1))
    }

    @Test
    fun symmetryMirrorsFlowsAndTheEyedropperTakesOneCell() {
        val session = session()
        // With both axes on, painting (0,0) on the 4x4 grid also paints (0,3), (3,0) and (3,3).
        session.symmetryHorizontal = true
        session.symmetryVertical = true
        session.tool = EditorTool.FLOW_LEFT
        session.beginStroke()
        session.paintCell(0, 0)
        session.endStroke()
        // The vertical copy at (3,0) keeps LEFT, while the copies in column 3 are flipped to
        // RIGHT.
        assertEquals(GravityDirection.LEFT, session.level.cellAt(3, 0).gravity)
        assertEquals(GravityDirection.RIGHT, session.level.cellAt(0, 3).gravity)
        assertEquals(GravityDirection.RIGHT, session.level.cellAt(3, 3).gravity)

        // edit applies a transform directly, outside any stroke.
        session.edit { it.paint(2, 2, EditorTool.BOMB) }
        session.tool = EditorTool.EYEDROPPER
        session.beginStroke()
        // The bomb is picked from (2,2). The flow at (0,3), touched later in the same stroke, does
        // not replace it, and the tool ends as BOMB.
        session.paintCell(2, 2)
        session.paintCell(0, 3)
        session.endStroke()
        assertEquals(EditorTool.BOMB, session.tool)
    }

    @Test
    fun theListChargesForANewLevelAndDeletesOnConfirm() {
        val repository = CustomLevelRepository(ApplicationProvider.getApplicationContext<Context>())
        // Coins live in Compose state, so the screen recomposes after a deduction and the create
        // button's enabled state follows it.
        var coins by mutableIntStateOf(15)
        var edited = 0
        rule.setContent {
            EditorListScreen(
                repository = repository,
                coins = coins,
                onSpendCoins = { cost -> (cost <= coins).also { if (it) coins -= cost } },
                onEdit = { edited = it },
                onBack = {},
            )
        }
        rule.onNodeWithText("Criar um").performClick()
        // Creating costs 10, taking coins from 15 to 5. The new level gets id 1 and shows in the
        // list under its name.
        rule.onNodeWithText("Criar (10 moedas)").performClick()
        assertEquals(5, coins)
        assertEquals(1, edited)
        rule.onNodeWithText("Meu nível 1").assertExists()
        rule.onNodeWithText("Criar um").performClick()
        // With 5 coins left, the 10-coin create button is disabled.
        rule.onNodeWithText("Criar (10 moedas)").assertIsNotEnabled()
        rule.onNodeWithText("Cancelar").performClick()
        // The icon found by content description opens the confirmation, and the repository is
        // emptied only after the dialog's text button is pressed.
        rule.onNodeWithContentDescription("Excluir").performClick()
        rule.onNodeWithText("Excluir").performClick()
        assertTrue(repository.all().isEmpty())
        rule.onNodeWithText("Você ainda não criou nenhum nível.", substring = true).assertExists()
    }

    @Test
    fun theEditorOfferNeedsAThousandCoins() {
        // 999 is one coin short; raising the state to 1000 enables the buy button without setting
        // content again.
        var coins by mutableIntStateOf(999)
        var bought = false
        rule.setContent { EditorOfferDialog(coins = coins, onBuy = { bought = true }, onDismiss = {}) }
        rule.onNodeWithText("Comprar").assertIsNotEnabled()
        coins = 1000
        rule.onNodeWithText("Comprar").assertIsEnabled().performClick()
        assertTrue(bought)
    }

    @Test
    fun aSecretCodeFiresOnlyOnItsWholeSequence() {
        val code = allLevelsCode()
        // Thirteen steps in total: one title hold, seven coin taps, one subtitle hold, three title
        // taps and a last-level tap.
        val steps = listOf(SecretTarget.TITLE_HOLD) + List(7) { SecretTarget.COINS_TAP } +
            SecretTarget.SUBTITLE_HOLD + List(3) { SecretTarget.TITLE_TAP } + SecretTarget.LAST_LEVEL_TAP
        // A wrong last step starts over instead of firing.
        assertFalse((steps.dropLast(1) + SecretTarget.TITLE_TAP).any { code.feed(it) })
        // A step that breaks the match but is the code's first step starts it again.
        code.feed(SecretTarget.TITLE_HOLD)
        // At this point two steps have matched. The leading TITLE_HOLD of steps breaks that match
        // and restarts it at step one, so only the 13th feed returns true.
        code.feed(SecretTarget.COINS_TAP)
        assertEquals(List(12) { false } + true, steps.map { code.feed(it) })
    }
}
