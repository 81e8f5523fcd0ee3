/*
 * Hosts the app's two screens and switches between them with a fade-and-scale transition keyed on
 * a Screen state value. One progress repository, built from the application context, is shared by
 * both screens. The coin count passed to them is a Compose state copy that is refreshed from the
 * repository after each successful spend or award. Starting a level moves to Playing with the
 * chosen boosters. The game screen can return to the menu or advance to another level with a fresh
 * Boosters().
 */
package com.synotor.combogame.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.synotor.combogame.data.ProgressRepository
import com.synotor.combogame.model.Boosters
import com.synotor.combogame.model.LEVELS

/**
 * Shared by all four enter and exit animations so the fades and scales finish together.
 */
private const val SCREEN_TRANSITION_MS = 380
private val SCREEN_TRANSITION_EASING = FastOutSlowInEasing

@Composable
fun ComboGameApp() {
    val context = LocalContext.current
    // remember keeps a single repository instance across recompositions instead of building a new
    // one each time.
    val progressRepository = remember { ProgressRepository(context.applicationContext) }
    var screen by remember { mutableStateOf<Screen>(Screen.LevelSelect) }
    // Read from the repository once; after that only the spend and earn callbacks below update it.
    var coins by remember { mutableStateOf(progressRepository.coins) }

    // Stable lambda — doesn't change when coins changes
    val onSpendCoins: (Int) -> Boolean = remember(progressRepository) {
        { amount ->
            progressRepository.spendCoins(amount).also { spent ->
                if (spent) coins = progressRepository.coins
            }
        }
    }

    // The incoming screen fades in while growing from 90%, and the outgoing one fades out while
    // growing to 115%. Because Playing is a data class, moving to a Playing with a different level
    // id still animates.
    AnimatedContent(
        targetState = screen,
        transitionSpec = {
            val spec = tween<Float>(SCREEN_TRANSITION_MS, easing = SCREEN_TRANSITION_EASING)
            fadeIn(animationSpec = spec, initialAlpha = 0f) +
                scaleIn(animationSpec = spec, initialScale = 0.9f) togetherWith
                fadeOut(animationSpec = spec, targetAlpha = 0f) +
                scaleOut(animationSpec = spec, targetScale = 1.15f)
        },
        label = "screen_transition",
    ) { current ->
        when (current) {
            is Screen.LevelSelect -> {
                val onStart = remember {
                    { levelId: Int, boosters: Boosters -> screen = Screen.Playing(levelId, boosters) }
                }
                LevelSelectScreen(
                    repository = progressRepository,
                    coins = coins,
                    onSpendCoins = onSpendCoins,
                    onStartLevel = onStart,
                )
            }

            is Screen.Playing -> {
                // first throws if no entry in LEVELS has the requested id.
                val level = LEVELS.first { it.id == current.levelId }
                val boosters = current.boosters
                val onCoinsEarned = remember(progressRepository) {
                    { amount: Int ->
                        progressRepository.addCoins(amount)
                        // Re-reads the stored total instead of adding amount locally, so the shown
                        // count matches the repository.
                        coins = progressRepository.coins
                    }
                }
                val onBack = remember { { screen = Screen.LevelSelect } }
                // The next level always starts with default boosters; the current ones are not
                // carried over.
                val onNextLevel = remember { { nextId: Int -> screen = Screen.Playing(nextId, Boosters()) } }
                GameScreen(
                    level = level,
                    boosters = boosters,
                    progressRepository = progressRepository,
                    coins = coins,
                    onEarnCoins = onCoinsEarned,
                    onSpendCoins = onSpendCoins,
                    onExitToMenu = onBack,
                    onNextLevel = onNextLevel,
                )
            }
        }
    }
}
