/*
 * Immutable tile record carrying its grid row and column alongside its state; only id, shape, row
 * and col lack defaults, so every other flag starts false and every offset or level at zero.
 */
package com.synotor.combogame.model

data class TileUi(
    val id: Int,
    val shape: Shape,
    val row: Int,
    val col: Int,
    val clearing: Boolean = false,
    val blasted: Boolean = false,
    val spawnOffset: Int = 0,
    val special: SpecialKind = SpecialKind.NONE,
    val isBox: Boolean = false,
    val iceLevel: Int = 0,
    val jellyLevel: Int = 0,
    val hasGrape: Boolean = false,
    val fireLevel: Int = 0,
    val isBarrel: Boolean = false
)
