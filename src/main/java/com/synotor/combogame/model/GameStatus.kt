/*
 * Enumerates the three game states: still PLAYING, WON or LOST.
 */
package com.synotor.combogame.model

enum class GameStatus { PLAYING, WON, LOST }
