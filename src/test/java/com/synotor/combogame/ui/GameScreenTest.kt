/*
 * Plays a fixed 4x4 board on GameScreen with a real ProgressRepository. play() sets the content
 * and makes the one swipe, and the tests then read the end dialog and check stars, coins, unlocks
 * and the next-level callback. The two tests differ only in moves and score target, which decide
 * win versus loss. Both coin figures work out from a balance of 500 before play.
 */
package com.synotor.combogame.ui

import android.content.Context
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.synotor.combogame.data.ProgressRepository
import com.synotor.combogame.engine.board
import com.synotor.combogame.model.LevelConfig
import com.synotor.combogame.model.Objective
import com.synotor.combogame.swipeCell
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** How a level ends on the play screen, with the progress repository that the app gives it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class GameScreenTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * Built on the application context and shared by GameScreen and the assertions, so both see
     * the same saved progress.
     */
    private val repository = ProgressRepository(ApplicationProvider.getApplicationContext<Context>())

    /** Level 2's place, on a fixed board where swapping (1,0) with (1,1) lines up column 0. */
    private fun level(moves: Int, score: Int) = LevelConfig(
        id = 2, name = "Nível 2", rows = 4, cols = 4, moves = moves,
        objectives = listOf(Objective.ReachScore(score)),
        presetShapes = board("BTSC", "TBCS", "BSTC", "SCBT"),
    )

    /**
     * Holds the id that the result dialog passes to onNextLevel.
     */
    private var nextLevel = 0

    private fun play(level: LevelConfig) {
        rule.setContent {
            GameScreen(
                level = level,
                progressRepository = repository,
                coins = repository.coins,
                onEarnCoins = repository::addCoins,
                onSpendCoins = repository::spendCoins,
                onExitToMenu = {},
                onNextLevel = { nextLevel = it },
            )
        }
        // Swipes (1,0) onto (1,1) on the 4x4 board, the swap that lines up column 0, spending one
        // move.
        rule.swipeCell(4, 4, 1, 0, 1, 1)
    }

    @Test
    fun aWinRecordsStarsAndPaysTheMovesLeft() {
        // Two moves with one used leaves 1 move, and the match clears the 1-point target.
        play(level(moves = 2, score = 1))
        rule.onNodeWithText("Nível Concluído!").assertIsDisplayed()
        rule.onNodeWithText("🪙 +1 moedas (jogadas restantes)").assertIsDisplayed()
        assertEquals(3, repository.starsFor(2))
        assertTrue(repository.bestScoreFor(2) > 0)
        // 500 + 1 coin for the one move left = 501.
        assertEquals(501, repository.coins)
        // Winning level 2 unlocks level 3, which is also the id that the next-level button passes
        // on.
        assertTrue(repository.isUnlocked(3))
        rule.onNodeWithText("Próximo Nível").performClick()
        assertEquals(3, nextLevel)
    }

    @Test
    fun aLossOffersARetryAndSellsEightMoreMoves() {
        // The target cannot be met with one move, so the single swipe ends in a loss.
        play(level(moves = 1, score = 1_000_000))
        // Retry restarts the level with its 1 move shown, and the next swipe loses again.
        rule.onNodeWithText("Tentar Novamente").performClick()
        rule.onNodeWithText("1").assertIsDisplayed()
        rule.swipeCell(4, 4, 1, 0, 1, 1)
        rule.onNodeWithText("Fim de Jogo").assertIsDisplayed()
        // Eight more moves cost 120 coins (500 → 380). The loss dialog closes and the counter
        // shows 8, while no stars are recorded for the level.
        rule.onNodeWithText("+8 movimentos (🪙 120)").performClick()
        rule.onNodeWithText("8").assertIsDisplayed()
        assertTrue(rule.onAllNodesWithText("Fim de Jogo").fetchSemanticsNodes().isEmpty())
        assertEquals(380, repository.coins)
        assertEquals(0, repository.starsFor(2))
    }
}
