/*
 * Shows the player's custom levels and lets them create, edit and delete them, plus the dialog
 * offering the level editor for coins. EditorListScreen keeps a snapshot of repository.all() in
 * Compose state and reads it again after every create or delete. Two state values, creating and
 * deleting, decide which dialog appears above the screen. The dialogs only report choices back
 * through callbacks, and the screen does the repository work. Spending coins is left to the caller
 * through onSpendCoins; the dialogs only compare the coin count with the price to enable their
 * buttons.
 */
package com.synotor.combogame.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.synotor.combogame.R
import com.synotor.combogame.data.CustomLevelRepository
import com.synotor.combogame.model.CustomLevel

/**
 * Int.MAX_VALUE is shown as "∞" for unlimited coins; any other count is printed as a decimal
 * number, so 250 becomes "250".
 */
private fun coinsText(coins: Int): String =
    if (coins == Int.MAX_VALUE) "∞" else coins.toString()

/**
 * Tela "ComboGame editor": lista os níveis do jogador e traz o botão
 * para criar um novo. Os botões "Criar um" e "Voltar" ficam no rodapé.
 *
 * Ao criar um nível (ou ao tocar em "Editar" num existente), chama
 * [onEdit] com o id do nível. Criar um nível novo cobra 10 moedas por
 * meio de [onSpendCoins] (que devolve false se não houver moedas — aí
 * nem o nível é criado).
 */
@Composable
fun EditorListScreen(
    repository: CustomLevelRepository,
    coins: Int,
    onSpendCoins: (Int) -> Boolean,
    onEdit: (Int) -> Unit,
    onBack: () -> Unit,
) {
    // The list is read once on first composition and kept by remember. It only changes when the
    // create or delete handlers below assign it again.
    var levels by remember { mutableStateOf(repository.all()) }
    // While true, NewLevelDialog is shown over the screen.
    var creating by remember { mutableStateOf(false) }
    // Holds the level waiting for delete confirmation, and null means no dialog. Keeping the whole
    // level rather than just its id gives the dialog the name to show.
    var deleting by remember { mutableStateOf<CustomLevel?>(null) }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(Color(0xFFFB8C00).copy(alpha = 0.18f), MaterialTheme.colorScheme.background)
                )
            ),
        contentAlignment = Alignment.TopCenter,
    ) {
        // The 720dp cap keeps the column narrow on wide screens. safeDrawingPadding keeps content
        // clear of system bars and cutouts before the 24dp inner padding is added.
        Column(
            modifier = Modifier
                .widthIn(max = 720.dp)
                .fillMaxSize()
                .safeDrawingPadding()
                .padding(24.dp),
        ) {
            Text(
                "ComboGame editor",
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(16.dp))
            Text(
                "Níveis seus:",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
            )
            Spacer(Modifier.height(8.dp))

            // The empty-state Box takes weight(1f), the same space the list would use, so the two
            // buttons stay pinned to the bottom either way.
            if (levels.isEmpty()) {
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "Você ainda não criou nenhum nível.\n" +
                            "Toque em “Criar um” para começar!",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            } else {
                // weight(1f) gives the list the height left after the header and buttons, so it
                // scrolls while the buttons stay visible.
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Keying by id keeps each row's identity when another level is removed.
                    // LazyColumn requires these keys to be unique within the list. onDelete only
                    // records the level, so every deletion goes through DeleteLevelDialog.
                    items(levels, key = { it.id }) { level ->
                        CustomLevelRow(
                            level = level,
                            onEdit = { onEdit(level.id) },
                            onDelete = { deleting = level },
                        )
                    }
                }
            }

            Spacer(Modifier.height(12.dp))
            // This only opens the dialog. Coins are charged later, in onCreate.
            Button(
                onClick = { creating = true },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp),
            ) {
                Text("Criar um")
            }
            Spacer(Modifier.height(8.dp))
            OutlinedButton(
                onClick = onBack,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp),
            ) { Text("Voltar") }
        }
    }

    if (creating) {
        // The suggestion is based on the current count, not on ids. For example, with 2 levels it
        // is "Meu nível 3".
        NewLevelDialog(
            suggestedName = "Meu nível ${levels.size + 1}",
            coins = coins,
            onCreate = { name ->
                if (onSpendCoins(10)) {
                    // The charge happens first. If onSpendCoins(10) returns false, nothing is
                    // created and the dialog stays open. On success, the dialog closes, the list
                    // is refreshed so the new level is there when the player comes back, and
                    // onEdit opens the editor on the id the repository gave the new level.
                    val created = repository.create(name)
                    creating = false
                    levels = repository.all()
                    onEdit(created.id)
                }
            },
            onDismiss = { creating = false },
        )
    }

    // Confirm deletes by id, reads the list again and clears the pending level. Dismiss only
    // clears it, so the repository is not touched.
    deleting?.let { level ->
        DeleteLevelDialog(
            name = level.name,
            onConfirm = {
                repository.delete(level.id)
                levels = repository.all()
                deleting = null
            },
            onDismiss = { deleting = null },
        )
    }
}

/**
 * Draws one level as a rounded card tinted with its difficulty's accent color: 12% alpha for the
 * fill and 60% for the 2dp border.
 */
@Composable
private fun CustomLevelRow(
    level: CustomLevel,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
) {
    val accent = level.difficulty.accentColor
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(accent.copy(alpha = 0.12f))
            .border(2.dp, accent.copy(alpha = 0.6f), RoundedCornerShape(16.dp))
            .padding(start = 16.dp, top = 10.dp, bottom = 10.dp, end = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text all width not used by the two fixed-size icon buttons. A long
        // name is cut to one ellipsized line.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = level.name,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // For example, rows 8, cols 9, moves 20 and one objective gives "8×9 · 20 jogadas · 1
            // objetivo". The singular is used only when the count is exactly 1, so 0 reads "0
            // objetivos".
            Text(
                text = "${level.rows}×${level.cols} · ${level.moves} jogadas · " +
                    "${level.objectives.size} " +
                    if (level.objectives.size == 1) "objetivo" else "objetivos",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        Spacer(Modifier.width(8.dp))
        RowIconButton(R.drawable.ic_edit, "Editar", onEdit)
        Spacer(Modifier.width(8.dp))
        RowIconButton(R.drawable.ic_delete, "Excluir", onDelete)
    }
}

/**
 * A 46dp tappable tile around a 22dp icon. Clip comes before background and clickable, so both the
 * fill and the touch ripple follow the rounded shape. contentDescription is the label read by
 * accessibility services.
 */
@Composable
private fun RowIconButton(iconRes: Int, contentDescription: String, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .size(46.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.8f))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Image(
            painter = painterResource(iconRes),
            contentDescription = contentDescription,
            modifier = Modifier.size(22.dp),
        )
    }
}

@Composable
private fun NewLevelDialog(
    suggestedName: String,
    coins: Int,
    onCreate: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Starts from the suggestion and keeps the user's edits across recompositions. A later change
    // to suggestedName does not reset the field while the dialog is open.
    var name by remember { mutableStateOf(suggestedName) }
    // The 10 here matches the onSpendCoins(10) charge in EditorListScreen. A disabled button stops
    // the tap, but the caller still decides through onSpendCoins whether the charge succeeds.
    val canAfford = coins >= 10
    AnimatedDialog(onDismiss) {
        EditorDialogCard(
            title = "Novo nível",
            buttons = {
                Button(
                    onClick = { onCreate(CustomLevelRepository.cleanName(name, suggestedName)) },
                    modifier = Modifier.weight(1f),
                    enabled = canAfford,
                ) { Text("Criar (10 moedas)") }
                OutlinedButton(onClick = onDismiss, modifier = Modifier.weight(1f)) {
                    Text("Cancelar")
                }
            },
        ) {
            OutlinedTextField(
                value = name,
                onValueChange = { name = it.take(CustomLevel.MAX_NAME_LENGTH) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Nome do nível") },
                singleLine = true,
            )
            Spacer(Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "Você tem ",
                    style = MaterialTheme.typography.bodyMedium,
                )
                Image(
                    painter = painterResource(R.drawable.ic_coin),
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                )
                Text(
                    text = " ${coinsText(coins)}.",
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // The red warning appears exactly when the create button is disabled, with fewer than
            // 10 coins.
            if (!canAfford) {
                Text(
                    text = "Moedas insuficientes para criar um nível.",
                    color = Color(0xFFE53935),
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
    }
}

/**
 * Only reports confirm or dismiss. The caller performs the deletion and closes the dialog by
 * clearing its state.
 */
@Composable
private fun DeleteLevelDialog(
    name: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    AnimatedDialog(onDismiss) {
        EditorDialogCard(
            title = "Excluir nível?",
            buttons = {
                Button(onClick = onConfirm, modifier = Modifier.weight(1f)) {
                    Text("Excluir")
                }
                OutlinedButton(onClick = onDismiss, modifier = Modifier.weight(1f)) {
                    Text("Cancelar")
                }
            },
        ) {
            // No refund happens in the caller's onConfirm either, so this text matches what
            // deleting does.
            Text(
                text = "“$name” será apagado para sempre. As moedas gastas para " +
                    "criá-lo não voltam.",
            )
        }
    }
}

/**
 * Diálogo da oferta do editor: custa 1000 moedas do ComboGame e a
 * compra é única.
 */
@Composable
fun EditorOfferDialog(
    coins: Int,
    onBuy: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The 1000-coin threshold only enables the Comprar button. This dialog deducts nothing itself,
    // and the purchase is whatever onBuy does. A count of Int.MAX_VALUE always passes and is shown
    // as "∞".
    val canAfford = coins >= 1000
    AnimatedDialog(onDismiss) {
        EditorDialogCard(
            title = "Adquirir o Editor de níveis?",
            buttons = {
                Button(
                    onClick = onBuy,
                    modifier = Modifier.weight(1f),
                    enabled = canAfford,
                ) { Text("Comprar") }
                OutlinedButton(onClick = onDismiss, modifier = Modifier.weight(1f)) {
                    Text("Cancelar")
                }
            },
        ) {
            Text(
                text = "Custa 1000 moedas do ComboGame",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
            )
            Spacer(Modifier.height(12.dp))
            Text(
                text = "Crie os seus próprios níveis: desenhe o tabuleiro peça por " +
                    "peça, use gelo, gelatina, uvas, fogo, barris, caixas, gravidade " +
                    "e peças especiais, escolha os objetivos e as jogadas, e teste " +
                    "tudo na hora.",
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = "• Criar cada nível custa 10 moedas.",
                style = MaterialTheme.typography.bodyMedium,
            )
            Text(
                text = "• A compra é única e fica salva neste aparelho.",
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.height(12.dp))
            // The same coin line as in NewLevelDialog, in bold. coinsText turns an unlimited
            // balance into "∞" instead of a large number.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "Você tem ",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyMedium,
                )
                Image(
                    painter = painterResource(R.drawable.ic_coin),
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                )
                Text(
                    text = " ${coinsText(coins)}.",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // Shown exactly when Comprar is disabled, with fewer than 1000 coins.
            if (!canAfford) {
                Text(
                    text = "Moedas insuficientes.",
                    color = Color(0xFFE53935),
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
    }
}
