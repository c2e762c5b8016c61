package com.ixsabex.daihugo.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixsabex.daihugo.game.GameViewModel

// Settings screen: player and joker counts, the house-rule switches and the start button.
// Every change is saved to the store right away.
@Composable
private fun SettingsScreen(vm: GameViewModel) {
    val context = LocalContext.current
    // Keyed on context, so the store is rebuilt only if the context changes, not on every
    // recomposition.
    val store = remember(context) { SettingsStore(context) }
    // Loaded once when the screen enters composition and kept across recompositions. Later changes
    // live in this state and are written back by each handler.
    val settings = remember { mutableStateOf(store.load()) }

    Column(
        Modifier.fillMaxSize().padding(24.dp).verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            "大富豪",
            style = MaterialTheme.typography.displaySmall,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(12.dp))
        Text("オフライン対戦  あなた vs CPU")

        // The only player counts offered are 3 and 4, and jokers are limited to 1 or 2.
        SettingChoice("プレイヤー人数", settings.value.playerCount, listOf(3, 4)) {
            // The new copy is assigned before saving, so save receives the updated value. Swapping
            // the two lines would store the previous choice.
            settings.value = settings.value.copy(playerCount = it)
            store.save(settings.value)
        }
        SettingChoice("JOKER枚数", settings.value.jokerCount, listOf(1, 2), unit = "枚") {
            settings.value = settings.value.copy(jokerCount = it)
            store.save(settings.value)
        }
        // Rebuilt on every recomposition from the current settings, so each switch shows the
        // latest value.
        listOf(
            "革命" to settings.value.revolutionEnabled,
            "階段" to settings.value.stairsEnabled,
            "5スキップ" to settings.value.fiveSkip,
            "6ロック" to settings.value.sixLock,
            "7渡し" to settings.value.sevenPass,
            "8切り" to settings.value.eightCut,
            "9リバース" to settings.value.nineReverse,
            "10捨て" to settings.value.tenDiscard,
            "11バック" to settings.value.jackBack,
            "スペ3返し" to settings.value.spadeThreeReturn,
            "順位カード交換" to settings.value.rankExchange,
        ).forEach { (label, enabled) ->
            Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(label, modifier = Modifier.weight(1f))
                // The label text is what toggleSetting receives, so editing a label changes what
                // is passed.
                Switch(checked = enabled, onCheckedChange = { toggleSetting(label, store, settings, it) })
            }
        }
        Spacer(Modifier.height(12.dp))
        Button(onClick = { startGame(store, vm, settings) }) { Text("ゲーム開始") }
    }
}
