/*
 * Draws three stars as one Text: the lit ones in amber, followed by the rest as gray outlines.
 */
package com.synotor.combogame.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/** Três estrelas, das quais as [stars] primeiras aparecem acesas. */
@Composable
fun StarRow(stars: Int, starSize: TextUnit = 36.sp) {
    // String.repeat throws on a negative count, so the value is clamped first. For example, 5
    // gives 3 lit stars and -1 gives 0 lit.
    val lit = stars.coerceIn(0, 3)
    Text(
        buildAnnotatedString {
            withStyle(SpanStyle(color = Color(0xFFFFC107))) { append("★".repeat(lit)) }
            // 3 - lit always leaves a total of three symbols.
            withStyle(SpanStyle(color = Color(0xFFBDBDBD))) { append("☆".repeat(3 - lit)) }
        },
        fontSize = starSize,
    )
}
