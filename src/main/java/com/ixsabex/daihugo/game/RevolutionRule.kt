/*
 * Reports a revolution for a four-card group or a run of four or more cards when settings enable
 * it.
 */
package com.ixsabex.daihugo.game

// 革命: 4枚組または4枚以上の階段で革命を起こす。
internal class RevolutionRule : LocalRule {
    override fun effect(hand: PlayedHand, s: GameSettings): RuleEffect {
        val strongEnough = when (hand.type) {
            // Only exactly four counts, so a five-card group gives no revolution.
            HandType.GROUP -> hand.size == 4
            HandType.STAIRS -> hand.size >= 4
            else -> false
        }
        // Otherwise it returns an all-default effect that changes nothing.
        return if (s.revolutionEnabled && strongEnough) RuleEffect(revolution = true, labels = listOf(if (hand.type == HandType.STAIRS) "階段革命" else "革命")) else RuleEffect()
    }
}
