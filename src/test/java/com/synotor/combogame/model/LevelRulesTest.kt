/*
 * Checks LevelConfig's scoring helpers on one 8x8 level with 20 moves. starsFor is driven by the
 * moves left, rating feeds medalFor, and objectiveDescriptions renders text in objective order.
 */
package com.synotor.combogame.model

import org.junit.Assert.assertEquals
import org.junit.Test

/** The scoring rules behind the result dialog and the level select. */
class LevelRulesTest {
    private val level = LevelConfig(id = 1, name = "Nível 1", rows = 8, cols = 8, moves = 20, objectives = emptyList())

    @Test
    fun starsFollowTheShareOfMovesLeft() {
        // 10 of 20 moves (half) still earns 3 stars, 9 drops to 2, 5 (a quarter) keeps 2 and 4
        // falls to 1.
        assertEquals(3, level.starsFor(10))
        assertEquals(2, level.starsFor(9))
        assertEquals(2, level.starsFor(5))
        assertEquals(1, level.starsFor(4))
    }

    @Test
    fun theMenuRatingPicksAMedal() {
        // With no score and no moves left, the rating reaches only this lowest medal.
        assertEquals("\u274c", medalFor(level.rating(bestScore = 0, bestMovesLeft = 0)))
        // Half the moves left and 5000 points: 2.5 + 1.25 = 3.75, silver.
        assertEquals(3.75f, level.rating(bestScore = 5000, bestMovesLeft = 10), 0.001f)
        assertEquals("\ud83e\udd48", medalFor(3.75f))
        // All 20 moves left plus 9000 points reach the top medal.
        assertEquals("\ud83c\udfc6", medalFor(level.rating(bestScore = 9000, bestMovesLeft = 20)))
    }

    @Test
    fun objectivesAreDescribedInOrder() {
        val described = level.copy(
            objectives = listOf(Objective.ReachScore(2500), Objective.PopJelliesAtLevel(2, 4)),
        ).objectiveDescriptions()
        assertEquals(listOf("Alcançar 2500 pontos", "Estourar 4 gelatinas Nível II"), described)
    }
}
