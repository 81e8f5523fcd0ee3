/*
 * Holds the rules for the level editor's tools. toolFor reads a cell and returns the tool that
 * would show its most prominent feature, and applyTool returns a new cell with a tool applied and
 * passed through EditorCell.normalized. The flip helpers swap flow directions when a layout is
 * mirrored, leaving every other direction or tool as it is.
 */
package com.synotor.combogame.model

const val CUSTOM_LEVEL_ID_BASE = 10_000
const val NEW_CUSTOM_LEVEL_PRICE = 10
const val EDITOR_PRICE = 1_000

const val EDITOR_MIN_SIZE = 3
const val EDITOR_MAX_SIZE = 16
const val EDITOR_MAX_MOVES = 99

/**
 * Placing a tile clears box, fire and barrel, which normalized would otherwise let win and wipe
 * the new shape.
 */
private fun EditorCell.withShape(s: Shape): EditorCell =
    copy(shape = s, box = false, fire = false, barrel = false)

private fun EditorCell.withSpecial(k: SpecialKind): EditorCell =
    copy(special = k, box = false, fire = false, barrel = false)

/**
 * Branches are checked in order and the first match wins, so a cell with both jelly and a shape
 * reports the jelly tool, and a goal or flow only shows on an otherwise plain cell.
 */
fun toolFor(cell: EditorCell): EditorTool? = when {
    cell.blocked -> EditorTool.BLOCK
    cell.box -> EditorTool.BOX
    cell.fire -> EditorTool.FIRE
    cell.barrel -> EditorTool.BARREL
    // Builds the enum name from the count, so valueOf needs ice in 1..4 and jelly in 1..5, the
    // ranges normalized clamps to; a count such as 7 would throw IllegalArgumentException.
    cell.ice > 0 -> EditorTool.valueOf("ICE_${cell.ice}")
    cell.grape -> EditorTool.GRAPE
    cell.jelly > 0 -> EditorTool.valueOf("JELLY_${cell.jelly}")
    cell.special == SpecialKind.COLOR_BOMB -> EditorTool.COLOR_BOMB
    cell.special == SpecialKind.BOMB -> EditorTool.BOMB
    cell.special == SpecialKind.STRIPED_HORIZONTAL -> EditorTool.STRIPED_H
    cell.special == SpecialKind.STRIPED_VERTICAL -> EditorTool.STRIPED_V
    cell.shape == Shape.BALL -> EditorTool.BALL
    cell.shape == Shape.TRIANGLE -> EditorTool.TRIANGLE
    cell.shape == Shape.SQUARE -> EditorTool.SQUARE
    cell.shape == Shape.CROSS -> EditorTool.CROSS
    cell.goal -> EditorTool.GOAL
    cell.gravity == GravityDirection.DOWN -> EditorTool.FLOW_DOWN
    cell.gravity == GravityDirection.UP -> EditorTool.FLOW_UP
    cell.gravity == GravityDirection.LEFT -> EditorTool.FLOW_LEFT
    cell.gravity == GravityDirection.RIGHT -> EditorTool.FLOW_RIGHT
    else -> null
}

fun applyTool(cell: EditorCell, tool: EditorTool): EditorCell {
    // ERASER and BLOCK are checked before the blocked guard so they also work on blocked cells;
    // every other tool leaves a blocked cell unchanged.
    if (tool == EditorTool.ERASER) return EditorCell()
    if (tool == EditorTool.BLOCK) return EditorCell(blocked = true)
    if (cell.blocked) return cell
    return when (tool) {
        EditorTool.ERASER -> EditorCell()
        EditorTool.BLOCK -> EditorCell(blocked = true)
        // Returns the cell unchanged.
        EditorTool.EYEDROPPER -> cell
        EditorTool.CLEAR_TILE -> cell.copy(shape = null, special = SpecialKind.NONE, box = false)
        EditorTool.CLEAR_COVER -> cell.copy(ice = 0, jelly = 0, grape = false)
        EditorTool.BALL -> cell.withShape(Shape.BALL)
        EditorTool.TRIANGLE -> cell.withShape(Shape.TRIANGLE)
        EditorTool.SQUARE -> cell.withShape(Shape.SQUARE)
        EditorTool.CROSS -> cell.withShape(Shape.CROSS)
        EditorTool.STRIPED_H -> cell.withSpecial(SpecialKind.STRIPED_HORIZONTAL)
        EditorTool.STRIPED_V -> cell.withSpecial(SpecialKind.STRIPED_VERTICAL)
        EditorTool.BOMB -> cell.withSpecial(SpecialKind.BOMB)
        EditorTool.COLOR_BOMB -> cell.withSpecial(SpecialKind.COLOR_BOMB)
        EditorTool.BOX -> cell.copy(box = true)
        EditorTool.GOAL -> cell.copy(goal = true)
        // Ice and jelly are exclusive, so setting one zeroes the other.
        EditorTool.ICE_1 -> cell.copy(ice = 1, jelly = 0)
        EditorTool.ICE_2 -> cell.copy(ice = 2, jelly = 0)
        EditorTool.ICE_3 -> cell.copy(ice = 3, jelly = 0)
        EditorTool.ICE_4 -> cell.copy(ice = 4, jelly = 0)
        EditorTool.JELLY_1 -> cell.copy(ice = 0, jelly = 1)
        EditorTool.JELLY_2 -> cell.copy(ice = 0, jelly = 2)
        EditorTool.JELLY_3 -> cell.copy(ice = 0, jelly = 3)
        EditorTool.JELLY_4 -> cell.copy(ice = 0, jelly = 4)
        EditorTool.JELLY_5 -> cell.copy(ice = 0, jelly = 5)
        // Grape needs jelly, since normalized drops grape when jelly is 0: jelly 3 stays 3, jelly
        // 0 becomes 1.
        EditorTool.GRAPE -> cell.copy(ice = 0, jelly = cell.jelly.coerceAtLeast(1), grape = true)
        // After this, normalized also clears the shape, special, box, goal and covers, because
        // fire and barrel occupy the whole cell.
        EditorTool.FIRE -> cell.copy(fire = true, barrel = false)
        EditorTool.BARREL -> cell.copy(fire = false, barrel = true)
        EditorTool.FLOW_LEFT -> cell.copy(gravity = GravityDirection.LEFT)
        EditorTool.FLOW_RIGHT -> cell.copy(gravity = GravityDirection.RIGHT)
        EditorTool.FLOW_UP -> cell.copy(gravity = GravityDirection.UP)
        EditorTool.FLOW_DOWN -> cell.copy(gravity = GravityDirection.DOWN)
    }.normalized()
}

/**
 * Only LEFT and RIGHT swap; UP and DOWN are unchanged under a horizontal mirror.
 */
fun GravityDirection.flippedHorizontally(): GravityDirection = when (this) {
    GravityDirection.LEFT -> GravityDirection.RIGHT
    GravityDirection.RIGHT -> GravityDirection.LEFT
    else -> this
}

fun GravityDirection.flippedVertically(): GravityDirection = when (this) {
    GravityDirection.UP -> GravityDirection.DOWN
    GravityDirection.DOWN -> GravityDirection.UP
    else -> this
}

/**
 * Mirrors flow tools like GravityDirection.flippedHorizontally; all other tools are returned as
 * they are.
 */
fun EditorTool.flippedHorizontally(): EditorTool = when (this) {
    EditorTool.FLOW_LEFT -> EditorTool.FLOW_RIGHT
    EditorTool.FLOW_RIGHT -> EditorTool.FLOW_LEFT
    else -> this
}

fun EditorTool.flippedVertically(): EditorTool = when (this) {
    EditorTool.FLOW_UP -> EditorTool.FLOW_DOWN
    EditorTool.FLOW_DOWN -> EditorTool.FLOW_UP
    else -> this
}

/*
 * Holds a level built in the creator mode as an immutable value whose board is a sparse map from
 * position to editor cell. Every edit (paint, paintWhere, the mirrors, resized) returns a new
 * copy, and the per-cell edits all go through withCell, which normalizes each cell and leaves
 * default cells out of the map. toLevelConfig turns the result into the engine's LevelConfig,
 * clamping size, moves and percentages along the way. problems checks the objectives against what
 * is actually placed on the board and returns messages for the author.
 */
/**
 * Um cenário criado no modo criador.
 *
 * Tudo gira em torno do [cells]: um mapa esparso de [Cell] → [EditorCell]. Uma célula ausente é a
 * célula padrão, então um mapa vazio é um tabuleiro sem nada pintado.
 *
 * Tudo fora de [cells] é a configuração do nível: tamanho, formas, objetivos, janela visível. O
 * validador em [problems] confere se os objetivos batem com o que está no tabuleiro.
 *
 * É imutável: cada mutação do editor é uma cópia.
 *
 * [toLevelConfig] traduz para um [LevelConfig].
 */
data class CustomLevel(
    val id: Int,
    val name: String,
    val rows: Int = 8,
    val cols: Int = 8,
    val moves: Int = 30,
    val objectives: List<Objective> = listOf(Objective.ReachScore(500)),
    val shapes: Set<Shape> = Shape.entries.toSet(),
    val difficulty: LevelDifficulty = LevelDifficulty.NORMAL,
    val colorBombPercent: Int = 0,
    val fireBurnsOnContact: Boolean = false,
    val resetCameraOnBurn: Boolean = false,
    /** 0 = sem janela visível. */
    val viewportRows: Int = 0,
    val viewportCols: Int = 0,
    val cells: Map<Cell, EditorCell> = emptyMap(),
) {
    /** A célula efetiva em (row, col) — nunca nula, já que a ausente vira a célula padrão. */
    fun cellAt(row: Int, col: Int): EditorCell = cells[Cell(row, col)] ?: EditorCell()

    /**
     * Grava [cell], normalizada, em (row, col); fora do tabuleiro não faz nada. Célula padrão é
     * **removida** do mapa.
     */
    fun withCell(row: Int, col: Int, cell: EditorCell): CustomLevel {
        // A write outside the current board is ignored, so loops that compute target positions
        // cannot grow the map beyond rows by cols.
        if (row !in 0 until rows || col !in 0 until cols) return this
        val normalized = cell.normalized()
        val key = Cell(row, col)
        // Data-class equality: painting a cell with what it already holds returns the same
        // instance instead of a new copy.
        if (cells[key] == normalized) return this
        // A default cell with no entry is already what cellAt reports, so there is nothing to
        // remove.
        if (normalized.isDefault && key !in cells) return this
        // Writes through here never store a default cell: clearing a cell deletes its key, so the
        // map holds only painted cells.
        val next = if (normalized.isDefault) cells - key else cells + (key to normalized)
        return copy(cells = next)
    }

    /** Aplica [tool] na célula. */
    fun paint(row: Int, col: Int, tool: EditorTool): CustomLevel =
        withCell(row, col, applyTool(cellAt(row, col), tool))

    /** Aplica [tool] em todas as células em que [where] (row, col) der verdadeiro — "pintar tudo". */
    fun paintWhere(tool: EditorTool, where: (row: Int, col: Int) -> Boolean): CustomLevel {
        // Visits every cell in row-major order and threads each paint through the latest result,
        // so the tool may depend on what the cell held before.
        var result = this
        for (row in 0 until rows) for (col in 0 until cols) {
            if (where(row, col)) result = result.paint(row, col, tool)
        }
        return result
    }

    /**
     * Redimensiona o tabuleiro, descartando as células que saírem dos novos limites. Uma janela
     * visível que não caiba mais volta a 0.
     */
    fun resized(newRows: Int, newCols: Int): CustomLevel {
        // Both sides are clamped to 3..16, so resized(20, 2) gives a 16 by 3 board.
        val r = newRows.coerceIn(EDITOR_MIN_SIZE, EDITOR_MAX_SIZE)
        val c = newCols.coerceIn(EDITOR_MIN_SIZE, EDITOR_MAX_SIZE)
        // Shrinking from 8 to 6 rows drops every entry in rows 6 and 7, and growing the board back
        // does not restore them.
        val kept = cells.filterKeys { it.row < r && it.col < c }
        // A window is kept only if it is smaller than the new side: viewportRows 6 on a board cut
        // to 6 rows becomes 0.
        return copy(
            rows = r, cols = c,
            viewportRows = viewportRows.takeIf { it in 1 until r } ?: 0,
            viewportCols = viewportCols.takeIf { it in 1 until c } ?: 0,
            cells = kept,
        )
    }

    /** Copia a metade esquerda, espelhada, sobre a direita — as direções de gravidade giram junto. */
    fun mirroredHorizontally(): CustomLevel {
        var result = this
        for (row in 0 until rows) {
            // Integer division leaves the middle column of an odd width untouched: with 7 columns,
            // columns 0..2 are copied onto 6..4.
            for (col in 0 until cols / 2) {
                // Sources are read from the unchanged level, and since only right-half targets are
                // written, every source still holds its original content.
                val source = cellAt(row, col)
                // Because withCell drops default cells, an empty cell on the left also clears its
                // mirror on the right.
                result = result.withCell(
                    row, cols - 1 - col,
                    source.copy(gravity = source.gravity?.flippedHorizontally()),
                )
            }
        }
        return result
    }

    /** Copia a metade de cima, espelhada, sobre a de baixo. */
    fun mirroredVertically(): CustomLevel {
        var result = this
        // With an odd number of rows the middle row stays as it is, and each top row overwrites
        // its mirror below.
        for (row in 0 until rows / 2) {
            for (col in 0 until cols) {
                val source = cellAt(row, col)
                result = result.withCell(
                    rows - 1 - row, col,
                    source.copy(gravity = source.gravity?.flippedVertically()),
                )
            }
        }
        return result
    }

    /** Células que não estão bloqueadas. */
    val playableCount: Int
        get() = rows * cols - cells.values.count { it.blocked }

    /**
     * Traduz para o formato de nível do motor. O identificador é `10000 + id`.
     */
    fun toLevelConfig(): LevelConfig {
        // The size is clamped again here because the constructor accepts any rows and cols.
        val r = rows.coerceIn(EDITOR_MIN_SIZE, EDITOR_MAX_SIZE)
        val c = cols.coerceIn(EDITOR_MIN_SIZE, EDITOR_MAX_SIZE)
        // Só as células dentro do tamanho efetivo do tabuleiro, já normalizadas.
        val inBounds = cells.filterKeys { it.row < r && it.col < c }.mapValues { it.value.normalized() }

        // Returns the positions whose normalized cell passes the test, so each set below covers
        // only in-bounds cells.
        fun cellsWhere(test: (EditorCell) -> Boolean): Set<Cell> =
            inBounds.filterValues(test).keys

        // Collects every cell that has its own gravity direction, including ones that point DOWN.
        val flowRotations = inBounds.mapNotNull { (cell, e) ->
            e.gravity?.let { cell to it }
        }.toMap()

        // moves is clamped to 1..99; fewer than MIN_SHAPES selected shapes fall back to every
        // shape; a window that does not fit becomes null; cellFlows is emptied when every
        // direction is DOWN; colorBombPercent 25 becomes 0.25f and 150 becomes 1.0f.
        return LevelConfig(
            id = CUSTOM_LEVEL_ID_BASE + id,
            name = name,
            rows = r,
            cols = c,
            moves = moves.coerceIn(1, EDITOR_MAX_MOVES),
            objectives = objectives,
            blockedCells = cellsWhere { it.blocked },
            presetSpecials = inBounds
                .filterValues { it.special != SpecialKind.NONE }
                .mapValues { it.value.special },
            presetBoxes = cellsWhere { it.box },
            presetShapes = inBounds
                .filterValues { it.shape != null }
                .mapValues { it.value.shape!! },
            frozenCells = cellsWhere { it.ice == 1 },
            doubleFrozenCells = cellsWhere { it.ice == 2 },
            tripleFrozenCells = cellsWhere { it.ice == 3 },
            quadrupleFrozenCells = cellsWhere { it.ice == 4 },
            jellyCells = inBounds
                .filterValues { it.jelly > 0 }
                .mapValues { it.value.jelly },
            grapeCells = cellsWhere { it.grape },
            fireCells = cellsWhere { it.fire },
            oilBarrelCells = cellsWhere { it.barrel },
            availableShapes = if (shapes.size >= MIN_SHAPES) shapes else Shape.entries.toSet(),
            difficulty = difficulty,
            viewportRows = viewportRows.takeIf { it in 1 until r },
            resetViewportOnBurnAtRow = if (resetCameraOnBurn) 0 else null,
            viewportCols = viewportCols.takeIf { it in 1 until c },
            cellFlows = flowRotations.takeIf { rots ->
                rots.values.any { it != GravityDirection.DOWN }
            } ?: emptyMap(),
            goalCells = cellsWhere { it.goal },
            fireBurnsOnContact = fireBurnsOnContact,
            colorBombPercent = colorBombPercent.coerceIn(0, 100) / 100f,
        )
    }

    /**
     * Tudo o que está errado no nível, em texto para o autor.
     */
    fun problems(): List<LevelProblem> {
        // Gathers every problem instead of stopping at the first one; only the playable-cell check
        // sets fatal explicitly.
        val out = ArrayList<LevelProblem>()
        // playableCount subtracts blocked entries from rows times cols, so a 3 by 3 board with 7
        // blocked cells gives 2 and fails.
        if (playableCount < 3) {
            out += LevelProblem(
                "O tabuleiro precisa de pelo menos 3 células jogáveis.",
                fatal = true,
            )
        }
        if (objectives.isEmpty()) {
            out += LevelProblem("Sem objetivos: o nível termina na primeira jogada.")
        }

        // Counts read the raw stored cells, without clamping or normalizing, unlike toLevelConfig.
        val live = cells.values
        val boxCount = live.count { it.box }
        // A cell counts once for ice, whatever its ice level.
        val iceCount = live.count { it.ice > 0 }
        val jellyCount = live.count { it.jelly > 0 }
        val grapeCount = live.count { it.grape }
        val fireCount = live.count { it.fire }
        val barrelCount = live.count { it.barrel }

        // An objective is flagged only when its target is greater than the matching count, so a
        // target equal to the count passes.
        objectives.forEach { objective ->
            when (objective) {
                is Objective.OpenBoxes -> if (objective.target > boxCount) out += LevelProblem(
                    "Pede para abrir ${objective.target} caixas, mas só há $boxCount no tabuleiro."
                )
                is Objective.BreakIce -> if (objective.target > iceCount) out += LevelProblem(
                    "Pede para quebrar ${objective.target} gelos, mas só há $iceCount no tabuleiro."
                )
                is Objective.PopJellies -> if (objective.target > jellyCount) out += LevelProblem(
                    "Pede para estourar ${objective.target} gelatinas, mas só há $jellyCount no tabuleiro."
                )
                is Objective.PopJelliesAtLevel -> {
                    // Only jellies with exactly the requested level count here.
                    val available = live.count { it.jelly == objective.level }
                    if (objective.target > available) out += LevelProblem(
                        "Pede ${objective.target} gelatinas Nível ${jellyLevelLabel(objective.level)}, " +
                            "mas só há $available."
                    )
                }
                is Objective.CollectGrapes -> if (objective.target > grapeCount) out += LevelProblem(
                    "Pede para coletar ${objective.target} uvas, mas só há $grapeCount no tabuleiro."
                )
                is Objective.ExtinguishFire -> when {
                    // The first matching branch wins, so with no fire and no barrel only the first
                    // message is added.
                    fireCount == 0 && barrelCount == 0 -> out += LevelProblem(
                        "Pede para apagar fogos, mas não há fogo nem barril no tabuleiro."
                    )
                    // Com barril no tabuleiro, a contagem de fogos não limita o alvo.
                    barrelCount == 0 && objective.target > fireCount -> out += LevelProblem(
                        "Pede para apagar ${objective.target} fogos, mas só há $fireCount no tabuleiro."
                    )
                }
                is Objective.CollectShape -> if (objective.shape !in shapes &&
                    live.none { it.shape == objective.shape }
                ) out += LevelProblem(
                    "Pede para coletar ${objective.shape.label}, mas essa forma não existe no nível."
                )
                is Objective.CollectAnyShape -> {
                    // Flagged only when none of the listed shapes can appear, either as an allowed
                    // shape or as one placed in a cell.
                    val missing = objective.shapes.all { it !in shapes && live.none { c -> c.shape == it } }
                    if (missing) out += LevelProblem(
                        "Pede para combinar formas que não existem no nível."
                    )
                }
                // Nada a conferir para estes objetivos.
                is Objective.ReachScore,
                is Objective.ActivateColorBombs,
                is Objective.ActivateStriped -> Unit
            }
        }

        // When any goal exists, boxes open only on goals; otherwise they open at the bottom of
        // their column.
        val anyGoals = live.any { it.goal }
        if (anyGoals && boxCount == 0) {
            out += LevelProblem("Há alvos para caixa, mas nenhuma caixa no tabuleiro.")
        }

        // Caixas que já começam no lugar em que abrem: em cima de um alvo, se houver alvos;
        // senão, na célula não bloqueada mais baixa da coluna.
        val boxGoalsNow = cells.filterValues { it.box }.keys.count { box ->
            if (anyGoals) {
                // Without goals, the box counts when its row is the lowest unblocked one in its
                // column: with 8 rows and row 7 blocked, a box on row 6 counts.
                cellAt(box.row, box.col).goal
            } else {
                (0 until rows)
                    .filter { r -> !cellAt(r, box.col).blocked }
                    .maxOrNull() == box.row
            }
        }
        // Reports one message covering every such box, using singular wording for exactly one.
        if (boxGoalsNow > 0) {
            val resting = if (anyGoals) "em cima de um alvo" else "no fundo da coluna"
            out += LevelProblem(
                if (boxGoalsNow == 1) "1 caixa já começa $resting e abre sozinha na primeira jogada."
                else "$boxGoalsNow caixas já começam $resting e abrem sozinhas na primeira jogada."
            )
        }

        // A janela visível só acompanha caixas: sem nenhuma, o restante do tabuleiro nunca aparece.
        if ((viewportRows in 1 until rows || viewportCols in 1 until cols) && boxCount == 0) {
            // A window value of 0 never falls in 1 until rows, so levels with no window are never
            // flagged here.
            out += LevelProblem(
                "A janela visível só acompanha caixas — sem nenhuma, o resto do tabuleiro nunca aparece."
            )
        }
        // An empty list means no problem was found.
        return out
    }

    /**
     * MIN_SHAPES is the smallest shape set toLevelConfig keeps; below it every shape is used.
     */
    companion object {
        const val MIN_SHAPES = 3
        const val MAX_NAME_LENGTH = 24
    }
}
