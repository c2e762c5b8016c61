@file:JvmName("RuleEngineKt")

package com.ixsabex.daihugo.game

/**
 * Jokers count toward a rank they stand in for; no matching cards gives an empty effect with no
 * label.
 */
internal fun count(hand: PlayedHand, rank: Rank, label: String, build: (Int) -> RuleEffect): RuleEffect = hand.cards.count { it.effectiveRank == rank }.let { n -> if (n == 0) RuleEffect() else build(n).copy(labels = listOf(label)) }
