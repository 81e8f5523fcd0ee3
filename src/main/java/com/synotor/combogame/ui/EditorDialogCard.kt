/*
 * Lays out the common card for the editor's dialogs on a large-shaped surface, top to bottom: the
 * bold title, the caller's content, then the caller's buttons. Both slots are composable lambdas
 * with scope receivers, so callers can use Column and Row modifiers such as weight inside them.
 */
package com.synotor.combogame.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Cartão dos diálogos do editor: título, conteúdo e uma fileira de botões embaixo. */
@Composable
fun EditorDialogCard(
    title: String,
    buttons: @Composable RowScope.() -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The fixed 24 dp padding and the two spacers set the distances between title, content and
    // buttons for every editor dialog that uses this card.
    Surface(shape = MaterialTheme.shapes.large, color = MaterialTheme.colorScheme.surface) {
        Column(Modifier.padding(24.dp)) {
            Text(title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(16.dp))
            content()
            Spacer(Modifier.height(20.dp))
            // The row fills the card's width, so buttons given weight share it evenly, with 8 dp
            // between them.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), content = buttons)
        }
    }
}
