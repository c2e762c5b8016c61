/*
 * Drives MainActivity under Robolectric by tapping nodes in the Compose semantics tree and reading
 * the activity's GameViewModel. It covers the settings screen and its saved values, the deal and
 * the human's turns, the joker chooser, the result screens, the rank exchange and the music
 * player's lifecycle. Most tests switch off mainClock.autoAdvance, so anything that waits on time,
 * such as CPU turns and the cut, moves only when the test advances the clock. Every tap is
 * followed by frame(), so the next check sees the state after the tap.
 */
package com.ixsabex.daihugo

import android.media.MediaPlayer
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertAll
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isOff
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import com.ixsabex.daihugo.game.Card
import com.ixsabex.daihugo.game.CpuPlayer
import com.ixsabex.daihugo.game.GameSettings
import com.ixsabex.daihugo.game.GameViewModel
import com.ixsabex.daihugo.game.HandType
import com.ixsabex.daihugo.game.Phase
import com.ixsabex.daihugo.game.Rank
import com.ixsabex.daihugo.game.driveUntil
import com.ixsabex.daihugo.ui.SettingsStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * A fixed 411dp by 891dp xxhdpi screen, so every run lays out the same nodes.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    /**
     * Looks up the model on each read, so after recreate() it gives the one bound to the current
     * activity.
     */
    private val vm get() = ViewModelProvider(rule.activity)[GameViewModel::class.java]

    /**
     * Waits for idle, then moves the paused test clock on by one frame so that the effects of a
     * tap are drawn.
     */
    private fun frame() = rule.waitForIdle().also { rule.mainClock.advanceTimeByFrame() }
    /**
     * onNodeWithText needs exactly one matching node, so a label that appears twice makes the tap
     * fail.
     */
    private fun tap(text: String) = rule.onNodeWithText(text).performClick().also { frame() }
    // A card in the hand, which no scrolling area holds, unlike the table and the joker chooser.
    private fun tap(card: Card) = rule.onNode(hasText(card.label) and !hasAnyAncestor(hasScrollAction())).performClick().also { frame() }

    @Test
    fun settingsScreenOpens() {
        // Each of these labels must be on the first screen at launch.
        listOf("大富豪", "オフライン対戦  あなた vs CPU", "4人", "1枚", "革命", "順位カード交換", "ゲーム開始").forEach { rule.onNodeWithText(it).assertExists() }
    }

    @Test
    fun settingsAreSavedAndReadBack() {
        tap("3人")
        tap("2枚")
        // Clicks each of the first eleven toggleable nodes once; the next check expects every rule
        // flag to be false, so all eleven start on.
        rule.onAllNodes(isToggleable()).apply { repeat(11) { get(it).performClick() } }
        assertEquals(GameSettings(3, 2, false, false, false, false, false, false, false, false, false, false, false), SettingsStore(rule.activity).load())
        // Recreating the activity drops what the screen held, so the selected count and the switch
        // states must come back from SettingsStore.
        rule.activityRule.scenario.recreate()
        rule.onNodeWithText("3人").assertIsSelected()
        rule.onAllNodes(isToggleable()).assertAll(isOff())
    }

    @Test
    fun startDealsAndTheHumanPlaysAndPassesByTapping() {
        // With the clock paused, CPU moves wait until the test advances time.
        rule.mainClock.autoAdvance = false
        tap("ゲーム開始")
        val start = vm.state
        // 52 cards plus one joker are dealt in all.
        assertEquals(53, start.players.sumOf { it.hand.size })
        // The player holding ♦3 must have the first turn.
        val leader = start.players.first { p -> p.hand.any { it.label == "♦3" } }
        assertEquals(leader.id, start.currentPlayer)
        // The hand label expects 14 cards for the human, the one extra card of 53 over four seats.
        listOf(if (leader.id == 0) "あなたのターン" else "${leader.name}のターン", "あなたの手札 (14枚)", "CPU 3", "パス").forEach { rule.onNodeWithText(it).assertExists() }
        rule.onNodeWithText("出す").assertIsNotEnabled()
        var played = false
        var passed = false
        // Up to 200 steps. Once a play and a pass have both been seen, or the human can no longer
        // act, return@repeat makes each remaining step do nothing.
        repeat(200) {
            val s = vm.state
            if (played && passed || s.phase == Phase.ROUND_FINISHED || 0 in s.finishedRanks) return@repeat
            // The CPU logic picks a move for the human's state, and first holds its cards; null
            // means it finds none.
            val move = CpuPlayer().choose(s)?.first
            when {
                // CPU turns and the wait for the cut are driven by 1500 ms of test time.
                s.currentPlayer != 0 || s.phase == Phase.WAITING_FOR_CUT -> rule.mainClock.advanceTimeBy(1500)
                // Any other phase on the human's turn is a selection: tap the first pendingCount
                // cards, confirm, and the hand shrinks by that many.
                s.phase != Phase.PLAYING -> {
                    s.players[0].hand.take(s.pendingCount).forEach { tap(it) }
                    tap("選択を確定")
                    assertEquals(s.players[0].hand.size - s.pendingCount, vm.state.players[0].hand.size)
                }
                // Passes on a table when no pass has been made yet or there is no move. Afterwards
                // the table is clear or seat 0 is in passed.
                s.table != null && (!passed || move == null) -> {
                    tap("パス")
                    assertTrue(vm.state.table == null || 0 in vm.state.passed)
                    passed = true
                }
                else -> {
                    move!!.forEach { tap(it) }
                    rule.onNodeWithText("出す").assertIsEnabled()
                    tap("出す")
                    assertEquals(s.players[0].hand.size - move.size, vm.state.players[0].hand.size)
                    assertEquals(0, vm.state.lastPlayer)
                    played = true
                }
            }
        }
        // Both kinds of tap must have happened within the 200 steps.
        assertTrue(played && passed)
    }

    @Test
    fun jokerChooserSetsWhatTheJokerStandsFor() {
        rule.mainClock.autoAdvance = false
        // Two cards of one suit two apart, with the joker to stand between them.
        fun gap(hand: List<Card>) = hand.firstNotNullOfOrNull { a -> hand.firstOrNull { it.suit == a.suit && it.rank.value == a.rank.value + 2 }?.let { listOf(a, it) } }
        rule.runOnUiThread {
            // Redeals three-player games until seat 0 leads, holds a joker and has a pair that gap
            // finds.
            do vm.start(GameSettings(playerCount = 3)) while (vm.state.currentPlayer != 0 || vm.state.players[0].hand.none { it.rank == Rank.JOKER } || gap(vm.state.players[0].hand) == null)
        }
        frame()
        // For example, ♥4 and ♥6, with the joker to stand for ♥5.
        val (low, high) = gap(vm.state.players[0].hand)!!
        (listOf(low, high) + vm.state.players[0].hand.first { it.rank == Rank.JOKER }).forEach { tap(it) }
        // With the three cards selected, the chooser appears, and 出す stays off until the joker has
        // a meaning.
        rule.onNodeWithText("JOKERを何として使いますか？").assertExists()
        rule.onNodeWithText("出す").assertIsNotEnabled()
        tap(low.suit!!.mark)
        val middle = Rank.entries.first { it.value == low.rank.value + 1 }
        // The option lives inside a scrolling area, so it is matched by that ancestor and clicked
        // through the OnClick semantics action.
        rule.onNode(hasText("${low.suit!!.mark}${middle.label}") and hasAnyAncestor(hasScrollAction())).performSemanticsAction(SemanticsActions.OnClick)
        frame()
        rule.onNodeWithText("出す").assertIsEnabled()
        tap("出す")
        val table = vm.state.table!!
        // The three cards form stairs, and the joker's effectiveRank is the missing middle rank.
        assertEquals(HandType.STAIRS, table.type)
        assertEquals(middle, table.cards.single { it.originalCard.rank == Rank.JOKER }.effectiveRank)
    }

    @Test
    fun resultScreensGiveTitlesAndLeadBackToTheSavedSettings() {
        rule.mainClock.autoAdvance = false
        // Starts a game, plays it out through driveUntil on the UI thread, then checks one result
        // line per place in "N位  name  title" form.
        fun finish(titles: List<String>) {
            tap("ゲーム開始")
            rule.runOnUiThread { vm.driveUntil { it.state.phase == Phase.ROUND_FINISHED } }
            frame()
            rule.onNodeWithText("ゲーム終了").assertExists()
            vm.state.finishedRanks.forEachIndexed { i, id -> rule.onNodeWithText("${i + 1}位  ${vm.state.players[id].name}  ${titles[i]}").assertExists() }
        }
        tap("3人")
        // Three players: the middle place is 平民.
        finish(listOf("大富豪", "平民", "大貧民"))
        tap("次のゲーム")
        // 次のゲーム deals all 53 cards again into a round that is not finished.
        assertEquals(52 + 1, vm.state.players.sumOf { it.hand.size })
        assertFalse(vm.state.phase == Phase.ROUND_FINISHED)
        rule.runOnUiThread { vm.driveUntil { it.state.phase == Phase.ROUND_FINISHED } }
        frame()
        tap("設定に戻る")
        // Back on settings, the three-player choice is still selected.
        rule.onNodeWithText("3人").assertIsSelected()
        tap("4人")
        finish(listOf("大富豪", "富豪", "貧民", "大貧民"))
    }

    @Test
    fun rankExchangeGivesAndReturnsByTapping() {
        rule.mainClock.autoAdvance = false
        // previousRanks lists seats by finishing place, so seat 0 is last, 大貧民, and must first
        // give its two strongest cards.
        rule.runOnUiThread { vm.start(GameSettings(), previousRanks = listOf(1, 2, 3, 0)) }
        frame()
        rule.onNodeWithText("貧民交換：最強カードを2枚選択してください（0/2）").assertExists()
        rule.onNodeWithText("渡す").assertIsNotEnabled()
        vm.state.players[0].hand.sortedByDescending { it.rank.value }.take(2).forEach { tap(it) }
        tap("渡す")
        assertEquals(Phase.PLAYING, vm.state.phase)
        // The two cards received back are marked, and the mark clears after 1500 ms.
        assertEquals(2, vm.state.recentlyReceivedCardIds.size)
        assertTrue(vm.state.message, vm.state.message.startsWith("あなたが ") && "CPU 1 から " in vm.state.message && vm.state.message.endsWith("を受け取りました"))
        rule.mainClock.advanceTimeBy(1500)
        assertTrue(vm.state.recentlyReceivedCardIds.isEmpty())

        // Seat 0 now finished first: it receives two cards at once and must return two to CPU 3,
        // the last seat in the list.
        rule.runOnUiThread { vm.start(GameSettings(), previousRanks = listOf(0, 1, 2, 3)) }
        frame()
        assertEquals(2, vm.state.recentlyReceivedCardIds.size)
        assertTrue(vm.state.message.startsWith("交換で受け取ったカード："))
        rule.onNodeWithText("返却する").assertIsNotEnabled()
        vm.state.players[0].hand.take(2).forEach { tap(it) }
        tap("返却する")
        assertEquals(Phase.PLAYING, vm.state.phase)
        assertTrue(vm.state.message, vm.state.message.startsWith("あなたが ") && vm.state.message.endsWith(" を CPU 3 へ渡しました"))
    }

    @Test
    fun musicPlaysPausesResumesAndStopsWithTheScreens() {
        // Every data source reports a 100000 ms duration, so the player can start.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100_000, 0) }
        val players = mutableListOf<MediaPlayer>()
        // Keeps each MediaPlayer the app creates, so the music one can be found by its source.
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        rule.mainClock.autoAdvance = false
        tap("ゲーム開始")
        val music = players.single { shadowOf(it).dataSource == DataSource.toDataSource("android.resource://com.ixsabex.daihugo/${R.raw.musmus_ct_nv_17}") }
        assertTrue(music.isPlaying)
        // Dropping to STARTED pauses the music; returning to RESUMED plays it again.
        rule.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        frame()
        assertFalse(music.isPlaying)
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        frame()
        assertTrue(music.isPlaying)
        // Leaving for the settings screen must release the player, which puts it in the END state.
        rule.runOnUiThread { vm.toSettings() }
        frame()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).state)
    }
}
