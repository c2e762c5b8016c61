package com.ixsabex.daihugo.game

/** ジョーカーの代替カード指定。 */
data class JokerAssignment(val rank: Rank, val suit: Suit)
