/*
 * When the sixLock setting is on, collects the distinct suits of the hand's effective sixes and
 * returns them as a lock effect; otherwise it returns an empty effect.
 */
package com.ixsabex.daihugo.game

internal class SixLockRule : LocalRule {
    override fun effect(hand: PlayedHand, s: GameSettings): RuleEffect {
        if (!s.sixLock) return RuleEffect()
        val sixes = hand.cards.filter { it.effectiveRank == Rank.SIX }
        val suits = sixes.mapNotNull { it.effectiveSuit }.toSet()
        // The set keeps insertion order, so lockSuit is the suit of the first six in hand order,
        // and the label joins every suit mark.
        return if (suits.isEmpty()) RuleEffect() else RuleEffect(
            lockSuit = suits.first(), lockSuits = suits,
            labels = listOf("${suits.joinToString("") { it.mark }}6ロック"),
        )
    }
}
