/*
 * Describes one square of the editor grid, and normalized enforces which features may sit
 * together. Each step in normalized works on the previous step's result, so the order of the steps
 * sets which feature wins a conflict.
 */
package com.synotor.combogame.model

data class EditorCell(
    val blocked: Boolean = false,
    val shape: Shape? = null,
    val special: SpecialKind = SpecialKind.NONE,
    val box: Boolean = false,
    val goal: Boolean = false,
    val ice: Int = 0,
    val jelly: Int = 0,
    val grape: Boolean = false,
    val fire: Boolean = false,
    val barrel: Boolean = false,
    val gravity: GravityDirection? = null,
) {
    /**
     * Relies on data-class equality with a cell built from all defaults.
     */
    val isDefault: Boolean get() = this == EditorCell()

    fun normalized(): EditorCell {
        // A blocked cell drops every other feature, including goal and gravity.
        if (blocked) return EditorCell(blocked = true)
        return copy(
            ice = ice.coerceIn(0, 4),
            jelly = jelly.coerceIn(0, 5),
        ).let { cell ->
            when {
                // When both are set, fire wins.
                cell.fire && cell.barrel -> cell.copy(barrel = false)
                else -> cell
            }
        }.let { cell ->
            if (cell.fire || cell.barrel) {
                // Gravity is kept, so a fire or barrel cell can still carry a flow direction.
                cell.copy(
                    shape = null,
                    special = SpecialKind.NONE,
                    box = false,
                    goal = false,
                    ice = 0,
                    jelly = 0,
                    grape = false,
                )
            } else cell
        }.let { cell ->
            if (cell.box) {
                // Goal and gravity survive a box, but the tile and all covers do not.
                cell.copy(
                    shape = null,
                    special = SpecialKind.NONE,
                    ice = 0,
                    jelly = 0,
                    grape = false,
                )
            } else cell
        }.let { cell ->
            if (cell.ice > 0 && cell.jelly > 0) cell.copy(jelly = 0) else cell
        }.let { cell ->
            if (cell.jelly == 0) cell.copy(grape = false) else cell
        }.let { cell ->
            if (cell.ice > 0) cell.copy(grape = false) else cell
        }
    }
}
