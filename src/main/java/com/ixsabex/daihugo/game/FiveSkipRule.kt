/*
 * When fiveSkip is enabled, the value count passes becomes skipCount; otherwise there is no
 * effect.
 */
package com.ixsabex.daihugo.game

class FiveSkipRule : LocalRule {
    override fun effect(hand: PlayedHand, s: GameSettings): RuleEffect =
        if (s.fiveSkip) count(hand, Rank.FIVE, "5スキップ") { RuleEffect(skipCount = it) }
        else RuleEffect()
}
