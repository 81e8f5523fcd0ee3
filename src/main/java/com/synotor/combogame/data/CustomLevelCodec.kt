/*
 * Converts a CustomLevel to and from text in Java properties form, so a level can be stored as a
 * string and read back. encode writes each scalar field as its own key and packs objectives and
 * cells into compact strings, using the private encodeCell and encodeObjective helpers. decode
 * reverses this with decodeCell and decodeObjective. It clamps sizes and counts into fixed ranges,
 * skips malformed entries one by one, and returns null as soon as a required key is missing or not
 * numeric.
 */
package com.synotor.combogame.data

import com.synotor.combogame.model.Cell
import com.synotor.combogame.model.CustomLevel
import com.synotor.combogame.model.EDITOR_MAX_MOVES
import com.synotor.combogame.model.EDITOR_MAX_SIZE
import com.synotor.combogame.model.EDITOR_MIN_SIZE
import com.synotor.combogame.model.EditorCell
import com.synotor.combogame.model.GravityDirection
import com.synotor.combogame.model.LevelDifficulty
import com.synotor.combogame.model.Objective
import com.synotor.combogame.model.Shape
import com.synotor.combogame.model.SpecialKind
import java.io.StringReader
import java.io.StringWriter
import java.util.Properties

/**
 * (De)serialização dos níveis customizados para texto plano, no formato de
 * propriedades chave=valor do Java. Na leitura, células padrão são descartadas.
 */
object CustomLevelCodec {

    /**
     * Written under the key "version" by encode, but decode never reads it back.
     */
    private const val FORMAT_VERSION = "1"

    /**
     * Objectives are joined with ';', and within each objective the fields are joined with ':'.
     * Cells are written as "row,col,flags" entries joined with ';'. Properties escapes its own
     * special characters, so a name containing '=' or ':' still reads back intact.
     */
    fun encode(level: CustomLevel): String {
        val props = Properties()
        props.setProperty("version", FORMAT_VERSION)
        props.setProperty("id", level.id.toString())
        props.setProperty("name", level.name)
        props.setProperty("rows", level.rows.toString())
        props.setProperty("cols", level.cols.toString())
        props.setProperty("moves", level.moves.toString())
        props.setProperty("difficulty", level.difficulty.name)
        props.setProperty("shapes", level.shapes.joinToString(",") { it.name })
        props.setProperty("colorBombPercent", level.colorBombPercent.toString())
        props.setProperty("fireBurnsOnContact", level.fireBurnsOnContact.toString())
        props.setProperty("resetCameraOnBurn", level.resetCameraOnBurn.toString())
        props.setProperty("viewportRows", level.viewportRows.toString())
        props.setProperty("viewportCols", level.viewportCols.toString())
        props.setProperty(
            "objectives",
            level.objectives.joinToString(";") { encodeObjective(it) }
        )
        // Cells are sorted by row and then by column, so the same level always encodes to the same
        // cell string whatever the map's iteration order.
        props.setProperty(
            "cells",
            level.cells.entries
                .sortedWith(compareBy({ it.key.row }, { it.key.col }))
                .joinToString(";") { (cell, e) -> "${cell.row},${cell.col},${encodeCell(e)}" }
        )
        // The text from store also contains a header comment line, which Properties.load ignores
        // when the text is read back.
        val out = StringWriter()
        props.store(out, null)
        return out.toString()
    }

    /**
     * Returns null when the text cannot be read at all. Field-level problems fall back to defaults
     * or clamped values where the code allows it.
     */
    fun decode(text: String): CustomLevel? {
        return try {
            val props = Properties()
            props.load(StringReader(text))
            // A missing key gives null here, and toInt then throws; a non-numeric value throws
            // NumberFormatException. The catch below turns both into a null result. Valid values
            // are forced into 3..16, so a stored 20 becomes 16.
            val rows = props.getProperty("rows").toInt().coerceIn(EDITOR_MIN_SIZE, EDITOR_MAX_SIZE)
            val cols = props.getProperty("cols").toInt().coerceIn(EDITOR_MIN_SIZE, EDITOR_MAX_SIZE)
            // Unknown or misspelled shape names are dropped silently; the set is checked for a
            // minimum size further down.
            val shapes = (props.getProperty("shapes") ?: "").split(",")
                .mapNotNull { name -> Shape.values().firstOrNull { it.name == name.trim() } }
                .toSet()
            val cells = LinkedHashMap<Cell, EditorCell>()
            (props.getProperty("cells") ?: "").split(";").forEach { entry ->
                if (entry.isBlank()) return@forEach
                // limit = 3 keeps everything after the second comma in the flag string, even if it
                // contains commas.
                val parts = entry.split(",", limit = 3)
                if (parts.size < 3) return@forEach
                val r = parts[0].toIntOrNull() ?: return@forEach
                val c = parts[1].toIntOrNull() ?: return@forEach
                // Checked against the clamped size, so cells beyond a clamped edge are discarded
                // rather than causing an error. For example, a cell at row 17 is dropped once rows
                // has been cut to 16.
                if (r !in 0 until rows || c !in 0 until cols) return@forEach
                cells[Cell(r, c)] = decodeCell(parts[2]).normalized()
            }
            // id and moves use toInt with no fallback, so either one being missing or invalid
            // sends the whole decode to null. moves is clamped to 1..99.
            CustomLevel(
                id = props.getProperty("id").toInt(),
                name = props.getProperty("name")?.takeIf { it.isNotBlank() } ?: "Meu nível",
                rows = rows,
                cols = cols,
                moves = props.getProperty("moves").toInt().coerceIn(1, EDITOR_MAX_MOVES),
                objectives = (props.getProperty("objectives") ?: "")
                    .split(";")
                    .mapNotNull { decodeObjective(it) },
                shapes = shapes.takeIf { it.size >= CustomLevel.MIN_SHAPES } ?: Shape.values().toSet(),
                difficulty = LevelDifficulty.entries
                    .firstOrNull { it.name == (props.getProperty("difficulty") ?: "").trim() }
                    ?: LevelDifficulty.NORMAL,
                colorBombPercent = (props.getProperty("colorBombPercent")?.toIntOrNull() ?: 0)
                    .coerceIn(0, 100),
                fireBurnsOnContact = props.getProperty("fireBurnsOnContact") == "true",
                resetCameraOnBurn = props.getProperty("resetCameraOnBurn") == "true",
                viewportRows = props.getProperty("viewportRows")?.toIntOrNull() ?: 0,
                viewportCols = props.getProperty("viewportCols")?.toIntOrNull() ?: 0,
                cells = cells.filterValues { !it.isDefault }
            )
        } catch (e: RuntimeException) {
            null
        }
    }

    /**
     * Compares the trimmed text to each constant's exact, case-sensitive name, and returns null
     * when nothing matches.
     */
    private inline fun <reified T : Enum<T>> enumOrNull(name: String): T? =
        enumValues<T>().firstOrNull { it.name == name.trim() }

    /**
     * Only non-default attributes are written, each as a bare flag or a key=value token joined by
     * '|'. A cell with no attributes encodes to an empty string, which decodes back to a plain
     * EditorCell.
     */
    private fun encodeCell(e: EditorCell): String {
        val parts = mutableListOf<String>()
        if (e.blocked) parts += "B"
        if (e.shape != null) parts += "s=${e.shape.name}"
        if (e.special != SpecialKind.NONE) parts += "p=${e.special.name}"
        if (e.box) parts += "x"
        if (e.goal) parts += "t"
        if (e.ice > 0) parts += "i=${e.ice}"
        if (e.jelly > 0) parts += "j=${e.jelly}"
        if (e.grape) parts += "g"
        if (e.fire) parts += "f"
        if (e.barrel) parts += "o"
        if (e.gravity != null) parts += "d=${e.gravity.name}"
        return parts.joinToString("|")
    }

    /**
     * Tokens are applied in order to a copy, so a repeated key such as "i=1|i=3" keeps its last
     * value, 3.
     */
    private fun decodeCell(text: String): EditorCell {
        var e = EditorCell()
        for (token in text.split("|")) {
            val key = token.substringBefore("=")
            // A token with no '=' yields an empty value, so flag tokens like "B" work. A valued
            // key written without a number, such as "i", falls back to 0.
            val value = token.substringAfter("=", "")
            e = when (key) {
                "B" -> e.copy(blocked = true)
                "s" -> e.copy(shape = enumOrNull<Shape>(value))
                "p" -> e.copy(special = enumOrNull<SpecialKind>(value) ?: SpecialKind.NONE)
                "x" -> e.copy(box = true)
                "t" -> e.copy(goal = true)
                "i" -> e.copy(ice = value.toIntOrNull() ?: 0)
                "j" -> e.copy(jelly = value.toIntOrNull() ?: 0)
                "g" -> e.copy(grape = true)
                "f" -> e.copy(fire = true)
                "o" -> e.copy(barrel = true)
                "d" -> e.copy(gravity = enumOrNull<GravityDirection>(value))
                else -> e // desconhecido: ignora
            }
        }
        return e
    }

    /**
     * Produces "Kind:target" strings. Objectives that carry extra data insert it before the
     * target, as in "PopJelliesAtLevel:2:10" or "CollectAnyShape:A+B:5".
     */
    private fun encodeObjective(o: Objective): String = when (o) {
        is Objective.ReachScore -> "ReachScore:${o.target}"
        is Objective.CollectShape -> "CollectShape:${o.shape.name}:${o.target}"
        is Objective.OpenBoxes -> "OpenBoxes:${o.target}"
        is Objective.ActivateColorBombs -> "ActivateColorBombs:${o.target}"
        is Objective.BreakIce -> "BreakIce:${o.target}"
        is Objective.PopJellies -> "PopJellies:${o.target}"
        is Objective.PopJelliesAtLevel -> "PopJelliesAtLevel:${o.level}:${o.target}"
        is Objective.CollectGrapes -> "CollectGrapes:${o.target}"
        is Objective.CollectAnyShape ->
            "CollectAnyShape:${o.shapes.joinToString("+") { it.name }}:${o.target}"
        is Objective.ExtinguishFire -> "ExtinguishFire:${o.target}"
        is Objective.ActivateStriped -> "ActivateStriped:${o.target}"
    }

    private fun decodeObjective(text: String): Objective? {
        if (text.isBlank()) return null
        // Any target that is not a positive integer rejects the objective; "ReachScore:0" and
        // "ReachScore:x" both give null.
        val parts = text.split(":")
        // O alvo é o último segmento em todos os tipos.
        val target = parts.last().toIntOrNull()?.takeIf { it > 0 } ?: return null
        return when (parts[0]) {
            "ReachScore" -> Objective.ReachScore(target)
            "OpenBoxes" -> Objective.OpenBoxes(target)
            "ActivateColorBombs" -> Objective.ActivateColorBombs(target)
            "BreakIce" -> Objective.BreakIce(target)
            "PopJellies" -> Objective.PopJellies(target)
            "CollectGrapes" -> Objective.CollectGrapes(target)
            "ExtinguishFire" -> Objective.ExtinguishFire(target)
            "ActivateStriped" -> Objective.ActivateStriped(target)
            "PopJelliesAtLevel" -> {
                // The level segment must be a number from 1 to 5; "PopJelliesAtLevel:7:10" is
                // rejected.
                val level = parts.getOrElse(1) { "" }.toIntOrNull()?.takeIf { it in 1..5 }
                    ?: return null
                Objective.PopJelliesAtLevel(level, target)
            }
            "CollectShape" -> {
                val shape = enumOrNull<Shape>(parts.getOrElse(1) { "" }) ?: return null
                Objective.CollectShape(shape, target)
            }
            "CollectAnyShape" -> {
                // An empty middle segment, as in "CollectAnyShape::5", leaves no valid names, and
                // the objective is then dropped.
                val shapes = parts.getOrElse(1) { "" }.split("+")
                    .mapNotNull { name -> enumOrNull<Shape>(name) }
                    .toSet()
                if (shapes.isEmpty()) null else Objective.CollectAnyShape(shapes, target)
            }
            else -> null
        }
    }
}
