/*
 * Renders a paginated, vertically scrolling tile board in Compose from a GameEngine's observable
 * state, and paints every tile with Canvas primitives. BoardView reads the engine's page index,
 * triggers, viewport, tiles and selection, and drives three kinds of animation: a page slide, a
 * horizontal shake after a blast, and per-tile movement, clearing and impact flashes inside
 * TileItem. During a page change the previous page's tiles are drawn in a second box that shares
 * the same pageSlide value, so the outgoing and incoming boards move together. Touch handling goes
 * to boardPointerHandler with the current cell size in pixels and the viewport top. The DrawScope
 * extensions below paint a tile body first, then stack overlays in a fixed order.
 */
package com.synotor.combogame.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.synotor.combogame.engine.GameEngine
import com.synotor.combogame.model.Cell
import com.synotor.combogame.model.PageSlideDirection
import com.synotor.combogame.model.Shape
import com.synotor.combogame.model.SpecialKind
import com.synotor.combogame.model.TileUi

/**
 * Used instead of the normal 260 ms vertical move when the viewport top changed, so a pan reads as
 * one slow scroll rather than many quick falls.
 */
private const val VIEWPORT_PAN_MS = 700
/**
 * Length of the impact ring's fade as its progress goes from 1 back to 0.
 */
private const val IMPACT_BURST_MS = 320

@Composable
fun BoardView(engine: GameEngine, modifier: Modifier = Modifier) {
    val scope = rememberCoroutineScope()

    // Desliza la página al cambiar de página.
    val pageSlide = remember { Animatable(0f) }
    // Keyed on pageIndex, so this reruns on every page change; page 0 is skipped so the first page
    // appears in place without a slide.
    LaunchedEffect(engine.pageIndex) {
        if (engine.pageIndex > 0) {
            // Snapping to 1 first puts the incoming board one full width or height away before it
            // animates back to 0, even if a previous slide was still running.
            pageSlide.snapTo(1f)
            pageSlide.animateTo(0f, tween(GameEngine.PAGE_SLIDE_ANIM_MS.toInt()))
        }
    }
    // Desliza la página cuando se dispara el intro.
    LaunchedEffect(engine.introSlideTrigger) {
        // Zero means the trigger has never fired; each new nonzero value replays the same slide
        // used for a page change.
        if (engine.introSlideTrigger != 0) {
            pageSlide.snapTo(1f)
            pageSlide.animateTo(0f, tween(GameEngine.PAGE_SLIDE_ANIM_MS.toInt()))
        }
    }

    // Keyed on the engine instance, so this runs once per engine; whether an intro actually plays
    // is decided inside playIntroIfNeeded.
    LaunchedEffect(engine) { engine.playIntroIfNeeded() }

    // Sacudida al detonar una bomba.
    val shake = remember { Animatable(0f) }
    // Each new nonzero trigger snaps to rest, then swings 8, -6, 3 and back to 0 pixels over
    // 35+70+70+70 = 245 ms; the value is added to translationX further down.
    LaunchedEffect(engine.blastTrigger) {
        if (engine.blastTrigger != 0) {
            shake.snapTo(0f)
            shake.animateTo(8f, tween(35)); shake.animateTo(-6f, tween(70))
            shake.animateTo(3f, tween(70)); shake.animateTo(0f, tween(70))
        }
    }

    BoxWithConstraints(modifier = modifier) {
        // The cell side is the smaller of width per column and height per visible row, so the
        // board fits both ways; for example, 360 dp by 600 dp with 8 columns and 9 rows gives
        // min(45, 66.7) = 45 dp.
        val cellDp: Dp = minOf(maxWidth / engine.cols, maxHeight / engine.viewportRows)
        val cellPx = with(LocalDensity.current) { cellDp.toPx() }
        val vpTop = engine.viewportTop
        // Clamped so the background loop stops at the last row when the viewport sits near the
        // bottom; with 12 rows, vpTop 6 and 9 viewport rows, only 6 rows are drawn.
        val visRows = minOf(engine.viewportRows, engine.rows - vpTop)

        // Página saliente (se anima junto con la entrante).
        val outTiles = engine.outgoingTiles
        // The outgoing page keeps its own column count and viewport, because the previous page may
        // have a different size from the current one.
        if (outTiles != null) {
            val cd = minOf(
                maxWidth / engine.outgoingCols,
                maxHeight / engine.outgoingViewportRows
            )
            val boardW = cd * engine.outgoingCols
            val boardH = cd * engine.outgoingViewportRows
            val vpT = engine.outgoingViewportTop
            Box(
                modifier = Modifier
                    .size(boardW, boardH)
                    .clipToBounds()
                    .graphicsLayer {
                        // As pageSlide runs from 1 to 0, out runs from 0 to -1, so the old board
                        // starts in place and ends one full board away. Each box shifts by its own
                        // width or height; for RIGHT at pageSlide 0.4, the incoming board is at
                        // +0.4w and the outgoing one at -0.6w.
                        val out = pageSlide.value - 1f // de 0 → -1
                        when (engine.pageSlideDirection) {
                            PageSlideDirection.RIGHT -> translationX = out * size.width
                            PageSlideDirection.LEFT -> translationX = -out * size.width
                            PageSlideDirection.DOWN -> translationY = out * size.height
                            PageSlideDirection.UP -> translationY = -out * size.height
                            // sale hacia arriba-izquierda
                            PageSlideDirection.DIAGONAL_DOWN_RIGHT -> {
                                translationX = out * size.width
                                translationY = out * size.height
                            }
                        }
                    }
            ) {
                // Keying by id keeps each TileItem's remembered Animatables attached to the same
                // tile across recompositions.
                for (t in outTiles) key("outgoing", t.id) {
                    TileItem(t, cd, vpT)
                }
            }
        }

        val boardW = cellDp * engine.cols
        val boardH = cellDp * engine.viewportRows

        // The pointerInput block restarts whenever engine, cellPx or vpTop changes, so the handler
        // always maps touches with the current cell size and viewport top.
        Box(
            modifier = Modifier
                .size(boardW, boardH)
                .clipToBounds()
                .graphicsLayer {
                    when (engine.pageSlideDirection) {
                        PageSlideDirection.RIGHT -> translationX = pageSlide.value * size.width
                        PageSlideDirection.LEFT -> translationX = -pageSlide.value * size.width
                        PageSlideDirection.DOWN -> translationY = pageSlide.value * size.height
                        PageSlideDirection.UP -> translationY = -pageSlide.value * size.height
                        // entra desde abajo-derecha
                        PageSlideDirection.DIAGONAL_DOWN_RIGHT -> {
                            translationX = pageSlide.value * size.width
                            translationY = pageSlide.value * size.height
                        }
                    }
                    // The shake is added after the slide translation and only on the X axis, so it
                    // moves only the incoming board.
                    translationX += shake.value
                }
                .pointerInput(engine, cellPx, vpTop) { boardPointerHandler(cellPx, vpTop, engine, scope) }
        ) {
            // Fondo: celdas vacías (solo las jugables dentro del viewport; las blockedCells no se pintan)
            for (r in vpTop until vpTop + visRows) for (c in 0 until engine.cols) {
                // Blocked cells get no background square, so they read as holes in the board.
                if (Cell(r, c) !in engine.blockedCells) {
                    Box(
                        modifier = Modifier
                            .offset(x = cellDp * c, y = cellDp * (r - vpTop))
                            .size(cellDp)
                            .padding(3.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(Color.White.copy(alpha = 0.08f))
                    )
                }
            }

            // Resaltado de la ficha seleccionada
            engine.selected?.let { sel ->
                Box(
                    modifier = Modifier
                        .offset(x = cellDp * sel.col, y = cellDp * (sel.row - vpTop))
                        .size(cellDp)
                        .padding(2.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color.White.copy(alpha = 0.3f))
                )
            }

            // Fichas (transform-animadas) — cada una se desliza hasta su fila display
            for (t in engine.tiles) key(engine, t.id) {
                // Including the engine in the key gives every tile fresh animation state when a
                // different engine instance is shown.
                TileItem(t, cellDp, vpTop)
            }
        }
    }
}

/**
 * Positions are kept in cell units relative to the viewport top and multiplied by cellDp only in
 * the offset modifier, so a change of cell size rescales tiles without restarting their
 * animations.
 */
@Composable
private fun TileItem(t: TileUi, cellDp: Dp, vpTop: Int) {
    val display = t.row - vpTop
    // A new tile starts spawnOffset rows above its target and falls into place; with row 5, vpTop
    // 2 and spawnOffset 3, it starts at 0 and animates to 3. The initial value applies only on
    // first composition.
    val offY = remember { Animatable((display - t.spawnOffset).toFloat()) }
    val offX = remember { Animatable(t.col.toFloat()) }
    val scale = remember { Animatable(1f) }
    val alpha = remember { Animatable(1f) }
    // Último viewportTop visto: si cambia, el desplazamiento usa la duración de paneo.
    var prevVpTop by remember { mutableStateOf(vpTop) }
    // Ranges from 1 at the moment of a hit down to 0, and is shared by the jelly, ice and blast
    // effects below.
    val impactBurst = remember { Animatable(0f) }
    // Previous levels let the effects below fire only when a level drops; on first composition
    // they equal the current level, so nothing fires.
    var prevJelly by remember { mutableStateOf(t.jellyLevel) }
    var prevIce by remember { mutableStateOf(t.iceLevel) }

    // Rerun on a row change or a viewport change; when every tile's display row shifts because
    // vpTop moved, for example from 0 to 4, each tile moves up 4 cells over 700 ms instead of 260
    // ms.
    LaunchedEffect(t.row, vpTop) {
        val chunkScroll = prevVpTop != vpTop
        prevVpTop = vpTop
        offY.animateTo(display.toFloat(), tween(if (chunkScroll) VIEWPORT_PAN_MS else 260))
    }
    // Horizontal moves, such as swaps, take 200 ms whatever the distance.
    LaunchedEffect(t.col) { offX.animateTo(t.col.toFloat(), tween(200)) }
    // Scale shrinks first, then alpha fades, for 400 ms in total.
    LaunchedEffect(t.clearing) {
        // Both calls suspend, so they run one after the other; when clearing goes back to false
        // the effect does nothing, and scale and alpha stay where they ended.
        if (t.clearing) { scale.animateTo(0f, tween(200)); alpha.animateTo(0f, tween(200)) }
    }
    // Destello al recibir un golpe exitoso (baja el nivel)
    LaunchedEffect(t.jellyLevel) { if (t.jellyLevel < prevJelly) impactBurst.fire(); prevJelly = t.jellyLevel }
    // An increase in ice only updates the baseline; a burst needs a strictly lower level than the
    // last one seen.
    LaunchedEffect(t.iceLevel) { if (t.iceLevel < prevIce) impactBurst.fire(); prevIce = t.iceLevel }
    // Keyed on blasted, so the burst fires once each time it becomes true.
    LaunchedEffect(t.blasted) { if (t.blasted) impactBurst.fire() }

    // Parpadeo del fuego (solo cuando está afectada)
    val flicker = if (t.fireLevel > 0) {
        // The infinite transition is composed only while the tile burns; when fireLevel drops to 0
        // this branch leaves composition and the flicker stops, with 0 passed instead.
        val flickerTransition = rememberInfiniteTransition(label = "fire")
        val flickerValue by flickerTransition.animateFloat(
            initialValue = 0.7f, targetValue = 1f,
            animationSpec = infiniteRepeatable(animation = tween(350), repeatMode = RepeatMode.Reverse),
            label = "fireFlicker"
        )
        flickerValue
    } else 0f

    // The 7 dp padding on every side leaves a drawing area of cellDp - 14 dp, which the Canvas
    // below matches.
    Box(
        modifier = Modifier
            .offset(x = cellDp * offX.value, y = cellDp * offY.value)
            .size(cellDp)
            .graphicsLayer { scaleX = scale.value; scaleY = scale.value; this.alpha = alpha.value }
            .padding(7.dp)
    ) {
        Canvas(modifier = Modifier.size(cellDp - 14.dp)) {
            // The body is chosen by priority: a box beats any special, and the two bomb kinds
            // replace the shape entirely; only the last branch draws shape plus stripes.
            when {
                // Caja: símbolo propio, no es un slot clásico de forma + especial.
                t.isBox -> drawBox()
                t.special == SpecialKind.BOMB -> drawBomb()
                t.special == SpecialKind.COLOR_BOMB -> drawColorBomb()
                else -> { drawShape(t.shape); drawSpecialStripes(t.special) }
            }
            // Superposiciones por capa (cualquier ficha puede tener más de una)
            if (t.iceLevel > 0) drawIceOverlay(t.iceLevel)
            // Overlays are painted in order ice, jelly, fire, barrel, burst, so later layers cover
            // earlier ones; for example, an opaque barrel body hides ice or jelly beneath it.
            if (t.jellyLevel > 0) {
                drawJellyOverlay(t.jellyLevel)
                // The grape mark is drawn only together with jelly, never on its own.
                if (t.hasGrape) drawGrapeIndicator()
            }
            if (t.fireLevel > 0) drawFireOverlay(flicker, t.fireLevel)
            if (t.isBarrel) drawBarrelOverlay()
            // Skipped at 0 so no invisible ring is stroked once the burst has finished.
            if (impactBurst.value > 0f) drawImpactBurst(impactBurst.value)
        }
    }
}

/**
 * snapTo cancels any burst still running, so a second hit restarts the ring at full strength
 * instead of queueing.
 */
private suspend fun Animatable<Float, *>.fire() {
    snapTo(1f)
    animateTo(0f, tween(IMPACT_BURST_MS))
}

/** Destello de impacto: anillo que se expande y se desvanece. */
private fun DrawScope.drawImpactBurst(progress: Float) {
    // Sizes are taken from the shorter canvas side so the ring stays round on a non-square canvas.
    val s = size.minDimension
    // The radius grows as progress falls: 0.28 s at progress 1, 0.555 s at 0.5 and 0.83 s at 0.
    // Meanwhile alpha fades from 0.65 to 0 and the stroke thins from 0.10 s to a floor of 0.01 s.
    val radius = s * (0.28f + 0.55f * (1f - progress))
    drawCircle(
        color = Color.White.copy(alpha = 0.65f * progress),
        radius = radius,
        style = Stroke(width = s * (0.10f * progress).coerceAtLeast(0.01f))
    )
}

/** Capa de hielo: el aspecto depende del nivel, con borde escarchado y grietas blancas. */
fun DrawScope.drawIceOverlay(level: Int) {
    val radius = androidx.compose.ui.geometry.CornerRadius(size.minDimension * 0.16f)
    // Tiers are checked from the top down: 4 and above is prismatic, then 3 and 2, and every lower
    // level falls to the light fill; the caller only passes levels above 0.
    when {
        level >= 4 -> {
            // Cristalización total: cristales arcoíris (hielo prismático)
            val prism = Brush.sweepGradient(
                listOf(
                    Color(0xFFE53935).copy(alpha = 0.6f), Color(0xFFFB8C00).copy(alpha = 0.6f),
                    Color(0xFFFDD835).copy(alpha = 0.6f), Color(0xFF43A047).copy(alpha = 0.6f),
                    Color(0xFF1E88E5).copy(alpha = 0.6f), Color(0xFF8E24AA).copy(alpha = 0.6f),
                    Color(0xFFE53935).copy(alpha = 0.6f)
                )
            )
            drawRoundRect(
                brush = prism, cornerRadius = radius
            )
            // Destello prismático: dos cristales cruzados blancos
            val w = size.width; val h = size.height
            // The two diagonal lines cross corner to corner; level 3 below keeps only the rising
            // one.
            drawLine(Color.White.copy(alpha = 0.55f), Offset(0f, h), Offset(w, 0f), size.minDimension * 0.08f)
            drawLine(Color.White.copy(alpha = 0.55f), Offset(0f, 0f), Offset(w, h), size.minDimension * 0.08f)
        }
        level == 3 -> {
            // Nivel 3: degradado vertical con un cristal diagonal
            val glacial = Brush.verticalGradient(
                listOf(Color(0xFF9C27B0).copy(alpha = 0.6f), Color(0xFF43A047).copy(alpha = 0.6f),
                    Color.White.copy(alpha = 0.6f))
            )
            drawRoundRect(brush = glacial, cornerRadius = radius)
            val w = size.width; val h = size.height
            drawLine(Color.White.copy(alpha = 0.55f), Offset(0f, h), Offset(w, 0f), size.minDimension * 0.08f)
        }
        level == 2 -> {
            // Cristalización de tamaño medio
            val escarcha = Brush.linearGradient(
                listOf(Color(0xFF9C27B0).copy(alpha = 0.55f), Color(0xFF2979FF).copy(alpha = 0.55f))
            )
            drawRoundRect(brush = escarcha, cornerRadius = radius)
        }
        else -> {
            // Cristalización pequeña: escarcha fina
            drawRoundRect(
                color = Color(0xFFB3E5FC).copy(alpha = 0.55f),
                cornerRadius = radius
            )
        }
    }
    // Borde escarchado
    drawRoundRect(
        color = Color.White.copy(alpha = 0.7f),
        cornerRadius = radius,
        style = Stroke(width = size.minDimension * 0.06f)
    )
    // Grietas de cristal (proporción al tamaño, afinadas)
    val s = size.minDimension * 0.045f
    // The border and the three cracks are drawn at every level, at fixed fractions of the canvas,
    // so they scale with the tile.
    val crack = Color.White.copy(alpha = 0.85f)
    drawLine(crack, Offset(size.width * 0.15f, size.height * 0.10f), Offset(size.width * 0.6f, size.height * 0.5f), s)
    drawLine(crack, Offset(size.width * 0.85f, size.height * 0.15f), Offset(size.width * 0.4f, size.height * 0.55f), s)
    drawLine(crack, Offset(size.width * 0.3f, size.height * 0.9f), Offset(size.width * 0.65f, size.height * 0.55f), s)
}

/** Fuego: gota naranja que parpadea. El nivel escala al fuego (nivel alto cubre la ficha). */
fun DrawScope.drawFireOverlay(intensity: Float, level: Int) {
    // Tamaño según nivel: pequeño → grande que cubre la ficha
    val scaleF = when (level) { 1 -> 0.55f; 2 -> 0.70f; 3 -> 0.85f; else -> 1.0f }
    // The scale is applied around the center to the shared canvas; restoring in finally keeps the
    // overlays drawn after this one unscaled, even if drawing throws. For example, level 2 draws
    // everything at 70%, and any level from 4 up at full size.
    drawContext.canvas.save()
    try {
        drawContext.transform.scale(scaleF, scaleF, center)
        // Brillo de fondo de fuego
        val glow = Brush.radialGradient(
            listOf(
                Color(0xFFFFC107).copy(alpha = 0.55f * intensity),
                Color(0xFFFF5722).copy(alpha = 0.35f * intensity),
                Color.Transparent
            )
        )
        drawRoundRect(
            brush = glow,
            cornerRadius = androidx.compose.ui.geometry.CornerRadius(size.minDimension * 0.16f)
        )
        // Gota de llama naranja
        val w = size.width; val h = size.height
        // Two mirrored cubic curves run from the tip at 15% height down to the base at 90% and
        // back, forming a teardrop.
        val flame = Path().apply {
            moveTo(w * 0.5f, h * 0.15f)
            cubicTo(w * 0.82f, h * 0.40f, w * 0.72f, h * 0.72f, w * 0.5f, h * 0.90f)
            cubicTo(w * 0.28f, h * 0.72f, w * 0.18f, h * 0.40f, w * 0.5f, h * 0.15f)
            close()
        }
        // The flame's opacity follows intensity, so the 0.7 to 1 flicker pulses it; the glow and
        // core scale the same way.
        drawPath(flame, color = Color(0xFFFF7043).copy(alpha = 0.9f * intensity))
        // Núcleo interior más claro
        val core = Path().apply {
            moveTo(w * 0.5f, h * 0.38f)
            cubicTo(w * 0.63f, h * 0.52f, w * 0.60f, h * 0.68f, w * 0.5f, h * 0.78f)
            cubicTo(w * 0.40f, h * 0.68f, w * 0.37f, h * 0.52f, w * 0.5f, h * 0.38f)
            close()
        }
        drawPath(core, color = Color(0xFFFFEB3B).copy(alpha = intensity))
    } finally {
        drawContext.canvas.restore()
    }
}

/** Barril: tonel de madera con aros. */
fun DrawScope.drawBarrelOverlay() {
    val radius = androidx.compose.ui.geometry.CornerRadius(size.minDimension * 0.14f)
    // Cuerpo madera
    drawRoundRect(Color(0xFF5D4037), cornerRadius = radius)
    // Aros
    val ring = Color(0xFF3E2723)
    // Each hoop is 9% of the height thick and sits at 20% and 71% of the height, spanning the full
    // width.
    val t = size.height * 0.09f
    drawRect(ring, topLeft = Offset(0f, size.height * 0.20f), size = androidx.compose.ui.geometry.Size(size.width, t))
    drawRect(ring, topLeft = Offset(0f, size.height * 0.71f), size = androidx.compose.ui.geometry.Size(size.width, t))
    // Borde oscuro
    drawRoundRect(
        Color.Black.copy(alpha = 0.25f), cornerRadius = radius,
        style = Stroke(width = size.minDimension * 0.05f)
    )
    // Gota naranja centrada
    val cx = size.width * 0.5f
    // Same teardrop construction as the flame, but smaller and opaque: tip at 38% height, base at
    // 68%.
    val drop = androidx.compose.ui.graphics.Path().apply {
        moveTo(cx, size.height * 0.38f)
        cubicTo(size.width * 0.66f, size.height * 0.55f, size.width * 0.60f, size.height * 0.68f, cx, size.height * 0.68f)
        cubicTo(size.width * 0.40f, size.height * 0.68f, size.width * 0.34f, size.height * 0.55f, cx, size.height * 0.38f)
        close()
    }
    drawPath(drop, Color(0xFFFFB300))
}

/** Jalea/cubierta: color según nivel. */
fun DrawScope.drawJellyOverlay(level: Int) {
    // Darker colours mean higher levels; any level from 5 up shares the last colour.
    val color = when (level) {
        1 -> Color(0xFFF48FB1)
        2 -> Color(0xFFEC407A)
        3 -> Color(0xFFC2185B)
        4 -> Color(0xFF8E24AA)
        else -> Color(0xFF4A148C) // 5+ saturada
    }
    // The corner radius is twice that of the ice overlay, so jelly looks rounder than ice.
    val radius = androidx.compose.ui.geometry.CornerRadius(size.minDimension * 0.32f)
    drawRoundRect(color.copy(alpha = 0.8f), cornerRadius = radius)
    drawRoundRect(
        Color.White.copy(alpha = 0.4f), cornerRadius = radius,
        style = Stroke(width = size.minDimension * 0.05f)
    )
    // Brillo
    drawCircle(
        Color.White.copy(alpha = 0.3f),
        radius = size.minDimension * 0.16f,
        center = Offset(size.width * 0.32f, size.height * 0.30f)
    )
}

/** Indicador de uva sobre la jalea. */
fun DrawScope.drawGrapeIndicator() {
    // Three berries form a small triangle at the top right: one on top, two below it, shifted r to
    // each side and 1.6 r down.
    val r = size.minDimension * 0.085f
    val cx = size.width * 0.76f
    val cy = size.height * 0.24f
    drawCircle(Color(0xFF6A1B9A), radius = r, center = Offset(cx, cy))
    drawCircle(Color(0xFF8E24AA), radius = r, center = Offset(cx - r, cy + r * 1.6f))
    drawCircle(Color(0xFF8E24AA), radius = r, center = Offset(cx + r, cy + r * 1.6f))
}

/** Icono de caja: carcasa con una flecha hacia abajo. */
fun DrawScope.drawBox() {
    val boxColor = Color(0xFF8D6E63)
    drawRoundRect(
        color = boxColor,
        cornerRadius = androidx.compose.ui.geometry.CornerRadius(size.minDimension * 0.18f)
    )
    // Borde sutil
    drawRoundRect(
        color = Color.Black.copy(alpha = 0.15f),
        cornerRadius = androidx.compose.ui.geometry.CornerRadius(size.minDimension * 0.18f),
        style = Stroke(width = size.minDimension * 0.05f)
    )
    // The shaft runs from 28% to 62% of the height, and the arrowhead below reaches 80%.
    val arrow = Color.White
    val cx = size.width / 2f
    val top = size.height * 0.28f
    val bot = size.height * 0.62f
    drawLine(arrow, Offset(cx, top), Offset(cx, bot), strokeWidth = size.minDimension * 0.12f,
        cap = androidx.compose.ui.graphics.StrokeCap.Round)
    // Cabeza de la flecha
    val head = Path().apply {
        // The head's base sits 2% above the shaft's end so the round cap is covered and no gap
        // shows.
        moveTo(cx - size.width * 0.20f, bot - size.height * 0.02f)
        lineTo(cx, bot + size.height * 0.18f)
        lineTo(cx + size.width * 0.20f, bot - size.height * 0.02f)
        close()
    }
    drawPath(head, arrow)
}

/**
 * A black disc filling the canvas, with a faint lighter disc at 32% of the shorter side.
 */
fun DrawScope.drawBomb() {
    drawCircle(Color.Black, radius = size.minDimension / 2f)
    drawCircle(Color.White.copy(alpha = 0.18f), radius = size.minDimension * 0.32f)
}

/** Bomba de color: círculo blanco con borde, sin símbolo de color. */
fun DrawScope.drawColorBomb() {
    // A white disc with a thin dark outline; the faint inner disc matches the plain bomb's layout,
    // but in dark on white.
    drawCircle(Color.White, radius = size.minDimension / 2f)
    drawCircle(
        Color.Black.copy(alpha = 0.15f),
        radius = size.minDimension / 2f,
        style = Stroke(width = size.minDimension * 0.04f)
    )
    // Círculo interior para distinguirla
    drawCircle(Color.Black.copy(alpha = 0.08f), radius = size.minDimension * 0.32f)
}

fun DrawScope.drawSpecialStripes(special: SpecialKind) {
    // NONE draws nothing; STRIPED_VERTICAL gives vertical stripes, and any other kind reaching
    // here gets horizontal stripes.
    if (special == SpecialKind.NONE) return
    val vertical = special == SpecialKind.STRIPED_VERTICAL
    val w = size.minDimension * 0.13f
    val pad = size.minDimension * 0.08f
    for (i in 1..3) {
        if (vertical) {
            // The three stripes sit at 25%, 50% and 75% of the width, inset by pad at both ends.
            val x = size.width * i / 4f
            drawLine(Color.White, Offset(x, pad), Offset(x, size.height - pad), w, cap = androidx.compose.ui.graphics.StrokeCap.Round)
        } else {
            val y = size.height * i / 4f
            drawLine(Color.White, Offset(pad, y), Offset(size.width - pad, y), w, cap = androidx.compose.ui.graphics.StrokeCap.Round)
        }
    }
}

fun DrawScope.drawShape(shape: Shape) {
    // The fill colour comes from the shape itself, so each shape always draws in its own colour.
    val c = shape.color
    when (shape) {
        Shape.BALL -> drawCircle(c, radius = size.minDimension / 2f)
        Shape.SQUARE -> {
            // The square is inset 6% on each side so its corners don't look larger than the round
            // ball.
            val pad = size.minDimension * 0.06f
            drawRoundRect(
                c,
                topLeft = androidx.compose.ui.geometry.Offset(pad, pad),
                size = androidx.compose.ui.geometry.Size(size.width - 2 * pad, size.height - 2 * pad),
                cornerRadius = androidx.compose.ui.geometry.CornerRadius(size.minDimension * 0.16f)
            )
        }
        Shape.TRIANGLE -> {
            val w = size.width; val h = size.height
            // The triangle's apex is at the top centre and its base fills the full bottom edge of
            // the canvas.
            val path = Path().apply {
                moveTo(w / 2f, 0f); lineTo(w, h); lineTo(0f, h); close()
            }
            drawPath(path, c)
        }
        Shape.CROSS -> {
            // Round caps extend half the stroke width, 14% of the shorter side, past each corner,
            // into the tile's padding.
            val s = size.minDimension * 0.28f
            drawLine(c, androidx.compose.ui.geometry.Offset(0f, 0f), androidx.compose.ui.geometry.Offset(size.width, size.height), s, cap = androidx.compose.ui.graphics.StrokeCap.Round)
            drawLine(c, androidx.compose.ui.geometry.Offset(size.width, 0f), androidx.compose.ui.geometry.Offset(0f, size.height), s, cap = androidx.compose.ui.graphics.StrokeCap.Round)
        }
    }
}
