package com.ixsabex.daihugo.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AssistChip
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ixsabex.daihugo.game.GameViewModel
import com.ixsabex.daihugo.game.Rank
import com.ixsabex.daihugo.game.Suit

// Lets the player pick a suit and a rank for the Joker.
@Composable
private fun JokerChooser(vm: GameViewModel) {
    // The suit choice lives only in this composition: it starts as spades each time the chooser
    // appears, and the rank chips share it.
    val suitState = remember { mutableStateOf(Suit.SPADES) }
    // Reading the value here makes this composable recompose when the suit changes, so the
    // selected chip follows the latest choice.
    val suit = suitState.value

    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text("JOKERを何として使いますか？", color = Color(0xFFFFF59D))
        Row {
            // Only one chip is selected at a time, because each one is compared against a single
            // stored suit.
            Suit.entries.forEach { candidate ->
                FilterChip(
                    selected = suit == candidate,
                    onClick = { chooseJokerSuit(candidate, suitState) },
                    label = { Text(candidate.mark) }
                )
                Spacer(Modifier.width(3.dp))
            }
        }
        // The Joker cannot stand in for another Joker.
        Row(Modifier.horizontalScroll(rememberScrollState())) {
            Rank.entries.filter { it != Rank.JOKER }.forEach { rank ->
                AssistChip(
                    onClick = { chooseJokerRank(vm, rank, suitState) },
                    label = { JokerRankLabel(rank, suitState) }
                )
                Spacer(Modifier.width(3.dp))
            }
        }
    }
}
