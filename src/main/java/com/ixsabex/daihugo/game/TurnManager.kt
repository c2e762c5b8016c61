package com.ixsabex.daihugo.game

/**
 * ターン進行と局所ルールの処理。Every call returns the state unchanged when the move is not allowed.
 */
class TurnManager(private val engine: RuleEngine = RuleEngine()) {

    fun play(state: GameState, cards: List<Card>, assignment: JokerAssignment?): GameState {
        if (state.phase != Phase.PLAYING || cards.isEmpty()) return state
        val player = state.players[state.currentPlayer]
        if (!cards.all { it in player.hand }) return state
        val hand = engine.interpret(cards, assignment, state.settings.stairsEnabled) ?: return state
        if (!engine.canPlay(hand, state.table, state.settings, state.revolutionActive, state.jackBackActive, state.sixLock)) return state
        val effects = engine.effects(hand, state.settings)
        val played = state.copy(
            players = state.handsWithout(player.id, cards),
            table = hand,
            lastPlayer = player.id,
            message = effects.labels.joinToString(" / "),
            revolutionActive = state.revolutionActive xor effects.revolution,
            jackBackActive = state.jackBackActive || effects.jackBack,
            sixLock = effects.lockSuits ?: state.sixLock,
            direction = if (effects.reverse) -state.direction else state.direction,
            // 10捨て, 8切り and 5スキップ wait here until the 7渡し / 10捨て selections are made.
            pendingTenCount = effects.discardCount,
            pendingCut = effects.cutsRound,
            pendingSkip = effects.skipCount,
        )
        return proceed(finish(played, player.id), effects.passCount)
    }

    fun pass(state: GameState): GameState {
        if (state.phase != Phase.PLAYING || !engine.canPass(state.table)) return state
        return advance(state.copy(passed = state.passed + state.currentPlayer, message = "PASS"), 0)
    }

    /**
     * 7渡し: the chosen cards go to the next player still in the round.
     */
    fun resolveSeven(state: GameState, cards: List<Card>): GameState {
        if (state.phase != Phase.WAITING_FOR_SEVEN_PASS_SELECTION || !isPendingSelection(state, cards)) return state
        val giver = state.players[state.currentPlayer]
        val receiver = state.players[seatsAfter(state, giver.id).first()]
        val moved = state.copy(
            players = state.handsWithout(giver.id, cards).map { if (it.id == receiver.id) it.copy(hand = (it.hand + cards).sortedCards()) else it },
            message = "${giver.name} が ${cards.joinToString(" ") { it.label }} を ${receiver.name} に渡しました",
        )
        return proceed(finish(moved, giver.id))
    }

    /**
     * 10捨て: the chosen cards leave the game.
     */
    fun resolveTen(state: GameState, cards: List<Card>): GameState {
        if (state.phase != Phase.WAITING_FOR_TEN_DISCARD_SELECTION || !isPendingSelection(state, cards)) return state
        val player = state.players[state.currentPlayer]
        val discarded = state.copy(
            players = state.handsWithout(player.id, cards),
            message = "${player.name} が ${cards.joinToString(" ") { it.label }} を捨てました",
        )
        return proceed(finish(discarded, player.id))
    }

    fun resolveCut(state: GameState): GameState = if (state.phase == Phase.WAITING_FOR_CUT) clearTable(state) else state

    private fun GameState.handsWithout(id: Int, cards: List<Card>) = players.map { if (it.id == id) it.copy(hand = it.hand - cards.toSet()) else it }

    private fun GameState.noPending() = copy(pendingCount = 0, pendingTenCount = 0, pendingCut = false, pendingSkip = 0)

    private fun isPendingSelection(state: GameState, cards: List<Card>): Boolean {
        val hand = state.players[state.currentPlayer].hand
        return cards.size == minOf(state.pendingCount, hand.size) && cards.all { it in hand }
    }

    /**
     * After a play or a selection: the next selection that waits, else the cut, else the next turn.
     */
    private fun proceed(state: GameState, sevenCount: Int = 0): GameState {
        val left = state.players[state.currentPlayer].hand.size
        return when {
            state.phase == Phase.ROUND_FINISHED -> state
            sevenCount > 0 && left > 0 ->
                state.copy(phase = Phase.WAITING_FOR_SEVEN_PASS_SELECTION, pendingCount = minOf(sevenCount, left))
            state.pendingTenCount > 0 && left > 0 -> state.copy(
                phase = Phase.WAITING_FOR_TEN_DISCARD_SELECTION,
                pendingCount = minOf(state.pendingTenCount, left),
                pendingTenCount = 0,
            )
            state.pendingCut -> state.noPending().copy(phase = Phase.WAITING_FOR_CUT)
            else -> advance(state.noPending().copy(phase = Phase.PLAYING), state.pendingSkip)
        }
    }

    /**
     * The turn goes to the next player in direction who is still in and has not passed, skipping
     * skip more of them. When only the player who played last is left, the table clears.
     */
    private fun advance(state: GameState, skip: Int): GameState {
        val order = seatsAfter(state, state.currentPlayer).filter { it !in state.passed }
        if (order.all { it == state.lastPlayer }) return clearTable(state)
        return state.copy(currentPlayer = order[skip % order.size])
    }

    private fun clearTable(state: GameState): GameState = state.copy(
        table = null, passed = emptySet(), jackBackActive = false, sixLock = null, phase = Phase.PLAYING,
        currentPlayer = state.roundStarterId() ?: state.currentPlayer,
    )

    /**
     * The players still in the round, in direction from id, id itself last.
     */
    private fun seatsAfter(state: GameState, id: Int): List<Int> {
        val n = state.players.size
        return (1..n).map { Math.floorMod(id + it * state.direction, n) }.filter { it !in state.finishedRanks }
    }

    /**
     * A player whose hand is empty takes the next place; when one player is left, it takes the
     * last place and the round ends.
     */
    private fun finish(state: GameState, id: Int): GameState {
        if (state.players[id].hand.isNotEmpty() || id in state.finishedRanks) return state
        val ranks = (state.finishedRanks + id).let { ranks ->
            val left = state.players.map { it.id }.filter { it !in ranks }
            if (left.size <= 1) ranks + left else ranks
        }
        val done = state.copy(
            finishedRanks = ranks,
            players = state.players.map { p -> if (p.id in ranks) p.copy(rank = ranks.indexOf(p.id) + 1) else p },
        )
        return if (ranks.size < state.players.size) done
        else done.noPending().copy(phase = Phase.ROUND_FINISHED)
    }
}
