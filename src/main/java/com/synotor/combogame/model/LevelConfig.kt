package com.synotor.combogame.model

/**
 * Config declarativa e imutável de uma fase jogável.
 *
 * Um nível = grid + limite de jogadas + lista de objetivos + posição de itens
 * especiais.
 *
 * @property id identificador do nível.
 * @property rows número de linhas do grid.
 * @property cols número de colunas.
 * @property moves quantas jogadas o jogador tem.
 * @property objectives lista de objetivos da fase. Pode misturar tipos.
 * @property blockedCells células sem gem (bloqueadas no mapa).
 * @property presetSpecials mapa pré-determinado de célula → tipo de especial inicial.
 * @property presetBoxes células que começam com caixa.
 * @property presetShapes mapa célula → forma inicial.
 * @property frozenCells células com gelo.
 * @property availableShapes subset de [Shape] permitido nesta fase.
 */
data class LevelConfig(
    val id: Int,
    val name: String,
    val rows: Int,
    val cols: Int,
    val moves: Int,
    val objectives: List<Objective>,
    val blockedCells: Set<Cell> = emptySet(),
    val presetSpecials: Map<Cell, SpecialKind> = emptyMap(),
    val presetBoxes: Set<Cell> = emptySet(),
    val presetShapes: Map<Cell, Shape> = emptyMap(),
    val frozenCells: Set<Cell> = emptySet(),
    val doubleFrozenCells: Set<Cell> = emptySet(),
    val tripleFrozenCells: Set<Cell> = emptySet(),
    val quadrupleFrozenCells: Set<Cell> = emptySet(),
    // Células gelatinosas: [cell] → camadas da gelatina.
    val jellyCells: Map<Cell, Int> = emptyMap(),
    // Células com caixa de uva.
    val grapeCells: Set<Cell> = emptySet(),
    // Células com fogo.
    val fireCells: Set<Cell> = emptySet(),
    // Células com barril de óleo.
    val oilBarrelCells: Set<Cell> = emptySet(),
    val availableShapes: Set<Shape> = Shape.entries.toSet(),
    val difficulty: LevelDifficulty = LevelDifficulty.NORMAL,
    /**
     * Sequência ordenada de telas (páginas) do tabuleiro. Vazio = um único
     * chão (grid inteiro).
     */
    val pages: List<BoardPage> = emptyList(),
    // Quantas caixas abertas avançam a página.
    val boxesToAdvancePage: Int = 0,
    // Quantos gelos quebrados avançam a página.
    val icesToAdvancePage: Int = 0,
    // Quantas uvas coletadas avançam a página.
    val grapesToAdvancePage: Int = 0,
    // Tamanho da VIEWPORT em linhas (janela visível). Pode ser null.
    val viewportRows: Int? = null,
    // Linha para a qual a viewport volta ao queimar. Pode ser null.
    val resetViewportOnBurnAtRow: Int? = null,
    // Vêm do nível, mas este motor não os usa.
    val viewportCols: Int? = null,
    val cellFlows: Map<Cell, GravityDirection> = emptyMap(),
    val goalCells: Set<Cell> = emptySet(),
    val fireBurnsOnContact: Boolean = false,
    val colorBombPercent: Float = 0f,
    val gravityShiftEveryMoves: Int = 0,
    val version: Int = 1,
) {
    /** Estrelas ganhas conforme movesLeftAtWin: >= 50% = ★★★, 25-50% = ★★, < = ★ */
    fun starsFor(movesLeftAtWin: Int): Int = when {
        // Float division, so moves = 0 yields Infinity (3 stars) or NaN, and NaN fails both checks
        // and falls through to 1 star. Example: 5 of 10 moves left is 0.5, which gives 3 stars.
        movesLeftAtWin.toFloat() / moves >= 0.50f -> 3
        // Checks run in descending order, so this branch only covers the [0.25, 0.5) range.
        // Example: 3 of 10 left gives 2 stars, 2 of 10 gives 1.
        movesLeftAtWin.toFloat() / moves >= 0.25f -> 2
        else -> 1
    }

    /** Rating de 0 a 5 pro menu. Combina eficiência de jogadas + score pontos. */
    fun rating(bestScore: Int, bestMovesLeft: Int): Float {
        // Fração das jogadas gastas, limitada a [0, 1].
        val spent = 1f - (bestMovesLeft.toFloat() / moves).coerceIn(0f, 1f)
        // Full 2.5 while at most half the moves were spent, then a linear drop to 0 at 75% spent.
        // Example: spent 0.6 gives (0.75 - 0.6) * 2.5 / 0.25 = 1.5.
        val starsRating = when {
            spent <= 0.5f -> 2.5f
            spent >= 0.75f -> 0f
            else -> (0.75f - spent) * 2.5f / 0.25f
        }
        // Linear from 0 at 3000 points to 2.5 at 7000; a score of 5000 gives 1.25.
        val scoreRating = when {
            bestScore <= 3000 -> 0f
            bestScore >= 7000 -> 2.5f
            else -> (bestScore - 3000) * 2.5f / 4000f
        }
        // Each half tops out at 2.5, so the sum always falls in [0, 5]. Example: 40% of moves left
        // (spent 0.6) scores 1.5, plus a 5000 score at 1.25, gives 2.75.
        return starsRating + scoreRating
    }

    /** Descrição humana de uma objetivo pra usar em UI/overlay. */
    private fun objectiveDescription(obj: Objective): String = when (obj) {
        is Objective.ReachScore -> "Alcançar ${obj.target} pontos"
        is Objective.CollectShape -> "Coletar ${obj.target}x ${obj.shape.label}"
        is Objective.OpenBoxes -> "Abrir ${obj.target} caixas"
        is Objective.ActivateColorBombs -> "Ativar ${obj.target}x bola branca"
        is Objective.BreakIce -> "Quebrar ${obj.target} gelos"
        is Objective.PopJellies -> "Estourar ${obj.target} gelatinas"
        is Objective.PopJelliesAtLevel ->
            "Estourar ${obj.target} gelatinas Nível ${jellyLevelLabel(obj.level)}"
        is Objective.CollectGrapes -> "Coletar ${obj.target} uvas"
        is Objective.CollectAnyShape ->
            "Combinar ${obj.target} entre ${obj.shapes.joinToString(", ") { it.label }}"
        is Objective.ExtinguishFire -> "Apagar ${obj.target} fogos"
        is Objective.ActivateStriped -> "Ativar ${obj.target}x listrada"
    }

    /** Descrições de todos os objetivos, na ordem da lista. */
    fun objectiveDescriptions(): List<String> = objectives.map { objectiveDescription(it) }
}
