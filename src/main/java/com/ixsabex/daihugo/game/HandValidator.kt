/*
 * Delegates to a RuleEngine: interpret builds a PlayedHand from cards and a joker assignment, and
 * isLegal checks it against the state.
 */
package com.ixsabex.daihugo.game

class HandValidator(private val engine: RuleEngine = RuleEngine()) {

    /**
     * Only stairsEnabled is taken from settings.
     */
    fun interpret(
        cards: List<Card>,
        assignment: JokerAssignment?,
        settings: GameSettings,
    ): PlayedHand? = engine.interpret(cards, assignment, settings.stairsEnabled)

    fun isLegal(hand: PlayedHand, state: GameState): Boolean = engine.canPlay(
        hand,
        state.table,
        state.settings,
        state.revolutionActive,
        state.jackBackActive,
        state.sixLock,
    )
}
