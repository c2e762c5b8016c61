package com.ixsabex.daihugo.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixsabex.daihugo.game.ExchangeKind
import com.ixsabex.daihugo.game.GameState
import com.ixsabex.daihugo.game.Phase
import com.ixsabex.daihugo.game.PlayedCard
import com.ixsabex.daihugo.game.Player

@Composable
private fun SelectionPrompt(state: GameState, selectedCount: Int) {
    // Only the three card-selection phases produce a prompt; every other phase yields null, so no
    // card is drawn at all.
    val prompt = when (state.phase) {
        Phase.WAITING_FOR_SEVEN_PASS_SELECTION -> "7渡し：渡すカードを${state.pendingCount}枚選択してください"
        Phase.WAITING_FOR_TEN_DISCARD_SELECTION -> "10捨て：捨てるカードを${state.pendingCount}枚選択してください"
        Phase.CARD_EXCHANGE -> {
            // GIVE_STRONG asks for the strongest cards; any other exchange kind asks for cards to
            // return.
            val label = if (state.exchangeKind == ExchangeKind.GIVE_STRONG) "貧民交換：最強カードを" else "カード交換：返すカードを"
            "$label${state.pendingCount}枚選択してください"
        }
        else -> null
    }
    if (prompt != null) {
        Card(colors = CardDefaults.cardColors(containerColor = Color(0xFF4E342E))) {
            Text("$prompt（$selectedCount/${state.pendingCount}）", modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp), color = Color(0xFFFFF59D), fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
private fun CpuInfo(p: Player, active: Boolean) {
    Card(colors = CardDefaults.cardColors(containerColor = Color(if (active) 0xFF355E3B else 0xFF263238))) {
        Column(Modifier.padding(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(p.name, color = Color.White)
            Text("残り ${p.hand.size}枚", color = Color.White)
            // The rank line appears only once rank is non-null.
            p.rank?.let { Text("${it}位", color = Color(0xFFFFD54F)) }
        }
    }
}

@Composable
private fun PlayedCardView(card: PlayedCard) {
    // Shows originalCard, disabled with a no-op click, so played cards can never be selected.
    CardView(card.originalCard, selected = false, enabled = false, onClick = {})
}
