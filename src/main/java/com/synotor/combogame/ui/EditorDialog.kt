/*
 * Lists the editor dialogs: settings, objectives, rename, problem list and pre-test warnings.
 */
package com.synotor.combogame.ui

/** Um diálogo por vez, nunca dois empilhados. */
private enum class EditorDialog {
    SETTINGS,
    OBJECTIVES,
    RENAME,

    /** A lista de problemas do nível. */
    PROBLEMS,

    /** Avisos antes da rodada-teste. */
    TEST_WARNINGS,
}
