/*
 * Lists special piece kinds, with NONE meaning an ordinary piece.
 */
package com.synotor.combogame.model

enum class SpecialKind { NONE, STRIPED_HORIZONTAL, STRIPED_VERTICAL, BOMB, COLOR_BOMB }
