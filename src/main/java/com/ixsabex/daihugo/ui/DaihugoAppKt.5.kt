package com.ixsabex.daihugo.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixsabex.daihugo.game.GameViewModel
import com.ixsabex.daihugo.game.Rank
import com.ixsabex.daihugo.game.Suit

// Suit state of the joker chooser.
private fun selectedSuit(suitState: MutableState<Suit>): Suit = suitState.value
private fun setSelectedSuit(suitState: MutableState<Suit>, suit: Suit) { suitState.value = suit }
/**
 * Picking a suit only updates the chooser state; the game sees nothing until confirmJoker.
 */
private fun pickSuit(candidate: Suit, suitState: MutableState<Suit>) { setSelectedSuit(suitState, candidate) }
private fun confirmJoker(vm: GameViewModel, rank: Rank, suitState: MutableState<Suit>) {
    // The joker gets whichever suit the state holds at confirm time.
    vm.setJoker(rank, selectedSuit(suitState))
}

// Joker choice label: the selected suit's mark followed by the rank label.
@Composable
private fun jokerLabel(rank: Rank, suitState: MutableState<Suit>) {
    // Reading the state here makes the label follow each suit pick.
    Text("${selectedSuit(suitState).mark}${rank.label}")
}

@Composable
private fun ResultScreen(vm: GameViewModel) {
    val s = vm.state
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("ゲーム終了", style = MaterialTheme.typography.displaySmall)
        s.finishedRanks.forEachIndexed { i, pi ->
            val title = when {
                // i is the zero-based finish position and indexes the title list, so that list
                // needs one entry per finisher: three titles for three players, four otherwise.
                s.players.size == 3 -> listOf(
                    "大富豪", "平民", "大貧民",
                )[i]
                else -> listOf(
                    "大富豪", "富豪", "貧民",
                    "大貧民",
                )[i]
            }
            // pi is an index into s.players, not a finish order, and i + 1 turns the zero-based
            // position into the shown rank, e.g. i = 0 prints 1位.
            Text("${i + 1}位  ${s.players[pi].name}  $title", style = MaterialTheme.typography.titleLarge)
        }
        Spacer(Modifier.height(24.dp))
        Button(onClick = { vm.nextGame() }) { Text("次のゲーム") }
        OutlinedButton(onClick = { vm.toSettings() }) { Text("設定に戻る") }
    }
}
