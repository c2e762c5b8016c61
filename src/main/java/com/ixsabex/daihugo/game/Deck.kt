/*
 * Builds every suit-rank card except jokers, then appends numbered jokers.
 */
package com.ixsabex.daihugo.game

object Deck {
    fun create(jokers: Int): List<Card> = Suit.entries.flatMap { suit -> Rank.entries.filter { it != Rank.JOKER }.map { Card(suit, it) } } + (1..jokers).map { Card.joker(it) }
}
