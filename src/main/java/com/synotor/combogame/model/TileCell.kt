/*
 * Immutable value record of one tile; only id and shape lack defaults, so other flags start false
 * and levels zero.
 */
package com.synotor.combogame.model

data class TileCell(
    val id: Int,
    val shape: Shape,
    val special: SpecialKind = SpecialKind.NONE,
    val isBox: Boolean = false,
    val iceLevel: Int = 0,
    val jellyLevel: Int = 0,
    val originalJellyLevel: Int = 0,
    val hasGrape: Boolean = false
)
