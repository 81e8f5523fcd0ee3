package com.synotor.combogame.engine

import com.synotor.combogame.model.Cell
import com.synotor.combogame.model.GameStatus
import com.synotor.combogame.model.SpecialKind
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Game engine. A player's swap is checked, animated, resolved through matches, specials,
// fire, jelly and oil barrels, then cascades until the board settles and the game state
// is updated.
class GameEngine(
    private val levelDefinition: LevelDefinition,
    private val scope: CoroutineScope
) {
    private val scoreMultiplier = levelDefinition.scoreMultiplier

    private var boxesOpenedOnCurrentPage = 0

    // ─── Main move ───────────────────────────────────────────────────────────

    suspend fun attemptSwap(a: Cell, b: Cell) {
        if (isBusy || status != GameStatus.PLAYING) return
        if (isBlocked(a) || isBlocked(b)) return
        if (isFrozenAt(a) || isFrozenAt(b)) return
        if (isJellyAt(a) || isJellyAt(b)) return
        if (isFireAt(a) || isFireAt(b)) return
        if (isBarrelAt(a) || isBarrelAt(b)) return

        // isBusy blocks overlapping swaps while this suspends through the delays; finally clears
        // it on every exit, including the early return for a swap that is undone.
        isBusy = true
        try {
            swapGrid(a, b)
            publishTiles()
            delay(180)

            val aKind = specialKindAt(a)
            val bKind = specialKindAt(b)
            val involved = HashSet<Cell>()
            if (aKind != SpecialKind.NONE) involved.add(a)
            if (bKind != SpecialKind.NONE) involved.add(b)

            // A color bomb paired with any other special takes its own path through
            // prepareColorBombCombo instead of comboEffect.
            val isColorPair = a != b &&
                aKind != SpecialKind.NONE && bKind != SpecialKind.NONE &&
                (aKind == SpecialKind.COLOR_BOMB || bKind == SpecialKind.COLOR_BOMB)

            val normalMatches = findMatches()

            // Invalid if no match, no special activated and no color bomb pair: swap back
            if (!isColorPair && involved.isEmpty() && normalMatches.isEmpty()) {
                swapGrid(a, b)
                publishTiles()
                delay(180)
                return
            }

            // A move is spent only after the swap proved valid; a swap that is undone costs
            // nothing.
            movesLeft--

            val matchResult = processMatches(normalMatches, b)
            var turnScore = matchResult.bonus

            // --- First pass: resolve the combo / specials activated by the swap ---
            val firstPass: ExpandResult = if (isColorPair) {
                val (extra, pts) = prepareColorBombCombo(aKind, bKind, a, b)
                turnScore += pts
                expandSpecials(matchResult.toClear, extra)
            } else {
                // A player's swap of two specials forms a combo only when the cells differ; when a
                // equals b, just the involved specials fire.
                val combo = if (a != b) comboEffect(aKind, bKind, b) else null
                val activated = combo ?: involved
                val result = expandSpecials(matchResult.toClear, activated)
                if (combo != null) {
                    blastTrigger++
                    // The combo's cells are added to the effect cells shown while clearing.
                    result.copy(effectCells = result.effectCells + combo)
                } else {
                    result
                }
            }

            // --- Settle the first destruction wave ---
            // Fire in the wave is destroyed first, then frozen tiles break; boxes, barrels
            // and jelly are kept out of the cells to clear. Jelly next to the destruction
            // is broken, barrels hit by blasts are set off, and the remaining fire is resolved.
            val firstAfterBoxes = withoutBarrels(withoutBoxes(breakFrozenIn(destroyFireIn(firstPass.cells))))
            // Tiles in firstAfterBoxes but not toClear are jelly cells that were hit; they are
            // passed on so jelly next to them also breaks.
            var toClear = withoutJelly(firstAfterBoxes)
            val blastCells: Set<Cell> = firstPass.blastCells
            breakAdjacentJelly(toClear, blastCells, firstAfterBoxes - toClear)
            triggerOilBarrels(blastCells)
            resolveFireHazards()
            var effectCells: Set<Cell> = firstPass.effectCells

            var cascadeLevel = 1
            var boxesAtGoal = findBoxesAtGoal()

            // Loops until a pass clears nothing and no box sits at its goal; each pass refills the
            // board, so matches made by falling tiles keep the turn going.
            while (toClear.isNotEmpty() || boxesAtGoal.isNotEmpty()) {
                val allClearedThisStep = toClear + boxesAtGoal

                if (boxesAtGoal.isNotEmpty()) {
                    boxesOpened += boxesAtGoal.size
                    boxesOpenedOnCurrentPage += boxesAtGoal.size
                }

                // Boxes opening award bonus score
                val boxBonus = boxesAtGoal.size * 50
                // Everything in the pass is scaled by the cascade level, so later waves pay more.
                // Example: 12 cells, 30 bonus, no boxes, level 2, multiplier 1 gives (120 + 30) *
                // 2 = 300.
                score += (allClearedThisStep.size * 10 + turnScore + boxBonus) * cascadeLevel * scoreMultiplier
                tallyCollected(toClear)

                markClearing(allClearedThisStep, effectCells)
                delay(220)

                applyGravityAndRefill(allClearedThisStep)
                publishTiles()
                delay(260)

                // Re-evaluate
                val nextMatches = findMatches()
                // No swap target during cascades, so specials made here are placed without the
                // player's cell.
                val nextResult = processMatches(nextMatches, null)
                turnScore = nextResult.bonus

                val expanded = expandSpecials(nextResult.toClear)
                val afterFire = destroyFireIn(expanded.cells)
                val afterFrozen = breakFrozenIn(afterFire)
                val afterBoxes = withoutBarrels(withoutBoxes(afterFrozen))
                val afterJelly = withoutJelly(afterBoxes)
                val freshlyBroken = afterBoxes - afterJelly
                toClear = afterJelly

                // Jelly next to newly destroyed tiles is broken.
                breakAdjacentJelly(toClear, expanded.blastCells, freshlyBroken)
                triggerOilBarrels(expanded.blastCells)
                resolveFireHazards()
                effectCells = expanded.effectCells

                cascadeLevel++
                boxesAtGoal = findBoxesAtGoal()
            }

            maybeAdvancePage()

            updateViewport()

            // Reshuffle happens after the board settles and before the win and loss check, so a
            // dead board never ends the game by itself.
            if (!hasAnyPossibleMove()) {
                delay(300)
                reshuffleInPlace()
                publishTiles()
                delay(260)
            }

            if (objectivesMet()) {
                status = GameStatus.WON
            } else if (movesLeft <= 0) {
                status = GameStatus.LOST
            }
        } finally {
            isBusy = false
        }
    }

}
