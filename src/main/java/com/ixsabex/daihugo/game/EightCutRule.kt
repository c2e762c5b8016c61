/*
 * When settings enable eightCut, the effect from count cuts the round; otherwise it is empty.
 */
package com.ixsabex.daihugo.game

class EightCutRule : LocalRule {
    override fun effect(hand: PlayedHand, s: GameSettings): RuleEffect =
        if (s.eightCut) count(hand, Rank.EIGHT, "8切り") { RuleEffect(cutsRound = true) }
        else RuleEffect()
}
