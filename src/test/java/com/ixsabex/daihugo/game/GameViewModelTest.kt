/*
 * Runs GameViewModel without a screen: games are played on with driveUntil, and state, messages
 * and sound cues are read back. The checks cover a CPU turn, a CPU resolving its own 7渡し, and a
 * whole game's ranks leading into the next game's exchange.
 */
package com.ixsabex.daihugo.game

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class GameViewModelTest {
    private val vm = GameViewModel()

    @Test
    fun cpuTurnPlaysAndSaysWhat() {
        // Redeals until a CPU has the first turn.
        do vm.start(GameSettings()) while (vm.state.currentPlayer == 0)
        val cpu = vm.state.players[vm.state.currentPlayer]
        vm.playCpuTurn()
        assertTrue(vm.state.players[cpu.id].hand.size < cpu.hand.size)
        assertEquals(cpu.id, vm.state.lastPlayer)
        assertTrue(vm.state.message, vm.state.message.startsWith("${cpu.name} が ") && "を出しました" in vm.state.message)
    }

    @Test
    fun cpuResolvesItsOwnSevenPass() {
        vm.start(GameSettings())
        // Stops at a CPU's 7渡し whose player has not gone out, so a selection by that CPU must
        // follow.
        vm.driveUntil { it.state.message.startsWith("CPU") && "7渡し" in it.state.message && it.state.lastPlayer !in it.state.finishedRanks }
        assertTrue(vm.state.message, "に渡しました" in vm.state.message)
    }

    @Test
    fun aWholeGameEndsInRanksAndTheNextOneStartsWithTheExchange() {
        vm.start(GameSettings())
        vm.driveUntil { it.state.phase == Phase.ROUND_FINISHED }
        val ranks = vm.state.finishedRanks
        assertEquals(listOf(0, 1, 2, 3), ranks.sorted())
        assertEquals(ranks, vm.state.players.sortedBy { it.rank }.map { it.id })
        assertTrue(vm.soundCues.containsAll(listOf(SoundCue.GAME_END, SoundCue.RANK_CONFIRMED)))
        vm.nextGame()
        assertEquals(Phase.CARD_EXCHANGE, vm.state.phase)
        // A new game after ranks opens with the exchange, and its cue list holds only these two
        // cues.
        assertEquals(listOf(SoundCue.GAME_START, SoundCue.RANK_EXCHANGE), vm.soundCues)
        assertEquals(ranks.indexOf(0) + 1, vm.state.players[0].rank)
        // Going out still sounds in a game whose players carry the last game's ranks.
        var sequence = vm.soundSequence
        // A change in soundSequence marks a new batch of cues; a batch with FINISH counts as one
        // player going out.
        var finishes = 0
        vm.driveUntil {
            if (it.soundSequence != sequence && SoundCue.FINISH in it.soundCues) finishes++
            sequence = it.soundSequence
            it.state.phase == Phase.ROUND_FINISHED
        }
        // At least two players must be heard going out.
        assertTrue(finishes >= 2)
    }
}
