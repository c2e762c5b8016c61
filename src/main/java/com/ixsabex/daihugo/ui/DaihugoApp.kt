package com.ixsabex.daihugo.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixsabex.daihugo.game.GameSettings
import com.ixsabex.daihugo.game.GameViewModel

// Applies a rule toggle from the settings screen and persists the result.
// Any name not listed below switches the binding rule.
private fun onToggleSetting(
    name: String,
    store: SettingsStore,
    settingsState: MutableState<GameSettings>,
    v: Boolean
) {
    // Writing through this delegate updates settingsState itself, so the new value reaches
    // everything reading that state.
    var settings by settingsState
    val next = when (name) {
        "8切り" -> settings.copy(eightCut = v)
        "7渡し" -> settings.copy(sevenPass = v)
        "階段" -> settings.copy(stairs = v)
        "革命" -> settings.copy(revolution = v)
        "10捨て" -> settings.copy(tenStack = v)
        "6ロック" -> settings.copy(sixLock = v)
        "11バック" -> settings.copy(elevenBack = v)
        "5スキップ" -> settings.copy(fiveSkip = v)
        "9リバース" -> settings.copy(nineReverse = v)
        "スペ3返し" -> settings.copy(spade3Return = v)
        else -> settings.copy(binding = v)
    }
    // The in-memory state changes before the save, and both get the same copy.
    settings = next; store.save(next)
}

private fun onSaveAndStart(
    store: SettingsStore,
    vm: GameViewModel,
    settingsState: MutableState<GameSettings>
) {
    val settings by settingsState
    // Saving before start means the stored settings match the ones the new game begins with.
    store.save(settings); vm.start(settings)
}

@Composable
private fun SettingChoice(
    title: String,
    current: Int,
    choices: List<Int>,
    unit: String = "人",
    change: (Int) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weight gives the title all width the chips leave over, so the chips sit together at
        // the right.
        Text(title, modifier = Modifier.weight(1f))
        choices.forEach { c ->
            FilterChip(
                selected = current == c,
                onClick = { change(c) },
                label = { Text("${c}$unit") }
            )
            // A 6 dp gap follows every chip, the last included.
            Spacer(Modifier.width(6.dp))
        }
    }
}
