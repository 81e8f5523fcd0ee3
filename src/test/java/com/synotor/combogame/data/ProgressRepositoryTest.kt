/*
 * Checks ProgressRepository's per-level records and its unlock rule against the test application's
 * context.
 */
package com.synotor.combogame.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProgressRepositoryTest {
    private val repository = ProgressRepository(ApplicationProvider.getApplicationContext<Context>())

    @Test
    fun aWorseReplayKeepsTheBestResults() {
        // Each record keeps its own best: 3 stars and 9 moves left from the first result, and
        // score 5000 from the second.
        repository.recordResult(3, score = 4000, stars = 3, movesLeftAtWin = 9)
        repository.recordResult(3, score = 5000, stars = 1, movesLeftAtWin = 2)
        assertEquals(3, repository.starsFor(3))
        assertEquals(5000, repository.bestScoreFor(3))
        assertEquals(9, repository.bestMovesLeftFor(3))
    }

    @Test
    fun aLevelOpensOnceThePreviousOneHasAStar() {
        // Level 1 is open from the start. Any star on level 4, even with 0 moves left, opens level
        // 5 but not level 6.
        assertTrue(repository.isUnlocked(1))
        assertFalse(repository.isUnlocked(5))
        repository.recordResult(4, score = 100, stars = 1, movesLeftAtWin = 0)
        assertTrue(repository.isUnlocked(5))
        assertFalse(repository.isUnlocked(6))
    }
}
