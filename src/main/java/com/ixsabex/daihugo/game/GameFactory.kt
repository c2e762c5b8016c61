/*
 * Builds the starting game state: seat 0 becomes the human and the other seats become CPUs, and a
 * shuffled deck is dealt round-robin. The hands are then passed through the rank-based card
 * exchange when it applies. If the exchange leaves a pending human request, the game opens in
 * CARD_EXCHANGE with that request's giver as current player. Otherwise play opens with the holder
 * of the three of diamonds.
 */
package com.ixsabex.daihugo.game

object GameFactory {
    fun newGame(
        settings: GameSettings,
        random: RandomSource = RandomSource.system,
        previousRanks: List<Int> = emptyList(),
    ): GameState {
        val players = (0 until settings.playerCount).map { id ->
            Player(
                id = id,
                name = if (id == 0) "あなた" else "CPU $id",
                type = if (id == 0) PlayerType.HUMAN else PlayerType.CPU,
                hand = emptyList(),
                rank = previousRanks.indexOf(id).takeIf { it >= 0 }?.plus(1),
            )
        }
        val deal = linkedMapOf<Int, MutableList<Card>>()
        // With four players, card 0 goes to seat 0 and card 5 to seat 1, so leftover cards make
        // the earlier seats one card larger.
        random.shuffle(Deck.create(settings.jokerCount)).forEachIndexed { index, card ->
            deal.getOrPut(index % settings.playerCount) { mutableListOf() } += card
        }
        val dealtPlayers = players.map { player ->
            player.copy(hand = deal[player.id].orEmpty().sortedCards())
        }
        // The exchange runs only when previous ranks cover every seat.
        val exchange = if (settings.rankExchange && previousRanks.size == settings.playerCount) {
            CardExchangeManager().prepare(dealtPlayers, previousRanks)
        } else {
            ExchangePreparation(dealtPlayers, null)
        }
        // The holder of the three of diamonds leads first.
        val starterId = exchange.players
            .first { player ->
                player.hand.any { it.suit == Suit.DIAMONDS && it.rank == Rank.THREE }
            }
            .id
        val receivedGuide = exchange.receivedByHuman
            .takeIf { it.isNotEmpty() }
            ?.joinToString(" ") { it.label }
            ?.let { "交換で受け取ったカード：$it" }
        // Null parts are dropped before joining, so the message is empty when there is neither a
        // guide nor a request.
        val initialMessage = listOfNotNull(
            receivedGuide,
            exchange.humanRequest?.let { request ->
                when (request.kind) {
                    ExchangeKind.GIVE_STRONG -> "富豪へ最強カードを${request.count}枚渡してください"
                    else -> "${request.count}枚を返却してください"
                }
            },
        ).joinToString(" / ")
        return GameState(
            settings = settings,
            players = exchange.players,
            currentPlayer = exchange.humanRequest?.from ?: starterId,
            phase = if (exchange.humanRequest != null) Phase.CARD_EXCHANGE else Phase.PLAYING,
            pendingCount = exchange.humanRequest?.count ?: 0,
            exchangeTarget = exchange.humanRequest?.to,
            exchangeKind = exchange.humanRequest?.kind,
            message = initialMessage,
            recentlyReceivedCardIds = exchange.receivedByHuman.map { it.id }.toSet(),
        )
    }
}
