/*
 * With sevenPass on, each effective seven adds one pass.
 */
package com.ixsabex.daihugo.game

internal class SevenPassRule : LocalRule { override fun effect(hand: PlayedHand, s: GameSettings): RuleEffect = if (s.sevenPass) count(hand, Rank.SEVEN, "7渡し") { RuleEffect(passCount = it) } else RuleEffect() }
