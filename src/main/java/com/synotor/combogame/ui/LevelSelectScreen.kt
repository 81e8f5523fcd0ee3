/*
 * The menu: every level of LEVELS as a card with its lock, stars, medal and difficulty, the coin
 * balance and the general tutorial. Tapping an open level opens its start dialog, where boosters
 * are picked and paid for through onSpendCoins before onStartLevel runs.
 */
package com.synotor.combogame.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.synotor.combogame.R
import com.synotor.combogame.data.ProgressRepository
import com.synotor.combogame.model.Boosters
import com.synotor.combogame.model.LEVELS
import com.synotor.combogame.model.LevelConfig
import com.synotor.combogame.model.medalFor

/**
 * The locked cards use this gray for their name, border and fill. Their difficulty badge keeps its
 * own color.
 */
private val LOCKED_GRAY = Color(0xFF9E9E9E)

/**
 * Shows the app name, the coin balance passed in as coins, a tutorial button and a three-column
 * grid of every level in LEVELS. onSpendCoins must return whether the spend went through, because
 * StartLevelDialog relies on that answer.
 */
@Composable
fun LevelSelectScreen(
    repository: ProgressRepository,
    coins: Int,
    onSpendCoins: (Int) -> Boolean,
    onStartLevel: (Int, Boosters) -> Unit,
) {
    // The level whose start dialog is open, or null when none is open. A card tap sets it, and it
    // is cleared on cancel or after a paid start.
    var starting by remember { mutableStateOf<LevelConfig?>(null) }
    // When true, the general tutorial dialog is shown. The dialog's own dismiss callback resets
    // it.
    var showTutorial by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .safeDrawingPadding()
            .padding(20.dp),
    ) {
        // The title takes the weight, so the coins and the tutorial button are pushed to the right
        // edge.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                stringResource(R.string.app_name),
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f),
            )
            Text("🪙 $coins", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Spacer(Modifier.width(12.dp))
            TutorialButton { showTutorial = true }
        }
        Spacer(Modifier.height(16.dp))
        // A fixed count of 3 columns, whatever the screen width, with 10 dp gaps both ways.
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Keying by level id keeps each card tied to its own level across recompositions.
            items(LEVELS, key = { it.id }) { level ->
                LevelCard(level, repository) { starting = level }
            }
        }
    }

    // The start dialog opens its own window over the menu, so it is placed outside the Column.
    starting?.let { level ->
        StartLevelDialog(
            level = level,
            coins = coins,
            onPlay = { boosters ->
                // Nothing starts unless the boosters are paid for; with none picked the cost is 0.
                val paid = onSpendCoins(boosters.totalCost())
                if (paid) {
                    // This branch runs only after a successful payment. On a refusal, starting
                    // stays set, and the false returned below keeps the dialog open with its
                    // warning.
                    starting = null
                    onStartLevel(level.id, boosters)
                }
                paid
            },
            onDismiss = { starting = null },
        )
    }
    // Clicking the header's tutorial button sets showTutorial, and the dialog's dismiss clears it
    // again.
    if (showTutorial) {
        TutorialDialog(GENERAL_TUTORIAL) { showTutorial = false }
    }
}

/** Card of one level; a locked level is gray, shows a lock and ignores taps. */
@Composable
private fun LevelCard(level: LevelConfig, repository: ProgressRepository, onOpen: () -> Unit) {
    // Lock state and stars are read straight from the repository each time the card composes.
    val unlocked = repository.isUnlocked(level.id)
    val stars = repository.starsFor(level.id)
    // The accent drives the name color, the 12% fill and the 60% border.
    val accent = if (unlocked) level.difficulty.accentColor else LOCKED_GRAY
    // The clip comes before the background so the fill follows the rounded corners. clickable is
    // disabled when locked, so taps on a locked card do nothing. The padding comes after
    // clickable, so it lies inside the tap area.
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(14.dp))
            .background(accent.copy(alpha = 0.12f))
            .border(2.dp, accent.copy(alpha = 0.6f), RoundedCornerShape(14.dp))
            .clickable(enabled = unlocked, onClick = onOpen)
            .padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(level.name, fontWeight = FontWeight.Bold, color = accent)
        if (!unlocked) {
            Text("🔒", fontSize = 20.sp)
        } else {
            // Only unlocked cards show stars, at 20 sp instead of StarRow's 36 sp default.
            StarRow(stars, starSize = 20.sp)
            // A medal is shown once the level has been won, rated from its best results.
            if (stars > 0) {
                // The rating comes from the stored best score and best moves left, which
                // ProgressRepository keeps separately per level.
                val rating = level.rating(repository.bestScoreFor(level.id), repository.bestMovesLeftFor(level.id))
                Text(medalFor(rating), fontSize = 18.sp)
            }
        }
        // The badge appears only when the difficulty has a label. It uses the difficulty color
        // even on a locked card.
        level.difficulty.badgeLabel?.let { badge -> DifficultyBadge(badge, level.difficulty.accentColor) }
    }
}

/**
 * The level's objectives and the three boosters with their costs. [onPlay] gets the chosen
 * boosters and answers whether they were paid for; when not, the dialog stays open and says so.
 */
@Composable
private fun StartLevelDialog(
    level: LevelConfig,
    coins: Int,
    onPlay: (Boosters) -> Boolean,
    onDismiss: () -> Unit,
) {
    // Keyed by level id, so opening a different level starts with no boosters checked and no
    // warning.
    var boosters by remember(level.id) { mutableStateOf(Boosters()) }
    var refused by remember(level.id) { mutableStateOf(false) }
    // A back press or a tap outside closes the dialog just as Cancel does, with no coins spent.
    AnimatedDialog(onDismiss) {
        Surface(shape = MaterialTheme.shapes.large, color = MaterialTheme.colorScheme.surface) {
            Column(Modifier.padding(24.dp)) {
                Text(level.name, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(12.dp))
                Text("Objetivos", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                for (description in level.objectiveDescriptions()) {
                    Text("• $description", style = MaterialTheme.typography.bodyMedium)
                }
                Spacer(Modifier.height(12.dp))
                Text("Aditivos", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                // Each toggle also clears the warning, so it only describes the current choice.
                BoosterRow("3 bolas brancas", Boosters.COLOR_BOMBS_COST, boosters.extraColorBombs) {
                    boosters = boosters.copy(extraColorBombs = it); refused = false
                }
                BoosterRow("Pontos em dobro", Boosters.SCORE_MULTIPLIER_COST, boosters.scoreMultiplier) {
                    boosters = boosters.copy(scoreMultiplier = it); refused = false
                }
                BoosterRow("2 bombas e 2 listradas", Boosters.BOMBS_AND_STRIPES_COST, boosters.extraBombsAndStripes) {
                    boosters = boosters.copy(extraBombsAndStripes = it); refused = false
                }
                // This shows the balance passed in, so the number refreshes when the caller's coin
                // state changes.
                Text("Você tem 🪙 $coins", style = MaterialTheme.typography.bodyMedium)
                if (refused) {
                    Text(
                        "Moedas insuficientes.",
                        color = Color(0xFFE53935),
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
                Spacer(Modifier.height(16.dp))
                // After a paid start, refused becomes false and the dialog closes through starting
                // = null. After a refusal, refused becomes true and the red line shows.
                Button(onClick = { refused = !onPlay(boosters) }, modifier = Modifier.fillMaxWidth()) {
                    // The cost is recomputed on each recomposition. For example, with only "Pontos
                    // em dobro" checked the label reads "Jogar (🪙 20)", and with nothing checked
                    // it reads plain "Jogar".
                    val cost = boosters.totalCost()
                    Text(if (cost > 0) "Jogar (🪙 $cost)" else "Jogar")
                }
                OutlinedButton(onClick = onDismiss, modifier = Modifier.fillMaxWidth()) { Text("Cancelar") }
            }
        }
    }
}

/**
 * One booster choice: a checkbox, the label, and the cost in coins.
 */
@Composable
private fun BoosterRow(label: String, cost: Int, checked: Boolean, onChange: (Boolean) -> Unit) {
    // Tapping anywhere on the row flips the current value, not just the box.
    Row(
        modifier = Modifier.fillMaxWidth().clickable { onChange(!checked) },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The checkbox passes its new value straight to onChange. The row click passes !checked.
        // Both lead to the same result.
        Checkbox(checked = checked, onCheckedChange = onChange)
        Text(label, modifier = Modifier.weight(1f))
        Text("🪙 $cost", fontWeight = FontWeight.Bold)
    }
}
