/*
 * Stores player-made levels in a private SharedPreferences file: a comma-separated id list, a
 * next-id counter, and one encoded entry per level keyed by its id. create must run before a level
 * shows up in all(), because save only rewrites a level's entry and never adds its id to the list;
 * delete removes both the id and the entry.
 */
package com.synotor.combogame.data

import android.content.Context
import androidx.core.content.edit
import com.synotor.combogame.model.CustomLevel

class CustomLevelRepository(context: Context) {
    private val prefs = context.getSharedPreferences("combogame_custom_levels", Context.MODE_PRIVATE)

    /**
     * Parsed again from storage on every read; an empty or missing value splits into one blank
     * piece that toIntOrNull drops, giving an empty list.
     */
    private val ids: List<Int>
        get() = prefs.getString(KEY_IDS, "").orEmpty()
            .split(",")
            .mapNotNull { it.toIntOrNull() }

    /**
     * Keeps list order and skips ids whose entry yields no level.
     */
    fun all(): List<CustomLevel> = ids.mapNotNull(::get)

    fun get(id: Int): CustomLevel? = prefs.getString("level_$id", null)?.let(CustomLevelCodec::decode)

    fun create(name: String): CustomLevel {
        // The counter starts at 1 and only ever grows, so an id freed by delete is never handed
        // out again.
        val id = prefs.getInt(KEY_NEXT_ID, 1)
        val level = CustomLevel(id = id, name = cleanName(name, "Meu nível $id"))
        // The counter, the id list and the entry are written in one edit block, so they are
        // applied together.
        prefs.edit {
            putInt(KEY_NEXT_ID, id + 1)
            putString(KEY_IDS, (ids + id).joinToString(","))
            putString("level_$id", CustomLevelCodec.encode(level))
        }
        return level
    }

    fun save(level: CustomLevel) {
        prefs.edit {
            putString("level_${level.id}", CustomLevelCodec.encode(level))
        }
    }

    fun delete(id: Int) {
        prefs.edit {
            putString(KEY_IDS, ids.filter { it != id }.joinToString(","))
            remove("level_$id")
        }
    }

    companion object {
        private const val KEY_IDS = "ids"
        private const val KEY_NEXT_ID = "next_id"

        /**
         * Trims first, then keeps at most 24 characters; an all-space input such as "   " becomes
         * the fallback.
         */
        fun cleanName(raw: String, fallback: String): String =
            raw.trim().take(CustomLevel.MAX_NAME_LENGTH).ifBlank { fallback }
    }
}
