/*
 * Returns an empty RuleEffect when jackBack is off; otherwise count, given JACK and the label,
 * builds the jack-back effect.
 */
package com.ixsabex.daihugo.game

/** 11バック：ジャックを出すと11バックが有効になる。 */
internal class JackBackRule : LocalRule {
    override fun effect(hand: PlayedHand, s: GameSettings): RuleEffect = if (!s.jackBack) {
        RuleEffect()
    } else {
        count(hand, Rank.JACK, "11バック") { RuleEffect(jackBack = true) }
    }
}
