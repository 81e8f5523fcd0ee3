package com.synotor.combogame.model

/**
 * Every objective exposes a target count, so progress can be compared against target uniformly
 * whatever the kind.
 */
sealed interface Objective {
    val target: Int

    /** Limpar [target] blocos com o formato [shape]. */
    data class CollectShape(val shape: Shape, override val target: Int) : Objective

    /** Limpar [target] blocos de QUALQUER um dos formatos listados. */
    data class CollectAnyShape(val shapes: Set<Shape>, override val target: Int) : Objective

    /** Estourar [target] camadas de gelo. */
    data class BreakIce(override val target: Int) : Objective

    /** Estourar [target] geleias (qualquer nível). */
    data class PopJellies(override val target: Int) : Objective

    /** Ativar [target] peças riscadas. */
    data class ActivateStriped(override val target: Int) : Objective

    /** Atingir a pontuação [target]. */
    data class ReachScore(override val target: Int) : Objective

    /** Estourar [target] geleias, porém apenas num nível específico de geleia. */
    data class PopJelliesAtLevel(val level: Int, override val target: Int) : Objective

    /** Coletar [target] uvas. */
    data class CollectGrapes(override val target: Int) : Objective

    /** Abrir [target] caixas. */
    data class OpenBoxes(override val target: Int) : Objective

    /** Apagar [target] focos de fogo. */
    data class ExtinguishFire(override val target: Int) : Objective

    /** Ativar [target] bombas coloridas. */
    data class ActivateColorBombs(override val target: Int) : Objective
}
