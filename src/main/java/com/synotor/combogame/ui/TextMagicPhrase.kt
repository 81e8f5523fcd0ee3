package com.synotor.combogame.ui

/** Uma frase do "modo mágico": comparada exatamente e vale moedas. */
data class TextMagicPhrase(val id: String, val text: String, val coins: Int)
