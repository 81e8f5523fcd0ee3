package com.synotor.combogame.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.window.Dialog

private const val DIALOG_ENTER_MS = 220

/**
 * A dialog whose content fades and grows in when it first appears. [onDismiss] runs on a back
 * press or a tap outside, like any button of the content that the caller wires to it.
 */
@Composable
fun AnimatedDialog(onDismiss: () -> Unit, content: @Composable () -> Unit) {
    Dialog(onDismissRequest = onDismiss) {
        val shown = remember { Animatable(0f) }
        LaunchedEffect(Unit) { shown.animateTo(1f, tween(DIALOG_ENTER_MS)) }
        // Only the drawing is animated, so the dialog's layout is measured once at its full size.
        Box(
            Modifier.graphicsLayer {
                alpha = shown.value
                scaleX = 0.85f + 0.15f * shown.value
                scaleY = scaleX
            }
        ) {
            content()
        }
    }
}
