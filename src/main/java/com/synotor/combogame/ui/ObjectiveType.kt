package com.synotor.combogame.ui

import com.synotor.combogame.model.CustomLevel
import com.synotor.combogame.model.Objective

/** A creatable objective: icon, label, and a factory for a new one for a level. */
private class ObjectiveType(
    val iconRes: Int,
    val label: String,
    val create: (CustomLevel) -> Objective
)
