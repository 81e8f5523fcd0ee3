/*
 * Defines the tutorial texts shown to the player and the Compose UI that displays them. Each
 * tutorial is a TutorialContent value: one general game tutorial plus a map of level-specific
 * tutorials keyed by level number. TutorialDialog renders any TutorialContent inside an
 * AnimatedDialog, and TutorialButton is a small round "?" control whose click is handed to the
 * caller, which decides which tutorial to open.
 */
package com.synotor.combogame.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.synotor.combogame.R

/** Conteúdo de um diálogo de tutorial: um ícone, um título, e a lista de passos/dicas. */
data class TutorialContent(
    val emoji: String,
    val title: String,
    val steps: List<String>,
    /** Se informado, substitui o emoji por uma imagem. */
    val imageRes: Int? = null
)

/** Tutorial geral do jogo. */
val GENERAL_TUTORIAL = TutorialContent(
    emoji = "❓",
    title = "Como Jogar",
    steps = listOf(
        "Troque duas peças vizinhas para formar uma fileira de 3 ou mais peças iguais.",
        "Cada nível tem um número limitado de movimentos — complete os objetivos antes que acabem.",
        "4 peças em linha criam uma peça Listrada, que limpa toda a fileira ou coluna.",
        "Um formato em L ou T cria uma Bomba, que explode uma área ao redor.",
        "5 peças em linha criam a Bola Branca — combine com qualquer peça pra limpar todas daquele formato."
    )
)

/** Tutoriais por nível, indexados pelo número do nível. */
val LEVEL_TUTORIALS: Map<Int, TutorialContent> = mapOf(
    1 to TutorialContent(
        emoji = "👋",
        title = "Bem-vindo ao ComboGame!",
        steps = listOf(
            "Arraste ou toque em duas peças vizinhas para trocar elas de lugar.",
            "Forme uma fileira de 3 ou mais peças iguais, na horizontal ou vertical, pra elas sumirem e você ganhar pontos.",
            "O número de movimentos é limitado — acompanhe no topo da tela.",
            "Complete os objetivos listados embaixo do tabuleiro antes que os movimentos acabem."
        ),
        imageRes = R.drawable.tutorial_shapes
    ),
    14 to TutorialContent(
        emoji = "🟫",
        title = "Tutorial da Caixa",
        steps = listOf(
            "A caixa é pura carga: ela nunca entra em uma combinação.",
            "Ela cai por gravidade como qualquer peça, sempre que houver espaço livre embaixo dela.",
            "Limpe as peças abaixo da caixa para ela ir descendo até a posição marcada no tabuleiro.",
            "Quando ela chega lá embaixo, abre sozinha e conta para o objetivo \"Caixas abertas\"."
        )
    ),
    30 to TutorialContent(
        emoji = "🧊",
        title = "Tutorial do Gelo",
        steps = listOf(
            "Uma peça congelada não pode ser trocada de lugar diretamente.",
            "Forme uma combinação que passe por cima dela para rachar o gelo.",
            "Uma peça Listrada ou Bomba também racha o gelo se a explosão alcançar aquela célula.",
            "Gelo Nível II precisa de duas rachaduras — a primeira só revela o Nível I por baixo."
        )
    ),
    45 to TutorialContent(
        emoji = "🍮",
        title = "Tutorial da Gelatina e da Uva",
        steps = listOf(
            "A gelatina cobre a peça embaixo dela — ela não participa de combinações.",
            "Ela estoura por proximidade: faça qualquer combinação do lado dela para tirar uma camada.",
            "A Gelatina Nível V (a mais escura) só aceita o primeiro golpe de uma Listrada ou Bomba.",
            "Algumas gelatinas escondem uma uva — colete estourando a gelatina até o fim para pegá-la."
        )
    ),
    55 to TutorialContent(
        emoji = "🔥",
        title = "Tutorial do Fogo",
        steps = listOf(
            "O fogo é uma armadilha fixa — não pode ser trocado nem combinado normalmente.",
            "Uma caixa que chega numa coluna com fogo embaixo queima e volta direto pro topo, de onde nasceu.",
            "Só uma Listrada ou uma Bomba conseguem destruir o fogo — uma combinação comum ou a Bola Branca nunca alcançam ele.",
            "Destrua o fogo de cada coluna com uma dessas duas peças especiais pra caixa finalmente conseguir descer e abrir."
        )
    ),
    59 to TutorialContent(
        emoji = "🛢️",
        title = "Tutorial do Barril de Óleo",
        steps = listOf(
            "O Barril de Óleo é uma peça fixa, como o fogo — não pode ser trocado nem combinado.",
            "Só uma Listrada ou uma Bomba que atinjam bem do lado dele (na horizontal ou vertical) conseguem ativá-lo — uma combinação comum do lado não faz nada.",
            "Ao ativar, todo fogo que já está no tabuleiro cresce um nível, e o barril ainda derrama 1 ou 2 fogos novos em posições aleatórias.",
            "O fogo tem 4 níveis: Fogo I (pequeno) precisa de 1 golpe pra apagar, Fogo II de 2, Fogo III (médio) de 3, e Fogo IV (grande) de 4 — sempre com Listrada ou Bomba, nunca combinação comum."
        )
    )
)

/**
 * Shows one tutorial as a dialog: an image or emoji header, the bold title, the numbered steps and
 * a full-width OK button. It holds no state of its own, so the caller controls visibility and must
 * stop showing it when onDismiss fires.
 */
@Composable
fun TutorialDialog(content: TutorialContent, onDismiss: () -> Unit) {
    // The same onDismiss is given to the dialog wrapper and to the OK button, so every way of
    // closing the dialog reaches the caller through one callback.
    AnimatedDialog(onDismiss = onDismiss) {
        // Surface supplies the rounded large-shape background from the theme, so the dialog
        // follows the app's light or dark color scheme.
        Surface(shape = MaterialTheme.shapes.large, color = MaterialTheme.colorScheme.surface) {
            // The 24dp padding applies inside the Surface, so every child, including the
            // full-width steps column and button, is inset from the dialog edge.
            Column(
                Modifier
                    .padding(24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // imageRes takes priority over the emoji; of the shown tutorials only level 1 sets
                // it, so it shows its drawable while all others show their emoji. The null check
                // also lets imageRes be passed as a non-null Int to painterResource.
                if (content.imageRes != null) {
                    // The image is decorative (null contentDescription) because the title right
                    // below already names the tutorial.
                    Image(
                        painter = painterResource(content.imageRes),
                        contentDescription = null,
                        modifier = Modifier
                            .size(96.dp)
                            .clip(RoundedCornerShape(20.dp))
                    )
                } else {
                    // The emoji is drawn as plain text at display size, so it scales with the
                    // theme typography rather than at a fixed pixel size like the image.
                    Text(content.emoji, style = MaterialTheme.typography.displaySmall)
                }
                // The spacers set a fixed rhythm of 8dp from header to title and 16dp from title
                // to steps.
                Spacer(Modifier.height(8.dp))
                Text(content.title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(16.dp))

                // spacedBy(12.dp) places the gap only between rows, so a single step gets no extra
                // space and an empty steps list draws nothing.
                Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Step numbers are derived from the zero-based index, so the general
                    // tutorial's five steps are labeled 1 to 5 in list order; reordering the list
                    // renumbers them.
                    content.steps.forEachIndexed { index, step ->
                        Row(verticalAlignment = Alignment.Top) {
                            // The fixed 24dp width makes every step text start at the same
                            // horizontal position whatever the number's own width, and Top
                            // alignment keeps the number beside the first line when a step wraps.
                            Text(
                                "${index + 1}",
                                color = MaterialTheme.colorScheme.primary,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.width(24.dp)
                            )
                            // Step text has no width of its own, so it takes the remaining row
                            // width and wraps instead of overflowing.
                            Text(step, style = MaterialTheme.typography.bodyMedium)
                        }
                    }
                }

                // The larger 20dp gap visually separates the step list from the action button.
                Spacer(Modifier.height(20.dp))
                // Tapping OK only calls onDismiss; no tutorial is marked as seen here.
                Button(onClick = onDismiss, modifier = Modifier.fillMaxWidth()) { Text("OK") }
            }
        }
    }
}

/** Botão de ajuda (ícone "?"). */
@Composable
fun TutorialButton(onClick: () -> Unit) {
    // Modifier order matters: clip comes before background, so the surfaceVariant fill is drawn as
    // a 36dp circle instead of a square.
    Box(
        modifier = Modifier
            .size(36.dp)
            .clip(CircleShape)
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // The "?" uses onSurfaceVariant so it contrasts with the surfaceVariant circle in both
        // light and dark themes.
        Text(
            "?",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
    }
}
