/*
 * Gives a labelled reverse effect only when nineReverse is on and the hand holds an odd number of
 * effective nines.
 */
package com.ixsabex.daihugo.game

/**
 * 9リバース：実効ランクが9のカードを奇数枚出すと発動する。
 */
internal class NineReverseRule : LocalRule {
    override fun effect(hand: PlayedHand, s: GameSettings): RuleEffect = if (!s.nineReverse) {
        RuleEffect()
    } else {
        val nines = hand.cards.count { it.effectiveRank == Rank.NINE }
        // Example: 1 or 3 nines give a reverse, and 2 give none.
        if (nines % 2 == 1) RuleEffect(reverse = true, labels = listOf("9リバース")) else RuleEffect()
    }
}
