package com.ixsabex.daihugo.game

fun List<Card>.sortedCards(): List<Card> = sortedWith(compareBy<Card>({ it.rank.value }, { it.suit?.ordinal ?: 99 }))

/**
 * 最後にカードを出したプレイヤーから進行方向に数えて、まだ上がっていない（finishedRanks にいない）最初のプレイヤーのID。
 */
fun GameState.roundStarterId(): Int? {
    val last = lastPlayer ?: return null
    if (players.isEmpty()) return null
    val n = players.size
    var i = players.indexOfFirst { it.id == last }
    // Each player is visited at most once, starting with lastPlayer. The result is null when
    // everyone is in finishedRanks.
    repeat(n) {
        val p = players[i]
        if (p.id !in finishedRanks) return p.id
        // Adding n keeps the index non-negative when direction is -1. For example, i=0 and n=4
        // gives 3.
        i = (direction + i + n) % n
    }
    return null
}

enum class Suit(val mark: String) { SPADES("♠"), HEARTS("♥"), DIAMONDS("♦"), CLUBS("♣") }

/**
 * Ranks from weakest to strongest; value counts up by one from THREE, so runs can be checked by value.
 */
enum class Rank(val value: Int, val label: String) {
    THREE(3, "3"), FOUR(4, "4"), FIVE(5, "5"), SIX(6, "6"), SEVEN(7, "7"), EIGHT(8, "8"), NINE(9, "9"), TEN(10, "10"),
    JACK(11, "J"), QUEEN(12, "Q"), KING(13, "K"), ACE(14, "A"), TWO(15, "2"), JOKER(16, "JOKER"),
}
