/*
 * Turns a selection of cards into a typed hand, merges the effects of the local rules into one
 * result, and decides whether a hand may beat the hand on the table. interpret runs first and
 * resolves jokers into played ranks and suits. Its PlayedHand output is then passed to effects and
 * to canPlay. The flags for revolution, jack-back and the lock live with the caller and are passed
 * in on each call.
 */
package com.ixsabex.daihugo.game

class RuleEngine(
    private val rules: List<LocalRule> = listOf(
        FiveSkipRule(),
        SixLockRule(),
        SevenPassRule(),
        EightCutRule(),
        NineReverseRule(),
        TenDiscardRule(),
        JackBackRule(),
        RevolutionRule(),
    ),
) {
    /**
     * Returns null when the cards form no legal single, group or stairs.
     */
    fun interpret(cards: List<Card>, assignment: JokerAssignment? = null, stairsEnabled: Boolean = true): PlayedHand? {
        if (cards.isEmpty()) return null
        val nonJokers = cards.filter { it.rank != Rank.JOKER }
        // Same-suit run with jokers and no explicit assignment: jokers fill the lowest sequence that fits the real ranks.
        if (stairsEnabled && cards.size >= 3 && assignment == null && nonJokers.isNotEmpty() && nonJokers.map { it.suit }.distinct().size == 1 && nonJokers.map { it.rank }.distinct().size == nonJokers.size) {
            val suit = nonJokers.first().suit!!
            val ranks = nonJokers.map { it.rank.value }.toSet()
            // Each candidate is a window of cards.size consecutive values, starting at THREE.value
            // and ending no higher than TWO.value, tried from lowest to highest.
            val candidates = (Rank.THREE.value..Rank.TWO.value - cards.size + 1).map { start -> (start until start + cards.size).toList() }
            val best = candidates.firstOrNull { seq -> ranks.all { it in seq } }
            if (best != null) {
                val missing = best.filterNot { it in ranks }.iterator()
                val asResolved = cards.map { card ->
                    if (card.rank == Rank.JOKER) {
                        // The real ranks are distinct and all lie in the window, so the count of
                        // missing values equals the count of jokers and next() never runs out.
                        val value = missing.next()
                        PlayedCard(card, Rank.entries.first { it.value == value }, suit)
                    }
                    else PlayedCard(card, card.rank, card.suit)
                }
                val top = asResolved.maxBy { it.effectiveRank.value }.effectiveRank
                return PlayedHand(asResolved, HandType.STAIRS, top)
            }
        }
        // If every card is a joker and there is no assignment, the suit falls back to SPADES.
        val inferredSuit = assignment?.suit ?: nonJokers.firstOrNull()?.suit ?: Suit.SPADES
        val inferredRank = assignment?.rank
        val asResolved = cards.map { card ->
            val rank = if (card.rank == Rank.JOKER) inferredRank ?: nonJokers.firstOrNull()?.rank ?: Rank.JOKER else card.rank
            val suit = if (card.rank == Rank.JOKER) inferredSuit else card.suit
            PlayedCard(card, rank, suit)
        }
        if (cards.size == 1) return PlayedHand(asResolved, HandType.SINGLE, asResolved.single().effectiveRank, assignment)
        if (asResolved.map { it.effectiveRank }.distinct().size == 1) return PlayedHand(asResolved, HandType.GROUP, asResolved.first().effectiveRank, assignment)
        if (stairsEnabled && cards.size >= 3) {
            // A first card with no suit rules out a stairs.
            val suit = asResolved.first().effectiveSuit ?: return null
            if (asResolved.any { it.effectiveSuit != suit }) return null
            val ranks = asResolved.map { it.effectiveRank.value }.sorted()
            // Rejects duplicates and gaps, so the ranks must rise by exactly one at each step.
            if (ranks.distinct().size != ranks.size || ranks.zipWithNext().any { (a, b) -> b != a + 1 }) return null
            val top = asResolved.maxBy { it.effectiveRank.value }.effectiveRank
            return PlayedHand(asResolved, HandType.STAIRS, top, assignment)
        }
        return null
    }
    fun effects(hand: PlayedHand, settings: GameSettings = GameSettings()): RuleEffect {
        val parts = rules.map { it.effect(hand, settings) }
        // When several rules lock, the last one in list order wins.
        val lock = parts.mapNotNull { it.lockSuits }.lastOrNull()
        // Counts are summed and flags are OR-ed, except reverse, where an even number of reversing
        // rules cancels out.
        return RuleEffect(
            skipCount = parts.sumOf { it.skipCount },
            lockSuit = lock?.firstOrNull(),
            lockSuits = lock,
            passCount = parts.sumOf { it.passCount },
            discardCount = parts.sumOf { it.discardCount },
            cutsRound = parts.any { it.cutsRound },
            reverse = parts.count { it.reverse } % 2 == 1,
            jackBack = parts.any { it.jackBack },
            revolution = parts.any { it.revolution },
            labels = parts.flatMap { it.labels },
        )
    }
    fun isInverted(revolution: Boolean, jackBack: Boolean) = revolution xor jackBack
    fun canPass(table: PlayedHand?) = table != null
    fun canPlay(hand: PlayedHand, table: PlayedHand?, settings: GameSettings, revolution: Boolean, jackBack: Boolean, lock: Set<Suit>?): Boolean {
        if (table == null) return true
        // A spade three beats a lone joker before the type and size checks are made.
        if (settings.effectiveSpadeThreeReturn && table.isSingleJoker && hand.type == HandType.SINGLE && hand.cards.single().originalCard.suit == Suit.SPADES && hand.topRank == Rank.THREE) return true
        if (hand.type != table.type || hand.size != table.size) return false
        // The played suits must equal the locked set exactly.
        if (lock != null && hand.cards.mapNotNull { it.effectiveSuit }.toSet() != lock) return false
        if (table.isSingleJoker) return false
        if (hand.isSingleJoker) return true
        // Under inversion a lower rank wins, and an equal rank never beats the table.
        return if (isInverted(revolution, jackBack)) hand.topRank.value < table.topRank.value else hand.topRank.value > table.topRank.value
    }
    fun jokerAssignments(cards: List<Card>): List<JokerAssignment> {
        if (cards.none { it.rank == Rank.JOKER }) return emptyList()
        // Lists every non-joker rank and suit pair, whatever the number of jokers.
        return Suit.entries.flatMap { suit -> Rank.entries.filter { it != Rank.JOKER }.map { rank -> JokerAssignment(rank, suit) } }
    }
}

/**
 * Jokers resolved to the rank also count, and the returned labels are replaced with just this
 * label.
 */
internal fun count(hand: PlayedHand, rank: Rank, label: String, build: (Int) -> RuleEffect): RuleEffect = hand.cards.count { it.effectiveRank == rank }.let { n -> if (n == 0) RuleEffect() else build(n).copy(labels = listOf(label)) }
