/*
 * Launches the real MainActivity under Robolectric on a fixed phone-sized screen, then finds
 * widgets by their displayed text and clicks them. The helpers build on each other: openLevel1
 * brings up level 1's start dialog, and playLevel1 also taps Jogar and then dismisses the level
 * tutorial. The tests expect the first-run state: 500 coins and only level 1 open.
 */
package com.synotor.combogame

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.synotor.combogame.data.ProgressRepository
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The game as the launcher starts it: MainActivity, its level select, and level 1. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppTest {
    /**
     * This rule starts MainActivity and serves every node lookup and click.
     */
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Built on the same application context the app uses, so it reads coins the UI spent and can
     * spend coins the UI will then show.
     */
    private val repository = ProgressRepository(ApplicationProvider.getApplicationContext<Context>())

    private fun openLevel1() {
        rule.onNodeWithText("Nível 1").performClick()
        // Objectives are shown as "• …" lines, so substring matching is needed to confirm the
        // dialog opened.
        rule.onNodeWithText("Alcançar 2500 pontos", substring = true).assertIsDisplayed()
    }

    private fun playLevel1() {
        openLevel1()
        rule.onNodeWithText("Jogar").performClick()
        // "OK" closes the tutorial that shows on the first start of level 1.
        rule.onNodeWithText("OK").performClick()
    }

    /**
     * Unlike an assertion, this returns false when nothing matches instead of failing. Matching is
     * on the whole text.
     */
    private fun hasText(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** The start command runs this one: it saves the first screen to target/level-select.png. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun startsOnTheLevelSelect() {
        rule.onNodeWithText("ComboGame").assertIsDisplayed()
        rule.onNodeWithText("🪙 500").assertIsDisplayed()
        // A relative path, resolved against the directory the tests run in.
        val shot = File("target/level-select.png")
        shot.outputStream().use {
            rule.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        assertTrue(shot.length() > 0)
    }

    @Test
    fun onlyLevel1IsOpenAtFirst() {
        // Level 2 is locked, so the tap is ignored and no start dialog appears.
        rule.onNodeWithText("Nível 2").performClick()
        assertTrue(!hasText("Jogar"))
        openLevel1()
        rule.onNodeWithText("Jogar").assertIsDisplayed()
        rule.onNodeWithText("Cancelar").performClick()
        // The "?" button opens the general tutorial, titled Como Jogar.
        rule.onNodeWithText("?").performClick()
        rule.onNodeWithText("Como Jogar").assertIsDisplayed()
    }

    @Test
    fun boostersArePaidBeforeTheLevelStarts() {
        openLevel1()
        // Checking this booster makes the start button read "Jogar (🪙 20)".
        rule.onNodeWithText("Pontos em dobro").performClick()
        rule.onNodeWithText("Jogar (🪙 20)").performClick()
        rule.onNodeWithText("Movimentos").assertIsDisplayed()
        // 500 - 20 = 480, so the booster was paid before the level screen appeared.
        assertEquals(480, repository.coins)

        rule.onNodeWithText("OK").performClick()
        rule.onNodeWithText("← Menu").performClick()
        // 480 - 470 leaves 10 coins. The reopened dialog starts with no boosters checked.
        repository.spendCoins(470)
        openLevel1()
        rule.onNodeWithText("3 bolas brancas").performClick()
        // The cost is 50 and the balance is 10, so the payment is refused. The dialog stays open
        // with its warning, and the balance is unchanged.
        rule.onNodeWithText("Jogar (🪙 50)").performClick()
        rule.onNodeWithText("Moedas insuficientes.").assertIsDisplayed()
        assertTrue(!hasText("Movimentos"))
        assertEquals(10, repository.coins)
    }

    @Test
    fun swipesSwapTilesAndOnlyMatchesSpendMoves() {
        playLevel1()
        var undone = false
        var spent = false
        var moves = 30
        // The board is random: swipe right and down over it until one swap matched (a move is
        // spent and it scores) and one did not (it was undone at no cost).
        loop@ for (row in 0 until 8) for (col in 0 until 8) for ((toRow, toCol) in listOf(row to col + 1, row + 1 to col)) {
            // Pairs that fall off the last row or column are skipped.
            if (toRow > 7 || toCol > 7) continue
            rule.swipeCell(8, 8, row, col, toRow, toCol)
            // The move counter starts at 30. Seeing one less means the swap matched and spent a
            // move.
            if (hasText("${moves - 1}")) {
                moves--
                spent = true
                // The score text starts as "0". If no node still reads exactly "0", the score has
                // changed.
                assertTrue(!hasText("0")) // the score left 0
            } else if (hasText("$moves")) {
                // An unchanged count means the swap was undone.
                undone = true
            }
            if (spent && undone) break@loop
        }
        assertTrue(spent && undone)
    }

    @Test
    fun theLevelTutorialShowsOnce() {
        // On the first start, the welcome tutorial appears over the level.
        openLevel1()
        rule.onNodeWithText("Jogar").performClick()
        rule.onNodeWithText("Bem-vindo ao ComboGame!").assertIsDisplayed()
        rule.onNodeWithText("OK").performClick()
        rule.onNodeWithText("← Menu").performClick()
        // On the second start, the play screen appears at once with no tutorial, so the tutorial's
        // shown state was saved.
        openLevel1()
        rule.onNodeWithText("Jogar").performClick()
        rule.onNodeWithText("Movimentos").assertIsDisplayed()
        assertTrue(!hasText("Bem-vindo ao ComboGame!"))
    }
}
