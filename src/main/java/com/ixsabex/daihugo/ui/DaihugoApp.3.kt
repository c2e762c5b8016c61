package com.ixsabex.daihugo.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ixsabex.daihugo.game.Card
import com.ixsabex.daihugo.game.Suit

@Composable
private fun CardView(
    card: Card,
    selected: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
    received: Boolean = false,
    compact: Boolean = false,
    compactWidth: Dp = 50.dp
) {
    // Hearts and diamonds get red text; every other suit gets black.
    val red = card.suit == Suit.HEARTS || card.suit == Suit.DIAMONDS
    // The click handler is attached only when enabled; a disabled card keeps its colors but
    // ignores taps.
    Card(
        modifier = Modifier
            .padding(1.dp)
            .width(if (compact) compactWidth else 55.dp)
            .height(if (compact) 62.dp else 78.dp)
            .then(if (enabled) Modifier.clickable(onClick = onClick) else Modifier),
        colors = CardDefaults.cardColors(
            containerColor = when {
                // Selected wins over received; the border below follows the same order, so a card
                // that is both shows only the selected look.
                selected -> Color(0xFFFFF3CD)
                received -> Color(0xFFE0F7FA) // 受け取ったカードを淡い色で示す
                else -> Color.White
            }
        ),
        border = if (selected) BorderStroke(3.dp, Color(0xFFFFC107)) else if (received) BorderStroke(3.dp, Color(0xFF00ACC1)) else null
    ) {
        // Compact cards are 62dp tall instead of 78dp, and the label moves to the top-left in
        // smaller type.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = if (compact) Alignment.TopStart else Alignment.Center
        ) {
            Text(
                text = card.label,
                modifier = if (compact) Modifier.padding(horizontal = 2.dp, vertical = 3.dp) else Modifier,
                color = if (red) Color(0xFFB71C1C) else Color.Black,
                fontWeight = FontWeight.Bold,
                style = if (compact) MaterialTheme.typography.labelSmall else MaterialTheme.typography.bodyLarge
            )
        }
    }
}
