/*
 * Holds the table size and rule toggles read when a game is built. The defaults give four players,
 * one joker and every optional rule switched on.
 */
package com.ixsabex.daihugo.game

data class GameSettings(
    val playerCount: Int = 4,
    val jokerCount: Int = 1,
    val stairsEnabled: Boolean = true,
    val revolutionEnabled: Boolean = true,
    val fiveSkip: Boolean = true,
    val sixLock: Boolean = true,
    val sevenPass: Boolean = true,
    val eightCut: Boolean = true,
    val nineReverse: Boolean = true,
    val tenDiscard: Boolean = true,
    val jackBack: Boolean = true,
    val spadeThreeReturn: Boolean = true,
    val rankExchange: Boolean = true,
) {
    /**
     * Returns spadeThreeReturn as is.
     */
    val effectiveSpadeThreeReturn: Boolean
        get() = spadeThreeReturn
}
