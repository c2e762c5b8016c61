/*
 * Runs the pre-round card exchange on copied hands and returns new Player lists. prepare pairs the
 * last-ranked with the first-ranked player, and also the third with the second when there are four
 * players. It moves computer players' forced strong cards at once and finishes every return
 * automatically, except the first request made by the human, which it hands back open. That
 * request is then settled either by completeHumanExchange, using chosen cards that
 * isValidHumanSelection accepts, or by exchange, which picks the cards itself. Player ids double
 * as list indices.
 */
package com.ixsabex.daihugo.game

class CardExchangeManager {

    fun prepare(players: List<Player>, ranking: List<Int>): ExchangePreparation {
        // A ranking that does not cover every player yields no exchange: hands stay as given and
        // no human request is returned.
        if (ranking.size != players.size) {
            return ExchangePreparation(players, null)
        }

        val hands = players.associate { it.id to it.hand.toMutableList() }.toMutableMap()
        val physicalReceivedByHuman = mutableListOf<Card>()
        val requests = mutableListOf<ExchangeRequest>()
        val bottom = ranking.last()
        val top = ranking.first()
        // With four players the bottom gives two cards and the second-bottom gives one; any other
        // player count uses a single one-card pair.
        val bottomGiveCount = if (players.size == 4) 2 else 1
        preparePair(players, requests, hands, physicalReceivedByHuman, bottom, top, bottomGiveCount)
        if (players.size == 4) {
            val secondBottom = ranking[2]
            val secondTop = ranking[1]
            preparePair(players, requests, hands, physicalReceivedByHuman, secondBottom, secondTop, 1)
        }

        // The human's own request is left open; all other returns are done automatically with the lowest cards.
        val humanRequest = requests.firstOrNull { players[it.from].type == PlayerType.HUMAN }
        // Example with four players, ranking [2,0,3,1] and the human as player 0: player 1 is
        // forced to give its two strongest cards to 2, and player 3 gives its strongest card to 0.
        // The 0→3 request stays open, while player 2 returns its two lowest cards to player 1
        // here.
        requests.filter { it != humanRequest }.forEach { request ->
            val cards = hands.getValue(request.from)
                .sortedBy { it.rank.value }
                .take(request.count)
            hands.getValue(request.from).removeAll(cards)
            hands.getValue(request.to).addAll(cards)
            // Cards reaching player 0 are also recorded in physicalReceivedByHuman, alongside the
            // forced ones added by prepareForced.
            if (request.to == 0) physicalReceivedByHuman.addAll(cards)
        }
        return ExchangePreparation(
            players.map { it.copy(hand = hands.getValue(it.id).sortedCards()) },
            humanRequest,
            physicalReceivedByHuman
        )
    }

    fun exchange(players: List<Player>, ranking: List<Int>): List<Player> {
        val prepared = prepare(players, ranking)
        val autoRequest = prepared.humanRequest ?: return prepared.players
        // A strong give takes the highest ranks and a low return takes the lowest, which
        // isValidHumanSelection accepts in both cases.
        val autoCards = if (autoRequest.kind == ExchangeKind.GIVE_STRONG) {
            prepared.players[autoRequest.from].hand.sortedByDescending { it.rank.value }.take(autoRequest.count)
        } else {
            prepared.players[autoRequest.from].hand.sortedBy { it.rank.value }.take(autoRequest.count)
        }
        return completeHumanExchange(prepared.players, autoRequest, autoCards)
    }

    fun isValidHumanSelection(
        players: List<Player>,
        request: ExchangeRequest,
        cards: List<Card>
    ): Boolean {
        if (cards.size != request.count) return false
        val hand = players[request.from].hand
        if (!cards.all { hand.contains(it) }) return false
        // Any owned cards of the right count may be returned low.
        if (request.kind == ExchangeKind.RETURN_LOW) return true
        // A strong give must match the rank counts of the top cards, so equal-rank cards of
        // different suits are interchangeable.
        val requiredRanks = hand.sortedByDescending { it.rank.value }.take(request.count)
        return requiredRanks.groupingBy { it.rank }.eachCount() ==
            cards.groupingBy { it.rank }.eachCount()
    }

    fun completeHumanExchange(
        players: List<Player>,
        request: ExchangeRequest,
        cards: List<Card>
    ): List<Player> {
        // An invalid selection leaves every hand unchanged instead of failing.
        if (!isValidHumanSelection(players, request, cards)) return players
        val afterHumanGive = returnCards(players, request, cards)

        return when (request.kind) {
            ExchangeKind.RETURN_LOW -> {
                afterHumanGive
            }
            else -> {
                // The upper player's lowest cards are chosen after the human's cards have arrived,
                // so they may include those cards.
                val upperHand = afterHumanGive[request.to].hand
                val returned = upperHand
                    .sortedBy { it.rank.value }
                    .take(request.count)
                returnCards(
                    afterHumanGive,
                    ExchangeRequest(request.to, request.from, request.count),
                    returned
                )
            }
        }
    }

    fun returnCards(
        players: List<Player>,
        request: ExchangeRequest,
        cards: List<Card>
    ): List<Player> {
        val hands = players.associate { it.id to it.hand.toMutableList() }.toMutableMap()
        // Only the first request.count cards move; every hand is rebuilt from copies and passed
        // through sortedCards.
        val movedCards = cards.take(request.count)
        hands.getValue(request.from).removeAll(movedCards)
        hands.getValue(request.to).addAll(movedCards)
        return players.map { it.copy(hand = hands.getValue(it.id).sortedCards()) }
    }

    private fun preparePair(
        players: List<Player>,
        requests: MutableList<ExchangeRequest>,
        hands: MutableMap<Int, MutableList<Card>>,
        physicalReceivedByHuman: MutableList<Card>,
        lower: Int,
        upper: Int,
        count: Int
    ) {
        // A human lower player gets an open request to choose cards; otherwise the strongest cards
        // move now and the upper player owes a low return.
        if (players[lower].type == PlayerType.HUMAN) {
            requests += ExchangeRequest(
                lower,
                upper,
                count,
                ExchangeKind.GIVE_STRONG
            )
        } else {
            prepareForced(
                hands,
                physicalReceivedByHuman,
                lower,
                upper,
                count
            )
            requests += ExchangeRequest(
                upper,
                lower,
                count,
                ExchangeKind.RETURN_LOW
            )
        }
    }

    private fun prepareForced(
        hands: MutableMap<Int, MutableList<Card>>,
        physicalReceivedByHuman: MutableList<Card>,
        from: Int,
        to: Int,
        count: Int
    ) {
        val cards = hands.getValue(from)
            .sortedByDescending { it.rank.value }
            .take(count)
        hands.getValue(from).removeAll(cards)
        hands.getValue(to).addAll(cards)
        if (to == 0) physicalReceivedByHuman.addAll(cards)
    }
}
