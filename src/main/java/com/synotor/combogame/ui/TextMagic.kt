/*
 * Renders a single-line, terminal-style text field that turns a typed phrase into a coin reward or
 * into God Mode. The typed text and the reply live in remembered state. Pressing Done runs submit,
 * which trims and clears the input, then compares it exactly against the coin phrases first and
 * the secret phrase second. A coin match is recorded in ProgressRepository and its coins go to
 * hooks.onEarnCoins. The outcome is shown as the field's placeholder, which is visible because the
 * input was just cleared.
 */
package com.synotor.combogame.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import com.synotor.combogame.data.ProgressRepository

/** Frase secreta que ativa o God Mode. */
const val GOD_PHRASE = "Before the first match, I was already ComboGame."

/**
 * As 4 frases do "modo mágico". Cada uma dá moedas quando digitada e
 * confirmada. [text] é comparado exatamente no Enter. "God", "cheats",
 * "admin" etc. não são frases: só a secreta de cima.
 */
val TEXT_MAGIC_PHRASES = listOf(
    TextMagicPhrase("hi", "Hi, ComboGame!", 400),
    TextMagicPhrase("level50", "I beat Level 50.", 650),
    TextMagicPhrase("reversed", "emaGobmoC", 250),
    TextMagicPhrase("good_game", "The ComboGame was a good game and I like this game.", 1500),
)

/** God Mode liberado: armado + tudo na Loja desbloqueado + moedas infinitas + 4 frases já usadas. */
private fun ProgressRepository.godModeReady(armed: Boolean): Boolean =
    armed && isAllUnlocked() && hasInfiniteCoins() &&
        TEXT_MAGIC_PHRASES.all { hasUsedPhrase(it.id) }

/** Fonte mono "roboto_mono" do app, com fallback seguro pra Sans se o resource não existir. */
@Composable
private fun rememberMagicFont(): FontFamily {
    val context = LocalContext.current
    // The remember call has no keys, so the resource lookup and font creation happen once and are
    // reused on recomposition.
    val family = remember {
        // getIdentifier returns 0 when the package has no font resource with that name, and that 0
        // selects SansSerif on the next line.
        val identifier = context.resources.getIdentifier("roboto_mono", "font", context.packageName)
        if (identifier != 0) FontFamily(Font(identifier)) else FontFamily.SansSerif
    }
    return family
}

/**
 * Campo "modo mágico" — texto estilo terminal. Digitar uma frase e
 * confirmar ([KeyboardActions.onDone]) dá as moedas; a secreta (com God Mode
 * armado, as 4 frases usadas e tudo na Loja) ativa o God Mode. A resposta
 * aparece no placeholder.
 */
@Composable
fun TextMagicBox(hooks: TextMagicHooks, godArmed: Boolean, modifier: Modifier = Modifier) {
    val repo = hooks.progressRepository
    val haptics = LocalHapticFeedback.current
    var input by remember { mutableStateOf("") }
    // Holds the text shown as the placeholder, starting with the prompt and replaced by the
    // outcome of each submit.
    var reply by remember { mutableStateOf("Digite uma frase mágica") }
    // Fonte mono pra soar "comando de terminal".
    val monoFamily = rememberMagicFont()

    fun submit() {
        // Only outer whitespace is removed, so "  Hi, ComboGame! " matches, but "hi, combogame!"
        // does not.
        val phrase = input.trim()
        // The field is emptied on every submit, whatever the result, so the placeholder shows the
        // reply.
        input = ""
        val coinPhrase = TEXT_MAGIC_PHRASES.firstOrNull { it.text == phrase }
        // Coin phrases are checked before the secret phrase, and any other text, including an
        // empty one, gets the invalid reply.
        reply = when {
            coinPhrase != null -> {
                repo.markPhraseUsed(coinPhrase.id)
                hooks.onEarnCoins(coinPhrase.coins)
                "Ganhou ${coinPhrase.coins} moedas"
            }
            // Because isGodMode is checked first, once God Mode is on, the secret phrase keeps
            // answering without rechecking the arm flag, unlocks, coins or used phrases.
            phrase == GOD_PHRASE && (repo.isGodMode() || repo.godModeReady(godArmed)) -> {
                // This guard limits enabling and vibrating to the switch from off to on.
                if (!repo.isGodMode()) {
                    repo.enableGodMode()
                    // Vibra só na primeira ativação.
                    haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                }
                "..."
            }
            else -> "Frase inválida!"
        }
    }

    // Because singleLine is set, Enter ends editing through ImeAction.Done, and onDone is the only
    // path to submit.
    OutlinedTextField(
        value = input,
        onValueChange = { input = it },
        modifier = modifier.fillMaxWidth(),
        placeholder = { Text(reply, fontFamily = monoFamily) },
        singleLine = true,
        // Sem maiúscula automática nem autocorreção.
        keyboardOptions = KeyboardOptions(
            capitalization = KeyboardCapitalization.None,
            autoCorrectEnabled = false,
            imeAction = ImeAction.Done,
        ),
        keyboardActions = KeyboardActions(onDone = { submit() }),
        textStyle = TextStyle(
            fontFamily = monoFamily,
            fontSize = MaterialTheme.typography.bodyMedium.fontSize,
        ),
    )
}
