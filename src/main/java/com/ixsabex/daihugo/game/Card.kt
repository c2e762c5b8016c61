/*
 * A playing card; jokers carry no suit and get a fixed numbered id.
 */
package com.ixsabex.daihugo.game

data class Card(
    val suit: Suit?,
    val rank: Rank,
    val id: String = "${suit}_${rank}_${nextId++}"
) {
    val label: String
        get() = if (rank == Rank.JOKER) "JOKER" else "${suit!!.mark}${rank.label}"

    companion object {
        /**
         * Shared counter that each Card built without an explicit id advances.
         */
        private var nextId = 0

        fun joker(number: Int): Card = Card(null, Rank.JOKER, "JOKER_$number")
    }
}
