package com.ixsabex.daihugo.game

fun List<Card>.sortedCards(): List<Card> = sortedWith(compareBy<Card>({ it.rank.value }, { it.suit?.ordinal ?: 99 }))

/**
 * 最後にカードを出したプレイヤーから進行方向に数えて、まだ順位の付いていない最初のプレイヤーのID。
 */
fun GameState.roundStarterId(): Int? {
    val last = lastPlayer ?: return null
    if (players.isEmpty()) return null
    val n = players.size
    var i = players.indexOfFirst { it.id == last }
    // Each player is visited at most once, starting with lastPlayer. The result is null when
    // everyone is ranked.
    repeat(n) {
        val p = players[i]
        if (p.rank == null) return p.id
        // Adding n keeps the index non-negative when direction is -1. For example, i=0 and n=4
        // gives 3.
        i = (direction + i + n) % n
    }
    return null
}
