/*
 * Records a played card with the rank and optional suit it counts as.
 */
package com.ixsabex.daihugo.game

data class PlayedCard(
    val originalCard: Card,
    val effectiveRank: Rank,
    val effectiveSuit: Suit?,
)
