package com.ixsabex.daihugo.game

/**
 * direction is the index step for roundStarterId. A null lastPlayer makes roundStarterId return
 * null, and players in finishedRanks are skipped.
 */
data class GameState(
    val settings: GameSettings,
    val players: List<Player>,
    val currentPlayer: Int,
    val table: PlayedHand? = null,
    val revolutionActive: Boolean = false,
    val jackBackActive: Boolean = false,
    val sixLock: Set<Suit>? = null,
    val direction: Int = 1,
    val passed: Set<Int> = emptySet(),
    val phase: Phase = Phase.PLAYING,
    val pendingCount: Int = 0,
    val pendingTenCount: Int = 0,
    val pendingCut: Boolean = false,
    val pendingSkip: Int = 0,
    val exchangeTarget: Int? = null,
    val exchangeKind: ExchangeKind? = null,
    val message: String = "",
    val finishedRanks: List<Int> = emptyList(),
    val lastPlayer: Int? = null,
    val recentlyReceivedCardIds: Set<String> = emptySet()
)
