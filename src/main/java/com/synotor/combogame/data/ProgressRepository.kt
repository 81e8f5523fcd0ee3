/*
 * Stores per-level stars, best score, best moves left, coins and tutorial flags in one private
 * SharedPreferences file, with the level id built into each key. Unlocking is derived rather than
 * stored: a level opens once the level before it has at least one star. The coin balance is seeded
 * with a starting amount the first time it is read. All writes go through apply.
 */
package com.synotor.combogame.data

import android.content.Context
import android.content.SharedPreferences

class ProgressRepository(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("combogame_progress", Context.MODE_PRIVATE)

    fun isUnlocked(levelId: Int): Boolean {
        // Ids of zero or below also count as unlocked.
        if (levelId <= 1) return true
        // For example, level 3 opens once stars_2 is 1 or more, and a level with no record reads
        // as 0 stars.
        return starsFor(levelId - 1) > 0
    }

    fun starsFor(levelId: Int): Int = prefs.getInt("stars_$levelId", 0)

    fun bestScoreFor(levelId: Int): Int = prefs.getInt("best_$levelId", 0)

    fun bestMovesLeftFor(levelId: Int): Int = prefs.getInt("moves_left_$levelId", 0)

    /**
     * Records a result for [levelId]. Stars, score and moves left are each
     * kept as their own best value, so a worse replay never overwrites a
     * better one.
     */
    fun recordResult(levelId: Int, score: Int, stars: Int, movesLeftAtWin: Int) {
        val editor = prefs.edit()
        if (stars > starsFor(levelId)) {
            editor.putInt("stars_$levelId", stars)
        }
        if (score > bestScoreFor(levelId)) {
            editor.putInt("best_$levelId", score)
        }
        if (movesLeftAtWin > bestMovesLeftFor(levelId)) {
            editor.putInt("moves_left_$levelId", movesLeftAtWin)
        }
        editor.apply()
    }

    val coins: Int
        get() {
            // The first read stores 500, so later reads and addCoins start from that balance.
            if (!prefs.contains(KEY_COINS)) {
                prefs.edit().putInt(KEY_COINS, STARTING_COINS).apply()
                return STARTING_COINS
            }
            return prefs.getInt(KEY_COINS, STARTING_COINS)
        }

    fun addCoins(amount: Int) {
        prefs.edit().putInt(KEY_COINS, coins + amount).apply()
    }

    fun spendCoins(amount: Int): Boolean {
        val current = coins
        // Nothing is written when the balance is too low: with 500 coins, spending 600 returns
        // false, while spending 300 leaves 200.
        if (current < amount) return false
        prefs.edit().putInt(KEY_COINS, current - amount).apply()
        return true
    }

    /** Tutorial pages seen, keyed by level id and persisted in the preferences. */
    fun hasSeenTutorial(levelId: Int): Boolean = prefs.getBoolean("tutorial_seen_$levelId", false)

    fun markTutorialSeen(levelId: Int) {
        prefs.edit().putBoolean("tutorial_seen_$levelId", true).apply()
    }

    companion object {
        private const val KEY_COINS = "coins"
        private const val STARTING_COINS = 500
    }
}
