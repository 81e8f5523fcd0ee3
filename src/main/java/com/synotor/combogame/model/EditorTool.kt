/*
 * Enumerates the editor's paint tools, each with a full label and a short label. The entries fall
 * into groups: tools that clear, block or copy a cell; piece shapes and specials; the box and its
 * goal; ice and jelly levels; obstacles; and flow directions.
 */
package com.synotor.combogame.model

/**
 * Ferramenta de pintura do editor. [label] é o nome completo, [short] o rótulo
 * curto. A Borracha apaga a célula toda; gelo e gelatina são capas.
 */
enum class EditorTool(val label: String, val short: String) {
    /**
     * The three clearing tools differ in scope: the eraser empties everything, the random piece
     * keeps covers, and the no-cover tool removes only ice and jelly.
     */
    ERASER("Borracha (apaga tudo da célula)", "Borracha"),
    CLEAR_TILE("Peça aleatória (tira forma, especial e caixa)", "Aleatória"),
    CLEAR_COVER("Sem capa (tira gelo e gelatina)", "Sem capa"),
    BLOCK("Bloqueio (buraco no tabuleiro)", "Bloquear"),
    EYEDROPPER("Pipeta (copia a ferramenta de uma célula)", "Pipeta"),
    BALL("Bola", "Bola"),
    TRIANGLE("Triângulo", "Triâng."),
    SQUARE("Quadrado", "Quadr."),
    CROSS("X", "X"),
    STRIPED_H("Listrada horizontal", "List. ↔"),
    STRIPED_V("Listrada vertical", "List. ↕"),
    BOMB("Bomba", "Bomba"),
    COLOR_BOMB("Bola Branca", "Branca"),
    BOX("Caixa", "Caixa"),
    GOAL("Alvo da caixa (a caixa abre ao tocar aqui)", "Alvo"),
    /**
     * Each cover level is a separate entry rather than one tool with a level parameter.
     */
    ICE_1("Gelo Nível I", "Gelo I"),
    ICE_2("Gelo Nível II", "Gelo II"),
    ICE_3("Gelo Nível III", "Gelo III"),
    ICE_4("Gelo Nível IV (colorido)", "Gelo IV"),
    JELLY_1("Gelatina Nível I", "Gel. I"),
    JELLY_2("Gelatina Nível II", "Gel. II"),
    JELLY_3("Gelatina Nível III", "Gel. III"),
    JELLY_4("Gelatina Nível IV", "Gel. IV"),
    JELLY_5("Gelatina Nível V", "Gel. V"),
    GRAPE("Uva (dentro de uma gelatina)", "Uva"),
    FIRE("Fogo", "Fogo"),
    BARREL("Barril de Óleo", "Barril"),
    // Direção da gravidade de uma célula.
    FLOW_DOWN("Fluxo para baixo (gravidade normal)", "Fluxo ↓"),
    FLOW_UP("Fluxo para cima", "Fluxo ↑"),
    FLOW_LEFT("Fluxo para a esquerda", "Fluxo ←"),
    FLOW_RIGHT("Fluxo para a direita", "Fluxo →"),
}
