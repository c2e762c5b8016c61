/*
 * Picks a move for the current computer player by listing candidate plays from its hand, keeping
 * those the rule engine can interpret and allow against the table, then ranking them. When
 * leading, the most cards win, with ties going to the lowest top rank. A null result means no
 * legal play was found.
 */
package com.ixsabex.daihugo.game

class CpuPlayer(private val engine: RuleEngine = RuleEngine()) {
    fun choose(state: GameState): Pair<List<Card>, JokerAssignment?>? {
        val hand = state.players[state.currentPlayer].hand
        // Same-rank groups of 2 up to 4 cards
        val groups = hand.groupBy { it.rank }.values.filter { it.size >= 2 }.flatMap { group ->
            (2..minOf(4, group.size)).map { group.take(it) }
        }
        // Stairs are added only when enabled. Groups are prefixes of a rank, so three 9s add one
        // pair and one trio.
        val candidates = hand.map { listOf(it) } + groups + stairCandidates(hand).takeIf { state.settings.stairsEnabled }.orEmpty()
        // When following under revolution or jack back, non-joker values are negated, so top ranks
        // 5 and 10 give -5 and -10 and 10 is picked.
        return candidates.mapNotNull { cards ->
            val hand = engine.interpret(cards, null, state.settings.stairsEnabled) ?: return@mapNotNull null
            Pair(cards, null).takeIf { engine.canPlay(hand, state.table, state.settings, state.revolutionActive, state.jackBackActive, state.sixLock) }
        }.let { legal ->
            // Leading: play the most cards, lowest first; following: play the weakest legal move
            if (state.table == null) legal.sortedWith(compareByDescending<Pair<List<Card>, JokerAssignment?>> { it.first.size }.thenBy { it.first.maxOf { c -> c.rank.value } }).firstOrNull()
            else legal.minByOrNull { it.first.maxOf { c -> c.rank.value }.let { v -> if (v < Rank.JOKER.value && engine.isInverted(state.revolutionActive, state.jackBackActive)) -v else v } }
        }
    }

    // Runs of three or more consecutive ranks within one suit
    private fun stairCandidates(hand: List<Card>): List<List<Card>> = Suit.entries.flatMap { suit ->
        val cards = hand.filter { it.suit == suit }.sortedBy { it.rank.value }
        (0 until cards.size).flatMap { start -> (start + 3..cards.size).map { end -> cards.subList(start, end) } }
            .filter { it.zipWithNext().all { (a, b) -> b.rank.value == a.rank.value + 1 } }
    }
}
