/*
 * Checks TurnManager on GameStates built by hand. cards() parses labels, game() seats the hands
 * with seat 0 first to move, and pick/play take cards from the current hand and pass them to
 * TurnManager. Each local rule and its setting are covered, as are going out and clearing the
 * table. A refused move must return a state equal to the one given, so many checks compare whole
 * states.
 */
package com.ixsabex.daihugo.game

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class TurnManagerTest {
    private val turns = TurnManager()
    /**
     * Each JOKER parsed gets the next number, so two jokers in one test stay distinct.
     */
    private var jokers = 0

    /**
     * The first character is the suit mark and the rest is the rank label: "♠10" gives ♠ and "10".
     */
    private fun cards(text: String): List<Card> = text.split(" ").filter { it.isNotEmpty() }.map { l ->
        if (l == "JOKER") Card.joker(++jokers) else Card(Suit.entries.first { it.mark == l.take(1) }, Rank.entries.first { it.label == l.drop(1) })
    }

    /** Seat 0 is the human and moves first; the last seat put [table] down. */
    private fun game(vararg hands: String, table: String? = null, settings: GameSettings = GameSettings()) = GameState(
        settings = settings,
        players = hands.mapIndexed { id, h -> Player(id, if (id == 0) "あなた" else "CPU $id", if (id == 0) PlayerType.HUMAN else PlayerType.CPU, cards(h)) },
        currentPlayer = 0,
        table = table?.let { RuleEngine().interpret(cards(it)) },
        lastPlayer = table?.let { hands.size - 1 },
    )

    /**
     * Takes the Card objects from the hand itself; a label not in the hand is dropped without
     * error.
     */
    private fun GameState.pick(text: String) = players[currentPlayer].hand.filter { it.label in text.split(" ") }
    private fun GameState.play(text: String, assignment: JokerAssignment? = null) = turns.play(this, pick(text), assignment)
    /**
     * The labels in the hand's order, joined by single spaces.
     */
    private fun GameState.hand(id: Int) = players[id].hand.joinToString(" ") { it.label }

    @Test
    fun legalPlayGoesToTheTableAndTheTurnMovesOn() {
        // ♠4 beats ♠3, the turn moves from 0 to 1, and an effect-free play leaves an empty
        // message.
        val s = game("♠4 ♥9", "♣5", "♦6", table = "♠3").play("♠4")
        assertEquals("♥9", s.hand(0))
        assertEquals(Rank.FOUR, s.table?.topRank)
        assertEquals(0, s.lastPlayer)
        assertEquals(1, s.currentPlayer)
        assertEquals("", s.message)
    }

    @Test
    fun illegalPlaysLeaveTheStateUnchanged() {
        // Refused in turn: a lower single, a pair on a single, two unrelated cards, a card not in
        // the hand, and no cards.
        val s = game("♠4 ♥4 ♦K ♠Q", "♣5", "♦6", table = "♠5")
        assertEquals(s, s.play("♠4"))
        assertEquals(s, s.play("♠4 ♥4"))
        assertEquals(s, s.play("♦K ♠Q"))
        assertEquals(s, turns.play(s, cards("♠A"), null))
        assertEquals(s, turns.play(s, emptyList(), null))
        // No play is taken while a cut is pending.
        val cutting = s.copy(phase = Phase.WAITING_FOR_CUT)
        assertEquals(cutting, cutting.play("♦K"))
        // Under a spade lock, only spades may follow.
        val locked = s.copy(sixLock = setOf(Suit.SPADES))
        assertEquals(locked, locked.play("♦K"))
        assertNotEquals(locked, locked.play("♠Q"))
        // 革命 xor 11バック reverses the order of strength.
        for (inverted in listOf(s.copy(revolutionActive = true), s.copy(jackBackActive = true))) {
            assertEquals(inverted, inverted.play("♦K"))
            assertNotEquals(inverted, inverted.play("♠4"))
        }
        // Revolution and jack back together cancel out, so the normal order holds again.
        val both = s.copy(revolutionActive = true, jackBackActive = true)
        assertNotEquals(both, both.play("♦K"))
        assertEquals(both, both.play("♠4"))
    }

    @Test
    fun passingAroundClearsTheTableForTheRightLeader() {
        val s = game("♠4", "♣5 ♣6", "♦6 ♦7", table = "♠9")
        // Passing on an empty table is refused.
        assertEquals(s.copy(table = null), turns.pass(s.copy(table = null)))
        val once = turns.pass(s)
        assertEquals(1, once.currentPlayer)
        assertEquals("PASS", once.message)
        // After seats 0 and 1 pass, only seat 2, the last to play, is left, so the table clears
        // and seat 2 leads.
        val cleared = turns.pass(once)
        assertNull(cleared.table)
        assertTrue(cleared.passed.isEmpty())
        assertEquals(2, cleared.currentPlayer)
        // When the last player has gone out, the next one still in, in direction, leads.
        val gone = s.copy(players = s.players.map { if (it.id == 2) it.copy(hand = emptyList(), rank = 1) else it }, finishedRanks = listOf(2))
        assertEquals(0, turns.pass(turns.pass(gone)).currentPlayer)
        assertEquals(1, turns.pass(turns.pass(gone.copy(direction = -1))).currentPlayer)
    }

    @Test
    fun fiveSkipsAndNineReverses() {
        // Four seats. One five skips one player (0 to 2) and two fives skip two (0 to 3). One nine
        // sets direction -1, so seat 3 moves next; two nines leave direction at 1.
        val s = game("♠5 ♥5 ♠9 ♥9 ♠4", "♣4", "♦4", "♥4")
        assertEquals(2, s.play("♠5").currentPlayer)
        assertEquals(3, s.play("♠5 ♥5").currentPlayer)
        val reversed = s.play("♠9")
        assertEquals(-1, reversed.direction)
        assertEquals(3, reversed.currentPlayer)
        assertEquals(1, s.play("♠9 ♥9").direction)
    }

    @Test
    fun sixLocksTheSuitUntilTheTableClears() {
        // ♠6 locks spades: ♥K from seat 1 is refused, ♠K is taken, and the lock ends when two
        // passes clear the table.
        val s = game("♠6 ♥3", "♠K ♥K", "♦4").play("♠6")
        assertEquals(setOf(Suit.SPADES), s.sixLock)
        assertEquals("♠6ロック", s.message)
        assertEquals(s, s.play("♥K"))
        val next = s.play("♠K")
        assertEquals(2, next.currentPlayer)
        assertNull(turns.pass(turns.pass(next)).sixLock)
    }

    @Test
    fun sevenPassGivesTheChosenCardsToTheNextPlayer() {
        // One seven means one card to give, and seat 0 keeps the turn to choose it. A ♥3 built
        // fresh by cards() rather than taken from the hand is refused.
        val s = game("♠7 ♥3 ♦4", "♣9", "♦9").play("♠7")
        assertEquals(Phase.WAITING_FOR_SEVEN_PASS_SELECTION, s.phase)
        assertEquals(1, s.pendingCount)
        assertEquals(0, s.currentPlayer)
        assertEquals(s, turns.resolveSeven(s, emptyList()))
        assertEquals(s, turns.resolveSeven(s, cards("♥3")))
        val given = turns.resolveSeven(s, s.pick("♥3"))
        assertEquals("♥3 ♣9", given.hand(1))
        assertEquals("あなた が ♥3 を CPU 1 に渡しました", given.message)
        assertEquals(Phase.PLAYING, given.phase)
        assertEquals(1, given.currentPlayer)
        // Two sevens with one card left pass that one card, and its giver goes out.
        val last = game("♠7 ♥7 ♦4", "♣9", "♦9").play("♠7 ♥7")
        assertEquals(1, last.pendingCount)
        assertEquals(listOf(0), turns.resolveSeven(last, last.pick("♦4")).finishedRanks)
    }

    @Test
    fun tenDiscardRemovesTheChosenCards() {
        // After ♥3 is discarded, 3 cards are left in all: ♦4, ♣9 and ♦9.
        val s = game("♠10 ♥3 ♦4", "♣9", "♦9").play("♠10")
        assertEquals(Phase.WAITING_FOR_TEN_DISCARD_SELECTION, s.phase)
        assertEquals(1, s.pendingCount)
        val done = turns.resolveTen(s, s.pick("♥3"))
        assertEquals("♦4", done.hand(0))
        assertEquals("あなた が ♥3 を捨てました", done.message)
        assertEquals(1, done.currentPlayer)
        assertEquals(3, done.players.sumOf { it.hand.size })
    }

    @Test
    fun eightCutClearsTheTableAfterTheWait() {
        // 8切り waits in WAITING_FOR_CUT and refuses plays until resolveCut. The cutter, seat 0,
        // then leads, and a second resolveCut does nothing.
        val s = game("♠8 ♥3", "♣9", "♦9", table = "♠6").play("♠8")
        assertEquals(Phase.WAITING_FOR_CUT, s.phase)
        assertEquals("8切り", s.message)
        assertEquals(s, s.play("♥3"))
        val cut = turns.resolveCut(s)
        assertNull(cut.table)
        assertEquals(Phase.PLAYING, cut.phase)
        assertEquals(0, cut.currentPlayer)
        assertEquals(cut, turns.resolveCut(cut))
        // A cutter who has just gone out hands the lead on.
        assertEquals(1, turns.resolveCut(game("♠8", "♣9", "♦9").play("♠8")).currentPlayer)
    }

    @Test
    fun stairsWaitForEachSelectionThenCut() {
        // ♠7 to ♠10 set off every rule at once. With direction -1, the seven's card goes to seat
        // 3. The selections come in order seven then ten, then the cut. Revolution and direction
        // stay in force after the cut.
        val s = game("♠7 ♠8 ♠9 ♠10 ♥3 ♦4 ♣5", "♣K", "♦K", "♥K").play("♠7 ♠8 ♠9 ♠10")
        assertEquals("7渡し / 8切り / 9リバース / 10捨て / 階段革命", s.message)
        assertTrue(s.revolutionActive)
        assertEquals(-1, s.direction)
        assertEquals(Phase.WAITING_FOR_SEVEN_PASS_SELECTION, s.phase)
        val given = turns.resolveSeven(s, s.pick("♥3"))
        assertEquals("♥3 ♥K", given.hand(3))
        assertEquals(Phase.WAITING_FOR_TEN_DISCARD_SELECTION, given.phase)
        val discarded = turns.resolveTen(given, given.pick("♦4"))
        assertEquals(Phase.WAITING_FOR_CUT, discarded.phase)
        val cut = turns.resolveCut(discarded)
        assertEquals(0, cut.currentPlayer)
        assertTrue(cut.revolutionActive)
        assertEquals(-1, cut.direction)
    }

    @Test
    fun jackBackLastsUntilTheTableClears() {
        // After ♠J the order is reversed: ♣Q is refused and ♦4 is taken. Two passes clear the
        // table and end jack back.
        val s = game("♠J ♥4", "♣Q ♦4", "♦3").play("♠J")
        assertTrue(s.jackBackActive)
        assertEquals("11バック", s.message)
        assertEquals(s, s.play("♣Q"))
        val weaker = s.play("♦4")
        assertEquals(2, weaker.currentPlayer)
        assertFalse(turns.pass(turns.pass(weaker)).jackBackActive)
    }

    @Test
    fun revolutionFlipsAndFlipsBack() {
        // Four queens start a revolution, and four fours end it.
        val s = game("♠Q ♥Q ♦Q ♣Q ♠K", "♠4 ♥4 ♦4 ♣4 ♠3", "♠6").play("♠Q ♥Q ♦Q ♣Q")
        assertTrue(s.revolutionActive)
        assertEquals("革命", s.message)
        assertFalse(s.play("♠4 ♥4 ♦4 ♣4").revolutionActive)
    }

    @Test
    fun spadeThreeBeatsASingleJoker() {
        // ♠3 alone beats a single joker, but ♥3 and ♠2 do not. With spadeThreeReturn off, ♠3 is
        // refused too.
        val s = game("♠3 ♥3 ♠2", "♣9", "♦9", table = "JOKER")
        assertNotEquals(s, s.play("♠3"))
        assertEquals(s, s.play("♥3"))
        assertEquals(s, s.play("♠2"))
        val off = s.copy(settings = GameSettings(spadeThreeReturn = false))
        assertEquals(off, off.play("♠3"))
    }

    @Test
    fun eachSwitchOffTurnsItsRuleOff() {
        // With every switch off, each of these moves is a plain play: the turn passes to seat 1,
        // and no flag, message or pending field is set.
        val off = GameSettings(
            stairsEnabled = false, revolutionEnabled = false, fiveSkip = false, sixLock = false, sevenPass = false, eightCut = false,
            nineReverse = false, tenDiscard = false, jackBack = false, spadeThreeReturn = false, rankExchange = false,
        )
        for (move in listOf("♠5", "♠6", "♠7", "♠8", "♠9", "♠10", "♠J", "♠Q ♥Q ♦Q ♣Q")) {
            val s = game("$move ♥3", "♣4", "♦4", "♥4", settings = off).play(move)
            assertEquals(move, Phase.PLAYING, s.phase)
            assertEquals(move, 1, s.currentPlayer)
            assertEquals(move, GameState(off, s.players, 1, s.table, lastPlayer = 0), s)
        }
        // Stairs are refused when stairsEnabled is off.
        val stairs = game("♠3 ♠4 ♠5", "♣4", "♦4", settings = off)
        assertEquals(stairs, stairs.play("♠3 ♠4 ♠5"))
        // With rankExchange off, a game started with earlier ranks goes straight to PLAYING.
        assertEquals(Phase.PLAYING, GameFactory.newGame(off, RandomSource.fixed(1), listOf(3, 2, 1, 0)).phase)
    }

    @Test
    fun playersGoOutInOrderAndTheLastOneEndsTheRound() {
        // Ranks from an earlier game, as GameFactory gives them, do not count as going out.
        val s = game("♠K", "♣A ♣5", "♦3", table = "♠Q").let { it.copy(players = it.players.map { p -> p.copy(rank = 3 - p.id) }) }
        val out = s.play("♠K")
        assertEquals(listOf(0), out.finishedRanks)
        assertEquals(1, out.players[0].rank)
        assertEquals(1, out.currentPlayer)
        // ♣A by seat 1 followed by a pass from seat 2 clears the table. Seat 0 is out, so seat 1
        // leads.
        val cleared = turns.pass(out.play("♣A"))
        assertNull(cleared.table)
        assertEquals(1, cleared.currentPlayer)
        assertEquals(1, cleared.roundStarterId())
        // Seat 1 goes out and only seat 2 is left, so seat 2 takes last place, the round ends, and
        // the ranks become 1, 2 and 3.
        val end = cleared.play("♣5")
        assertEquals(Phase.ROUND_FINISHED, end.phase)
        assertEquals(listOf(0, 1, 2), end.finishedRanks)
        assertEquals(listOf(1, 2, 3), end.players.map { it.rank })
    }
}
