/*
 * Bundles played cards with their hand type, top rank and any joker assignment.
 */
package com.ixsabex.daihugo.game

data class PlayedHand(
    val cards: List<PlayedCard>,
    val type: HandType,
    val topRank: Rank,
    val jokerAssignment: JokerAssignment? = null,
) {
    val size: Int get() = cards.size

    /**
     * Reads the original card, so a joker played as another rank still counts here.
     */
    val isSingleJoker: Boolean
        get() = size == 1 && cards.single().originalCard.rank == Rank.JOKER
}
