/*
 * When tenDiscard is enabled, passes the hand's tens to count and turns its result into
 * discardCount; otherwise it returns an empty effect.
 */
package com.ixsabex.daihugo.game

internal class TenDiscardRule : LocalRule {
    override fun effect(hand: PlayedHand, s: GameSettings): RuleEffect =
        if (s.tenDiscard) count(hand, Rank.TEN, "10捨て") { RuleEffect(discardCount = it) } else RuleEffect()
}
