/*
 * Pairs an objective being edited with a stable id, so list items keep their own state when others
 * are removed.
 */
package com.synotor.combogame.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.synotor.combogame.model.Objective

/**
 * Objetivo em edição, com identidade fixa. A chave da lista passa a ser esse
 * [id] em vez do índice: remover um objetivo do meio não rebobina o estado dos
 * seguintes. `objective` é um `var` observável: trocar o objetivo é trocar a
 * instância, e quem o lê precisa recompor.
 */
private class DraftObjective(val id: Int, objective: Objective) {
    /**
     * The property shadows the constructor parameter and is seeded from it. Later reads see only
     * the observable state.
     */
    var objective: Objective by mutableStateOf(objective)
}
