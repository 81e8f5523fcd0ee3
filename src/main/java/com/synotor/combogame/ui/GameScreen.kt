/*
 * Draws one level's play screen and reacts to how it ends. GameScreen keeps a GameEngine for the
 * current level and retry count, and shows the score, the moves left, the board and a panel of
 * objectives. When the engine reports a win or a loss, it opens a result dialog. Every objective
 * widget gets its number from objectiveProgress, which reads the engine's counters, and its label
 * and accent colour from objectiveLabel and objectiveColor. Coin rewards and purchases go through
 * callbacks from the caller, and progress and the tutorial flag are saved through
 * ProgressRepository. A first-visit tutorial dialog can sit on top of the screen.
 */
package com.synotor.combogame.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.synotor.combogame.data.ProgressRepository
import com.synotor.combogame.engine.GameEngine
import com.synotor.combogame.model.Boosters
import com.synotor.combogame.model.GameStatus
import com.synotor.combogame.model.LEVELS
import com.synotor.combogame.model.LevelConfig
import com.synotor.combogame.model.Objective
import com.synotor.combogame.model.SpecialKind
import com.synotor.combogame.model.jellyLevelLabel

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * Price in coins of the moves refill that is offered after a loss; it is used both for the
 * affordability check and for the button caption.
 */
private const val MOVES_REFILL_COST = 120
/**
 * Number of moves added by one purchase; it is used both in the purchase callback and in the
 * button caption, so changing it here keeps the two in step.
 */
private const val MOVES_REFILL_AMOUNT = 8

@Composable
fun GameScreen(
    level: LevelConfig,
    boosters: Boosters = Boosters(),
    progressRepository: ProgressRepository,
    coins: Int,
    onEarnCoins: (Int) -> Unit,
    onSpendCoins: (Int) -> Boolean,
    onExitToMenu: () -> Unit,
    onNextLevel: (Int) -> Unit,
) {
    // Retry counter, kept separately for each level; incrementing it from either dialog is the
    // only way the screen restarts a level without leaving it.
    var retryKey by remember(level.id) { mutableStateOf(0) }
    // A new engine is built whenever the level or retryKey changes, so "Tentar Novamente" throws
    // away the old board and counters.
    val engine = remember(level.id, retryKey) {
        GameEngine(level, boosters)
    }
    // starsEarned and coinsEarned use the same keys as the engine, so a retry resets them to 0
    // together with the new engine.
    var starsEarned by remember(level.id, retryKey) { mutableStateOf(0) }
    var coinsEarned by remember(level.id, retryKey) { mutableStateOf(0) }
    val levelTutorial = LEVEL_TUTORIALS[level.id]
    // Keyed only on level.id, so a retry does not bring the tutorial back. The repository is asked
    // only when the level changes, and only if a tutorial entry exists for this level.
    var showTutorial by remember(level.id) { mutableStateOf(levelTutorial != null && !progressRepository.hasSeenTutorial(level.id)) }

    // Runs again whenever the engine instance or the status it reports changes. The win branch
    // therefore runs once per finished engine, and a retry's new engine starts clean. The result
    // dialog reads starsEarned and coinsEarned, which become non-zero only after this effect has
    // run.
    LaunchedEffect(engine, engine.status) {
        if (engine.status == GameStatus.WON) {
            // Stars come from the level config, based on the moves left when the win happens.
            val stars = level.starsFor(engine.movesLeft)
            starsEarned = stars
            progressRepository.recordResult(
                level.id,
                engine.score,
                stars,
                engine.movesLeft,
            )
            // Each unused move pays one coin; for example, winning with 4 moves left gives 4
            // coins. With 0 moves left nothing is awarded, coinsEarned stays 0, and the dialog
            // leaves out the coin line.
            if (engine.movesLeft > 0) {
                coinsEarned = engine.movesLeft
                onEarnCoins(engine.movesLeft)
            }
        }
    }

    // Vertical layout with a gradient from the difficulty's accent colour at 16% alpha to the
    // theme background. Padding for the safe drawing area is applied before the 20dp inner
    // padding.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(
                        level.difficulty.accentColor.copy(alpha = 0.16f),
                        MaterialTheme.colorScheme.background,
                    )
                )
            )
            .safeDrawingPadding()
            .padding(20.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedButton(
                onClick = onExitToMenu,
                border = BorderStroke(2.dp, Color(0xFF43A047)),
                colors = ButtonDefaults.outlinedButtonColors(
                    containerColor = Color(0xFF1B5E20).copy(alpha = 0.25f),
                    contentColor = Color(0xFF2E7D32),
                ),
            ) {
                Text("← Menu")
            }
            Spacer(Modifier.width(8.dp))
            Text(
                text = level.name,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = level.difficulty.accentColor,
            )
            // The badge and its spacer are drawn only when the difficulty has a badge label.
            level.difficulty.badgeLabel?.let { badge ->
                Spacer(Modifier.width(8.dp))
                DifficultyBadge(badge, level.difficulty.accentColor)
            }
        }
        Spacer(Modifier.height(12.dp))

        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            StatBlock("Pontos", engine.score.toString())
            Spacer(Modifier.width(48.dp))
            // The moves counter turns red once 5 or fewer moves are left, for example at 5 but not
            // at 6.
            val movesColor = if (engine.movesLeft <= 5) Color(0xFFE53935) else MaterialTheme.colorScheme.onSurface
            StatBlock("Movimentos", engine.movesLeft.toString(), valueColor = movesColor)
        }

        Spacer(Modifier.height(16.dp))
        // The weighted Box takes the height left over by the header and the objectives panel. The
        // board inside is a square as wide as the screen and is pinned to the top of that space.
        Box(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            contentAlignment = Alignment.TopCenter,
        ) {
            BoardView(
                engine = engine,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f),
            )
        }
        Spacer(Modifier.height(16.dp))
        // The panel reads the engine's counters directly, so it shows live progress during play.
        ObjectivesPanel(level, engine, Modifier.fillMaxWidth())
    }

    // The dismiss callback saves the tutorial as seen before hiding it, so it does not come back
    // on later visits to this level.
    if (showTutorial && levelTutorial != null) {
        TutorialDialog(
            levelTutorial,
            { progressRepository.markTutorialSeen(level.id); showTutorial = false },
        )
    }

    if (engine.status == GameStatus.WON) {
        // A "next level" exists only if LEVELS has an entry whose id is exactly one higher. For
        // example, level 7 gets a next button only if a level with id 8 is defined, and onNext
        // asks for that same id.
        val hasNext = LEVELS.any { it.id == level.id + 1 }
        LevelResultDialog(
            won = true,
            level = level,
            engine = engine,
            stars = starsEarned,
            coinsEarned = coinsEarned,
            hasNextLevel = hasNext,
            canBuyMoves = false,
            onBuyMoves = {},
            onRetry = { retryKey++ },
            onNext = { onNextLevel(level.id + 1) },
            onMenu = onExitToMenu,
        )
    } else if (engine.status == GameStatus.LOST) {
        // The buy button is offered only when the balance covers the full cost; for example, 119
        // coins hides it and 120 shows it.
        val canAfford = coins >= MOVES_REFILL_COST
        LevelResultDialog(
            won = false,
            level = level,
            engine = engine,
            stars = 0,
            coinsEarned = 0,
            hasNextLevel = false,
            canBuyMoves = canAfford,
            onBuyMoves = {
                if (onSpendCoins(MOVES_REFILL_COST)) {
                    // Moves are added only when onSpendCoins reports that the spend went through;
                    // if it fails, the engine is left in its lost state.
                    engine.addMovesAndResume(MOVES_REFILL_AMOUNT)
                }
            },
            onRetry = { retryKey++ },
            onNext = {},
            onMenu = onExitToMenu,
        )
    }
}

/**
 * One score-style figure: the value is drawn large and bold above a small label, and both are
 * centred in a column.
 */
@Composable
private fun StatBlock(
    label: String,
    value: String,
    valueColor: androidx.compose.ui.graphics.Color = MaterialTheme.colorScheme.onSurface,
) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, color = valueColor)
        Text(label, style = MaterialTheme.typography.labelMedium)
    }
}

/**
 * Pill-shaped label. RoundedCornerShape(50) rounds each corner by 50% of the shorter side, which
 * gives fully round ends, and the text is always white on the given colour.
 */
@Composable
internal fun DifficultyBadge(text: String, color: Color) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(color)
            .padding(horizontal = 10.dp, vertical = 4.dp),
    ) {
        Text(
            text = text,
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Bold,
            color = Color.White,
        )
    }
}

/**
 * Lays out the objectives as a grid of cards with two per row, or as a compact list when there are
 * many; both read their numbers from objectiveProgress.
 */
@Composable
private fun ObjectivesPanel(level: LevelConfig, engine: GameEngine, modifier: Modifier = Modifier) {
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text("Objetivos", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        if (level.objectives.size >= 5) {
            // Com 5 ou mais objetivos, usa a lista compacta em vez da grade de cartoes.
            for (obj in level.objectives) {
                ObjectiveRow(obj, objectiveProgress(obj, engine))
            }
        } else {
            // chunked(2) splits the objectives into pairs; for example, three objectives become a
            // row with two cards and a row with one.
            for (row in level.objectives.chunked(2)) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    for (obj in row) {
                        ObjectiveCard(obj, objectiveProgress(obj, engine), Modifier.weight(1f))
                    }
                    // Linha incompleta (apenas 1 cartao): o espacador mantem o
                    // cartao com a mesma largura dos demais.
                    if (row.size == 1) Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * Square-ish card with an icon and a "current/target" count; a goal counts as done once current
 * reaches or passes target.
 */
@Composable
private fun ObjectiveCard(obj: Objective, current: Int, modifier: Modifier = Modifier) {
    val target = obj.target
    val accent = objectiveColor(obj)
    val done = current >= target
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .background(accent.copy(alpha = 0.12f))
            .border(
                width = if (done) 2.dp else 1.dp,
                color = if (done) Color(0xFF43A047) else accent.copy(alpha = 0.4f),
                shape = RoundedCornerShape(14.dp),
            )
            .padding(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(Modifier.size(40.dp), contentAlignment = Alignment.Center) {
            ObjectiveIcon(obj, Modifier.fillMaxSize())
            // When the goal is done, a small green check circle is laid over the bottom-right
            // corner of the icon.
            if (done) {
                Box(
                    Modifier
                        .align(Alignment.BottomEnd)
                        .size(18.dp)
                        .clip(CircleShape)
                        .background(Color(0xFF43A047)),
                    contentAlignment = Alignment.Center,
                ) {
                    Text("\u2713", color = Color.White, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
        Spacer(Modifier.height(6.dp))
        // The shown count is capped at target; for example, 37 of 30 shows "30/30".
        Text(
            text = "${current.coerceAtMost(target)}/$target",
            fontWeight = FontWeight.Bold,
            color = if (done) Color(0xFF43A047) else MaterialTheme.colorScheme.onSurface,
        )
    }
}

/** Icone em miniatura do objetivo, reaproveitando a arte do tabuleiro. */
@Composable
private fun ObjectiveIcon(obj: Objective, modifier: Modifier = Modifier) {
    // Picks the drawing for each objective kind; the ice, jelly and fire overlays get fixed
    // arguments here, except PopJelliesAtLevel, which passes the objective's own level.
    Canvas(modifier = modifier) {
        when (obj) {
            is Objective.ReachScore -> drawStarIcon(Color(0xFFFFC107))
            is Objective.CollectShape -> drawShape(obj.shape)
            is Objective.OpenBoxes -> drawBox()
            is Objective.ActivateColorBombs -> drawColorBomb()
            is Objective.BreakIce -> {
                drawIconBackground()
                drawIceOverlay(2)
            }
            is Objective.PopJellies -> drawJellyOverlay(3)
            is Objective.PopJelliesAtLevel -> drawJellyOverlay(obj.level)
            is Objective.CollectGrapes -> drawGrapesIcon()
            is Objective.CollectAnyShape -> drawMultiShapeIcon(obj.shapes)
            is Objective.ExtinguishFire -> drawFireOverlay(1f, 3)
            is Objective.ActivateStriped -> {
                drawIconBackground()
                drawSpecialStripes(SpecialKind.STRIPED_HORIZONTAL)
            }
        }
    }
}

/** Fundo arredondado sutil atras de alguns icones de objetivo. */
private fun DrawScope.drawIconBackground() {
    // The corner radius is 16% of the shorter side; for a 40px icon that is 6.4px. The rectangle
    // fills the whole canvas.
    val r = size.minDimension * 0.16f
    drawRoundRect(color = Color(0xFF90A4AE), cornerRadius = CornerRadius(r, r))
}

/** Um cacho de quatro uvas. */
private fun DrawScope.drawGrapesIcon() {
    // Each grape's radius is 20% of the shorter side. For a 100px icon: radius 20, top grape at
    // (50, 28), side grapes 18px left and right and 30px lower at (32, 58) and (68, 58), and the
    // bottom grape at (50, 82). The top grape uses a darker purple than the rest.
    val pearlR = size.minDimension * 0.20f
    val cx = size.width / 2f
    val top = size.height * 0.28f
    val dx = pearlR * 0.9f
    val dyOffset = pearlR * 1.5f
    drawCircle(Color(0xFF6A1B9A), pearlR, Offset(cx, top))
    drawCircle(Color(0xFF8E24AA), pearlR, Offset(cx - dx, top + dyOffset))
    drawCircle(Color(0xFF8E24AA), pearlR, Offset(cx + dx, top + dyOffset))
    drawCircle(Color(0xFF8E24AA), pearlR, Offset(cx, top + 2.7f * pearlR))
}

/**
 * Desenha, lado a lado, um circulo na cor de cada uma das [shapes].
 */
private fun DrawScope.drawMultiShapeIcon(shapes: Set<com.synotor.combogame.model.Shape>) {
    // Shapes are drawn in the set's iteration order.
    val list = shapes.toList()
    // Clamped to at least 1 so an empty set does not divide by zero; with no shapes, nothing is
    // drawn.
    val count = list.size.coerceAtLeast(1)
    val slotWidth = size.width / count
    // Each circle's radius is 35% of the smaller of the slot width and the height. For example, 3
    // shapes in a 90×40 canvas give slots 30 wide, a radius of 10.5 and centres at x = 15, 45 and
    // 75.
    val radius = minOf(slotWidth, size.height) * 0.35f
    list.forEachIndexed { index, shape ->
        val cx = (index + 0.5f) * slotWidth
        drawCircle(shape.color, radius = radius, center = Offset(cx, size.height / 2f))
    }
}

/** Estrela de 5 pontas preenchida. */
private fun DrawScope.drawStarIcon(color: Color) {
    val cx = size.width / 2f
    val cy = size.height / 2f
    val outerR = size.minDimension / 2f
    // The inner vertices sit at 45% of the outer radius; a 40px icon has an outer radius of 20 and
    // an inner radius of 9.
    val innerR = outerR * 0.45f
    val path = Path()
    // Ten vertices 36° apart alternate between the outer and inner radius. Starting at -90° puts
    // the first point straight up, because y grows downward on the canvas.
    for (i in 0 until 10) {
        val angle = i * (PI / 5) - PI / 2
        val r = if (i % 2 == 0) outerR else innerR
        val x = cx + (r * cos(angle)).toFloat()
        val y = cy + (r * sin(angle)).toFloat()
        if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
    }
    path.close()
    drawPath(path, color)
}

/**
 * Compact objective line with a colour dot, a label, the capped count with a check mark when done,
 * and a thin progress bar underneath.
 */
@Composable
private fun ObjectiveRow(obj: Objective, current: Int) {
    val target = obj.target
    val label = objectiveLabel(obj)
    val accent = objectiveColor(obj)
    val done = current >= target
    Column(Modifier.fillMaxWidth()) {
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(12.dp)
                    .clip(CircleShape)
                    .background(accent),
            )
            Spacer(Modifier.width(8.dp))
            Text(
                text = label,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.weight(1f),
            )
            Text(
                text = "${current.coerceAtMost(target)}/$target${if (done) " \u2713" else ""}",
                fontWeight = FontWeight.Bold,
                color = if (done) Color(0xFF43A047) else MaterialTheme.colorScheme.onSurface,
            )
        }
        Spacer(Modifier.height(4.dp))
        // The bar fraction is current divided by target, clamped to 0..1; for example, 15 of 20
        // fills 0.75, and 25 of 20 stays full.
        LinearProgressIndicator(
            progress = { (current.toFloat() / target).coerceIn(0f, 1f) },
            modifier = Modifier
                .fillMaxWidth()
                .height(6.dp)
                .clip(RoundedCornerShape(3.dp)),
            color = accent,
        )
    }
}

/**
 * Maps each objective kind to the engine counter that tracks it. A shape or jelly level missing
 * from the engine's maps counts as 0.
 */
private fun objectiveProgress(obj: Objective, engine: GameEngine): Int = when (obj) {
    is Objective.ReachScore -> engine.score
    is Objective.CollectShape -> engine.collected[obj.shape] ?: 0
    is Objective.OpenBoxes -> engine.boxesOpened
    is Objective.ActivateColorBombs -> engine.colorBombsActivated
    is Objective.BreakIce -> engine.icesBroken
    is Objective.PopJellies -> engine.jelliesPopped
    is Objective.PopJelliesAtLevel -> engine.jelliesPoppedByLevel[obj.level] ?: 0
    is Objective.CollectGrapes -> engine.grapesCollected
    is Objective.CollectAnyShape -> obj.shapes.sumOf { engine.collected[it] ?: 0 }
    is Objective.ExtinguishFire -> engine.firesExtinguished
    is Objective.ActivateStriped -> engine.stripedActivated
}

/**
 * Text shown beside each objective in the compact rows; shape objectives reuse the shape's own
 * label, and several shapes are joined with commas.
 */
private fun objectiveLabel(obj: Objective): String = when (obj) {
    is Objective.ReachScore -> "Pontos"
    is Objective.CollectShape -> obj.shape.label
    is Objective.OpenBoxes -> "Caixas abertas"
    is Objective.ActivateColorBombs -> "Bolas brancas"
    is Objective.BreakIce -> "Gelos quebrados"
    is Objective.PopJellies -> "Gelatinas estouradas"
    is Objective.PopJelliesAtLevel -> "Gelatinas Nível ${jellyLevelLabel(obj.level)}"
    is Objective.CollectGrapes -> "Uvas coletadas"
    is Objective.CollectAnyShape -> obj.shapes.joinToString(", ") { it.label }
    is Objective.ExtinguishFire -> "Fogos apagados"
    is Objective.ActivateStriped -> "Listradas ativadas"
}

/**
 * Accent used for the dot, the progress bar and the card tint. Shape objectives take the shape's
 * own colour; every other kind has a fixed colour.
 */
private fun objectiveColor(obj: Objective): Color = when (obj) {
    is Objective.ReachScore -> Color(0xFFFFC107)
    is Objective.CollectShape -> obj.shape.color
    is Objective.OpenBoxes -> Color(0xFF8D6E63)
    is Objective.ActivateColorBombs -> Color(0xFFBDBDBD)
    is Objective.BreakIce -> Color(0xFF4FC3F7)
    is Objective.PopJellies -> Color(0xFFE91E8C)
    is Objective.PopJelliesAtLevel -> Color(0xFFAD1457)
    is Objective.CollectGrapes -> Color(0xFF7B1FA2)
    is Objective.CollectAnyShape -> Color(0xFF616161)
    is Objective.ExtinguishFire -> Color(0xFFFF5722)
    is Objective.ActivateStriped -> Color(0xFF90A4AE)
}

/**
 * One dialog for both outcomes. won decides the title, the star row, the coin line and the next
 * button, while the purchase button appears only after a loss with canBuyMoves true. Retry and
 * menu are always offered.
 */
@Composable
private fun LevelResultDialog(
    won: Boolean,
    level: LevelConfig,
    engine: GameEngine,
    stars: Int,
    coinsEarned: Int,
    hasNextLevel: Boolean,
    canBuyMoves: Boolean,
    onBuyMoves: () -> Unit,
    onRetry: () -> Unit,
    onNext: () -> Unit,
    onMenu: () -> Unit,
) {
    // onMenu is the first argument to AnimatedDialog, so that dialog receives the exit-to-menu
    // action and not a plain close.
    AnimatedDialog(onMenu) {
        Surface(shape = MaterialTheme.shapes.large, color = MaterialTheme.colorScheme.surface) {
            Column(
                modifier = Modifier.padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = if (won) "Nível Concluído!" else "Fim de Jogo",
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.height(12.dp))

                if (won) {
                    StarRow(stars)
                    Spacer(Modifier.height(16.dp))
                }

                // Lists every objective with its final progress, using the same compact rows as
                // the in-game list.
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    for (obj in level.objectives) {
                        ObjectiveRow(obj, objectiveProgress(obj, engine))
                    }
                }

                if (!won) {
                    Spacer(Modifier.height(12.dp))
                    Text("Você ficou sem movimentos.", style = MaterialTheme.typography.bodyMedium)
                } else {
                    // The coin line shows only when at least one move was left at the win, which
                    // matches the award made in GameScreen's effect.
                    if (coinsEarned > 0) {
                        Spacer(Modifier.height(12.dp))
                        Text(
                            "🪙 +$coinsEarned moedas (jogadas restantes)",
                            style = MaterialTheme.typography.bodyMedium,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                    // When there is no next level after a win, the dialog says the whole game has
                    // been completed.
                    if (!hasNextLevel) {
                        Spacer(Modifier.height(12.dp))
                        Text("Parabéns! Você completou todos os níveis.", style = MaterialTheme.typography.bodyMedium)
                    }
                }

                Spacer(Modifier.height(20.dp))
                // Buttons stack as next level, buy moves, retry and menu. Each optional one brings
                // its own 8dp spacer, so the gaps stay even whichever ones appear.
                if (won && hasNextLevel) {
                    Button(onClick = onNext, modifier = Modifier.fillMaxWidth()) {
                        Text("Próximo Nível")
                    }
                    Spacer(Modifier.height(8.dp))
                }
                if (!won && canBuyMoves) {
                    Button(onClick = onBuyMoves, modifier = Modifier.fillMaxWidth()) {
                        Text("+$MOVES_REFILL_AMOUNT movimentos (🪙 $MOVES_REFILL_COST)")
                    }
                    Spacer(Modifier.height(8.dp))
                }
                OutlinedButton(onClick = onRetry, modifier = Modifier.fillMaxWidth()) {
                    Text("Tentar Novamente")
                }
                Spacer(Modifier.height(8.dp))
                TextButton(onClick = onMenu, modifier = Modifier.fillMaxWidth()) {
                    Text("Voltar ao Menu")
                }
            }
        }
    }
}
