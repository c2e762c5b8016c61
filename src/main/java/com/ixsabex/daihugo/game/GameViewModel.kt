/*
 * Holds the card game's state for a Compose UI and turns taps and CPU turns into new immutable
 * `GameState` values. Each action hands the current state to `TurnManager` (and
 * `CardExchangeManager` for exchanges) and replaces `state` with the result. `RuleEngine` and
 * `CpuPlayer` judge moves. Card selection always refers to seat 0's hand, and human actions only
 * run on seat 0's turn. After most actions, `emit` publishes a batch of sound cues, and the bumped
 * sequence number lets the UI replay identical cues.
 */
package com.ixsabex.daihugo.game

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel

class GameViewModel : ViewModel() {
    private val turns = TurnManager()
    private val engine = RuleEngine()
    private val cpu = CpuPlayer(engine)

    /**
     * Starts in the settings phase with no players, and is only ever replaced whole, never mutated
     * in place.
     */
    var state by mutableStateOf(GameState(settings = GameSettings(), players = emptyList(), currentPlayer = 0, phase = Phase.SETTING))
        private set

    /**
     * Ids of cards chosen from seat 0's hand; each action that consumes the selection clears it.
     */
    var selected by mutableStateOf<Set<String>>(emptySet())
        private set

    /**
     * Explicit rank and suit for a joker set via `setJoker`; null means the automatic assignment
     * applies or a choice is still required.
     */
    var jokerAssignment by mutableStateOf<JokerAssignment?>(null)
        private set

    /**
     * `soundCues` holds the whole batch, this holds its last cue, and `soundSequence` grows on
     * every emit so observers can tell repeated batches apart.
     */
    var soundCue by mutableStateOf<SoundCue?>(null)
        private set
    var soundCues by mutableStateOf<List<SoundCue>>(emptyList())
        private set
    var soundSequence by mutableIntStateOf(0)
        private set

    /**
     * Passing is offered only to a human current player while playing, and only when the engine
     * allows a pass on the current table.
     */
    val canPass: Boolean get() = state.phase == Phase.PLAYING && state.players.getOrNull(state.currentPlayer)?.type == PlayerType.HUMAN && engine.canPass(state.table)
    val selectedCards: List<Card> get() = state.players.firstOrNull()?.hand.orEmpty().filter { it.id in selected }
    /**
     * The selection size must equal `pendingCount` capped by the current hand size; with
     * `pendingCount` 2 and one card left, exactly 1 card must be selected.
     */
    val canResolvePending: Boolean get() = selectedCards.size == minOf(state.pendingCount, state.players.getOrNull(state.currentPlayer)?.hand?.size ?: 0)

    fun start(settings: GameSettings, previousRanks: List<Int> = emptyList()) {
        state = GameFactory.newGame(settings, previousRanks = previousRanks); selected = emptySet(); jokerAssignment = null
        // The second cue is the exchange cue when the new game opens in the exchange phase,
        // otherwise whose turn it is.
        emit(SoundCue.GAME_START, if (state.phase == Phase.CARD_EXCHANGE) SoundCue.RANK_EXCHANGE else turnCue())
    }

    fun toggle(card: Card) {
        // Selection changes only on seat 0's turn and only in phases that take a card choice.
        if ((state.phase == Phase.PLAYING || state.phase == Phase.CARD_EXCHANGE || state.phase == Phase.WAITING_FOR_SEVEN_PASS_SELECTION || state.phase == Phase.WAITING_FOR_TEN_DISCARD_SELECTION) && state.currentPlayer == 0)
            selected = selected.toggle(card.id)
    }

    fun setJoker(rank: Rank, suit: Suit) { jokerAssignment = JokerAssignment(rank, suit) }
    /**
     * Ignored unless it is seat 0's turn and no joker choice is outstanding; the explicit joker
     * assignment wins over the automatic one.
     */
    fun play() { if (state.currentPlayer == 0 && !requiresJokerAssignment()) {
        val before = state; val move = selectedCards; state = turns.play(state, move, jokerAssignment ?: automaticJokerAssignment(move))
        selected = emptySet(); jokerAssignment = null
        // Cues fire only if seat 0's hand shrank, so a move `TurnManager` rejected stays silent.
        if (state.players[0].hand.size < before.players[0].hand.size) emitMove(before, move, cpuMove = false)
    } }
    fun pass() {
        // Cues are emitted only if there was a table before the pass; a null table afterwards
        // means everyone passed and the field was cleared.
        val wasActive = state.table != null; state = turns.pass(state)
        if (wasActive) emit(if (state.table == null) SoundCue.ALL_PASS else SoundCue.PASS,
            if (state.table == null) SoundCue.NEW_FIELD else turnCue())
    }
    fun resolvePending() {
        val cards = selectedCards
        // In any other phase the state is kept, but the selection is still cleared.
        state = when (state.phase) {
            Phase.WAITING_FOR_SEVEN_PASS_SELECTION -> turns.resolveSeven(state, cards)
            Phase.WAITING_FOR_TEN_DISCARD_SELECTION -> turns.resolveTen(state, cards)
            else -> state
        }
        selected = emptySet()
    }
    fun clearReceivedHighlights() { if (state.recentlyReceivedCardIds.isNotEmpty()) state = state.copy(recentlyReceivedCardIds = emptySet()) }

    fun resolveExchange() {
        // Without a target, or with an invalid selection, this returns and leaves the state
        // untouched; a missing kind counts as `RETURN_LOW`.
        val target = state.exchangeTarget ?: return
        val request = ExchangeRequest(state.currentPlayer, target, state.pendingCount, state.exchangeKind ?: ExchangeKind.RETURN_LOW)
        val exchange = CardExchangeManager(); if (!exchange.isValidHumanSelection(state.players, request, selectedCards)) return
        val oldIds = state.players[0].hand.map { it.id }.toSet(); val offered = selectedCards.joinToString(" ") { it.label }
        val players = exchange.completeHumanExchange(state.players, request, selectedCards)
        // Received cards are found by comparing seat 0's card ids before and after the exchange.
        val newCards = players[0].hand.filter { it.id !in oldIds }
        // ダイヤの3を持つプレイヤーから開始する
        val starter = players.first { it.hand.any { card -> card.suit == Suit.DIAMONDS && card.rank == Rank.THREE } }
        val targetName = state.players[target].name
        val gainedMessage = newCards.takeIf { it.isNotEmpty() }?.let { cards -> "$targetName から ${cards.joinToString(" ") { it.label }} を受け取りました" }
        // Play then starts from the holder of the diamond three, and the messages are joined with
        // " / ".
        state = state.copy(players = players, currentPlayer = starter.id, phase = Phase.PLAYING, pendingCount = 0,
            exchangeTarget = null, exchangeKind = null,
            message = listOfNotNull("あなたが $offered を $targetName へ渡しました", gainedMessage).joinToString(" / "),
            recentlyReceivedCardIds = newCards.map { it.id }.toSet())
        selected = emptySet()
    }
    /**
     * Runs the same validation as `resolveExchange` without changing anything.
     */
    fun isValidExchangeSelection() = state.exchangeTarget?.let { CardExchangeManager().isValidHumanSelection(state.players, ExchangeRequest(state.currentPlayer, it, state.pendingCount, state.exchangeKind ?: ExchangeKind.RETURN_LOW), selectedCards) } ?: false

    fun isLegalSelection(): Boolean {
        if (requiresJokerAssignment()) return false
        // A selection that does not form a hand (null from `interpret`) is illegal.
        val hand = engine.interpret(selectedCards, jokerAssignment ?: automaticJokerAssignment(selectedCards), state.settings.stairsEnabled) ?: return false
        return engine.canPlay(hand, state.table, state.settings, state.revolutionActive, state.jackBackActive, state.sixLock)
    }
    /**
     * This game's finishing order is passed on as the previous ranks for the next game.
     */
    fun nextGame() = start(state.settings, state.finishedRanks)
    fun toSettings() { state = GameState(settings = state.settings, players = emptyList(), currentPlayer = 0, phase = Phase.SETTING); selected = emptySet(); jokerAssignment = null }
    private fun Set<String>.toggle(id: String) = if (id in this) this - id else this + id
    /**
     * A joker copies the first real card's rank and suit, e.g. Joker+5♥ gives 5♥. For three or
     * more cards whose real cards share a suit with distinct ranks, such as Joker+4♠+5♠, it
     * returns null because the joker's place in a run is ambiguous.
     */
    private fun automaticJokerAssignment(cards: List<Card>): JokerAssignment? {
        val normal = cards.filterNot { it.rank == Rank.JOKER }.firstOrNull() ?: return null
        val multipleDistinctRanks = cards.size >= 3 && cards.filterNot { it.rank == Rank.JOKER }
            .let { real -> real.map { it.suit }.distinct().size == 1 && real.map { it.rank }.distinct().size == real.size }
        return if (cards.any { it.rank == Rank.JOKER } && !multipleDistinctRanks) JokerAssignment(normal.rank, normal.suit!!) else null
    }
    /**
     * True exactly in the ambiguous run case above: no explicit assignment, one joker, at least
     * three cards, and real cards sharing a suit with all ranks distinct.
     */
    private fun requiresJokerAssignment(): Boolean {
        if (jokerAssignment != null) return false
        val cards = selectedCards
        if (cards.count { it.rank == Rank.JOKER } != 1 || cards.size < 3) return false
        val real = cards.filterNot { it.rank == Rank.JOKER }
        return real.isNotEmpty() && real.map { it.suit }.distinct().size == 1 && real.map { it.rank }.distinct().size == real.size
    }

    fun playCpuTurn() {
        // Acts only when it is a CPU seat's turn during play.
        if (state.phase != Phase.PLAYING || state.players.getOrNull(state.currentPlayer)?.type != PlayerType.CPU) return
        // `choose` yields null to pass, or a pair of the cards and their joker assignment.
        val player = state.players[state.currentPlayer]; val before = state; val move = cpu.choose(state)
        val moveText = move?.first?.joinToString(" ") { it.label } ?: "PASS"
        state = if (move == null) turns.pass(state) else turns.play(state, move.first, move.second)
        // 7渡し・10捨てが必要になった場合も、同じターン内で自動処理する。
        val ruleMessage = state.message
        var pendingTransferMessage: String? = null
        if (state.phase == Phase.WAITING_FOR_SEVEN_PASS_SELECTION) {
            val cpu = state.players[state.currentPlayer]
            // The CPU gives away the first `pendingCount` cards of its hand, in hand order.
            state = turns.resolveSeven(state, cpu.hand.take(state.pendingCount))
        }
        // The seven-transfer message is kept by matching its text, because `resolveTen` replaces
        // the message afterwards.
        if (state.message.contains("に渡しました")) pendingTransferMessage = state.message
        if (state.phase == Phase.WAITING_FOR_TEN_DISCARD_SELECTION) {
            val cpu = state.players[state.currentPlayer]
            state = turns.resolveTen(state, cpu.hand.take(state.pendingCount))
        }
        // Drops nulls, blank rule messages and "PASS", then removes duplicates before joining.
        state = state.copy(message = listOf("${player.name} が $moveText を出しました", ruleMessage.takeIf { it.isNotBlank() && it != "PASS" }, pendingTransferMessage)
            .filterNotNull().distinct().joinToString(" / "))
        if (move == null) emit(if (state.table == null) SoundCue.ALL_PASS else SoundCue.PASS,
            if (state.table == null) SoundCue.NEW_FIELD else turnCue()) else emitMove(before, move.first, cpuMove = true)
    }
    /**
     * Cutting always clears the field, so the cues are the new field followed by whose turn it is.
     */
    fun resolveCut() { state = turns.resolveCut(state); emit(SoundCue.NEW_FIELD, turnCue()) }

    private fun emitMove(before: GameState, cards: List<Card>, cpuMove: Boolean) {
        // The hand is re-read with the automatic joker assignment against the settings before the
        // move, so an unreadable combination emits nothing.
        val hand = engine.interpret(cards, automaticJokerAssignment(cards), before.settings.stairsEnabled) ?: return
        val effects = engine.effects(hand, before.settings)
        val cues = mutableListOf<SoundCue>()
        val playedJoker = hand.cards.any { it.originalCard.rank == Rank.JOKER }
        val ruleSpecificMove = effects.skipCount > 0 || effects.lockSuits != null || effects.passCount > 0
            || effects.cutsRound || effects.reverse || effects.discardCount > 0 || effects.jackBack
            || effects.revolution || hand.type == HandType.STAIRS
        // The plain card sound plays only when the move has no special effect and no joker.
        if (!ruleSpecificMove && !playedJoker) cues += if (cpuMove) SoundCue.CPU_CARD else SoundCue.CARD
        if (playedJoker) cues += SoundCue.JOKER
        if (hand.type == HandType.STAIRS) cues += if (effects.revolution) SoundCue.STAIRS_REVOLUTION else SoundCue.STAIRS
        if (effects.skipCount > 0) cues += SoundCue.FIVE_SKIP
        if (effects.lockSuits != null) cues += SoundCue.SIX_LOCK
        if (effects.passCount > 0) cues += SoundCue.SEVEN_PASS
        if (effects.cutsRound) cues += SoundCue.EIGHT_CUT
        if (effects.reverse) cues += SoundCue.NINE_REVERSE
        if (effects.discardCount > 0) cues += SoundCue.TEN_DISCARD
        if (effects.jackBack) cues += SoundCue.ELEVEN_BACK
        if (effects.revolution && hand.type != HandType.STAIRS) cues += if (before.revolutionActive)
            SoundCue.REVOLUTION_RETURN else SoundCue.REVOLUTION
        // A spade three played onto a lone joker gets its own cue.
        if (before.table?.isSingleJoker == true && hand.type == HandType.SINGLE &&
            hand.topRank == Rank.THREE && hand.cards.single().effectiveSuit == Suit.SPADES)
            cues += SoundCue.SPADE_THREE_RETURN
        // A player has just finished if they are in finishedRanks now and were not in the before
        // state.
        val justFinished = state.players.filter { it.id in state.finishedRanks && it.id !in before.finishedRanks }
        if (justFinished.isNotEmpty()) { cues += SoundCue.FINISH; if (justFinished.any { it.rank == 1 }) cues += SoundCue.FIRST_PLACE }
        if (state.phase == Phase.ROUND_FINISHED) {
            cues += SoundCue.GAME_END; cues += rankCue(); cues += SoundCue.RANK_CONFIRMED
            cues += if (state.players[0].rank == 1) SoundCue.PLAYER_WIN else SoundCue.PLAYER_LOSS
        }
        // The batch ends with a new-field cue if the table was cleared, or otherwise with a turn
        // cue while play continues.
        if (state.table == null) cues += SoundCue.NEW_FIELD else if (state.phase == Phase.PLAYING) cues += turnCue()
        // `distinct` drops repeated cues and keeps the first occurrence of each.
        emit(*cues.distinct().toTypedArray())
    }

    /**
     * `YOUR_TURN` is also returned outside the playing phase.
     */
    private fun turnCue() = if (state.phase == Phase.PLAYING && state.players.getOrNull(state.currentPlayer)?.type != PlayerType.HUMAN)
        SoundCue.CPU_TURN else SoundCue.YOUR_TURN
    /**
     * With three players, rank 2 maps to `HEIMIN` and rank 3 to `DAIHINMIN`; with more players
     * they map to `FUUGO` and `HINMIN`, and any lower rank gives `DAIHINMIN`.
     */
    private fun rankCue() = when (state.players[0].rank) {
        1 -> SoundCue.RANK_DAIHUGO
        2 -> if (state.players.size == 3) SoundCue.RANK_HEIMIN else SoundCue.RANK_FUUGO
        3 -> if (state.players.size == 3) SoundCue.RANK_DAIHINMIN else SoundCue.RANK_HINMIN
        else -> SoundCue.RANK_DAIHINMIN
    }
    private fun emit(vararg cues: SoundCue) { soundCues = cues.toList(); soundCue = cues.lastOrNull(); soundSequence += 1 }
}
