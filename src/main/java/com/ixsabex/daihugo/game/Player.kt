package com.ixsabex.daihugo.game

/** プレイヤーの状態。 */
data class Player(
    val id: Int,
    val name: String,
    val type: PlayerType,
    val hand: List<Card>,
    val rank: Int? = null,
)
