/*
 * Matches a stream of inputs against a fixed list, keeping only a position counter between feed
 * calls. A full match returns true once and then starts over.
 */
package com.synotor.combogame.ui

/** Sequence matcher: one input per call; a mismatch restarts the match. */
class SecretSequence<T>(private val sequence: List<T>) {
    private var progress = 0

    /**
     * Fires (and resets) when the call completes the sequence. Otherwise the
     * counter advances on a match, or — on mismatch — restarts at 1 if the step
     * matches the first element, else at 0.
     */
    fun feed(step: T): Boolean {
        progress = when {
            // For sequence A,A,B, the inputs A,A,A give progress 1, 2, then 1.
            step == sequence[progress] -> progress + 1
            step == sequence[0] -> 1
            else -> 0
        }
        if (progress < sequence.size) return false
        progress = 0
        return true
    }
}
