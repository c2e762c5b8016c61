/*
 * Calls HandValidator, CardExchangeManager, the portrait hand layout functions and
 * ObserverRemovalEffect directly, with small fixed inputs, and checks what each returns.
 */
package com.ixsabex.daihugo.game

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.ixsabex.daihugo.ui.ObserverRemovalEffect
import com.ixsabex.daihugo.ui.portraitHandCardWidth
import com.ixsabex.daihugo.ui.portraitHandRowCount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The library calls that nothing in the app reaches yet. */
class LibraryTest {
    @Test
    fun handValidatorReadsAndJudgesHands() {
        val validator = HandValidator()
        // ♥3 ♥4 ♥5 reads as stairs only while stairsEnabled is on; with it off, interpret gives
        // null.
        val run = listOf(Rank.THREE, Rank.FOUR, Rank.FIVE).map { Card(Suit.HEARTS, it) }
        assertEquals(HandType.STAIRS, validator.interpret(run, null, GameSettings())?.type)
        assertNull(validator.interpret(run, null, GameSettings(stairsEnabled = false)))
        val single = { rank: Rank -> validator.interpret(listOf(Card(Suit.CLUBS, rank)), null, GameSettings())!! }
        // On a single six, a seven is legal and a five is not, unless revolutionActive flips the
        // order.
        val state = GameState(GameSettings(), emptyList(), 0, table = single(Rank.SIX))
        assertTrue(validator.isLegal(single(Rank.SEVEN), state))
        assertFalse(validator.isLegal(single(Rank.FIVE), state))
        assertTrue(validator.isLegal(single(Rank.FIVE), state.copy(revolutionActive = true)))
    }

    @Test
    fun exchangeSwapsCardsBothWays() {
        // fixed(3) gives the same deal on every run.
        val players = GameFactory.newGame(GameSettings(rankExchange = false), RandomSource.fixed(3)).players
        fun strongest(id: Int, n: Int) = players[id].hand.sortedByDescending { it.rank.value }.take(n)
        // The human first: 大貧民 gives it the two strongest, and it returns two low cards.
        val first = CardExchangeManager().exchange(players, listOf(0, 1, 2, 3))
        // An exchange only swaps cards, so each hand keeps its size.
        assertEquals(players.map { it.hand.size }, first.map { it.hand.size })
        assertTrue(first[0].hand.containsAll(strongest(3, 2)))
        // The seat in second place gets the strongest card of the seat in third place.
        assertTrue(first[1].hand.containsAll(strongest(2, 1)))
        // The human last: its own two strongest go up.
        val last = CardExchangeManager().exchange(players, listOf(3, 2, 1, 0))
        assertTrue(last[3].hand.containsAll(strongest(0, 2)))
        // With only two seats ranked, the players come back unchanged.
        assertEquals(players, CardExchangeManager().exchange(players, listOf(0, 1)))
    }

    @Test
    fun handLayoutAndObserverRemoval() {
        // 23 cards take 3 rows. For 10 cards, a width of 300 gives 28 each, and a width of 100
        // gives 20 rather than 10.
        assertEquals(3, portraitHandRowCount(23))
        assertEquals(28f, portraitHandCardWidth(300f, 10))
        assertEquals(20f, portraitHandCardWidth(100f, 10))
        val events = mutableListOf<Lifecycle.Event>()
        val observer = LifecycleEventObserver { _, event -> events += event }
        // createUnsafe skips the main-thread check, so the test thread can move the lifecycle.
        val owner = object : LifecycleOwner { override val lifecycle = LifecycleRegistry.createUnsafe(this) }
        owner.lifecycle.addObserver(observer)
        owner.lifecycle.currentState = Lifecycle.State.CREATED
        // dispose() removes the observer, so the move to RESUMED records nothing after ON_CREATE.
        ObserverRemovalEffect(owner, observer).dispose()
        owner.lifecycle.currentState = Lifecycle.State.RESUMED
        assertEquals(listOf(Lifecycle.Event.ON_CREATE), events)
    }
}
