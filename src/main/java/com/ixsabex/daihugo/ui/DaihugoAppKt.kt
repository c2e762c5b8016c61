package com.ixsabex.daihugo.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixsabex.daihugo.game.GameViewModel
import com.ixsabex.daihugo.game.Phase

@Composable
fun DaihugoApp(vm: GameViewModel = viewModel()) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Built once from the application context, so it can outlive the activity context.
    val audio = remember { GameAudio(context.applicationContext) }
    var isForeground by remember { mutableStateOf(true) }

    DisposableEffect(audio) {
        onDispose { audio.release() }
    }

    // Track whether the app is in the foreground so background music pauses while hidden.
    DisposableEffect(lifecycleOwner, audio) {
        val observer = LifecycleEventObserver { _, event ->
            when (AudioLifecyclePolicy.forEvent(event)) {
                AudioLifecycleAction.PAUSE -> {
                    // Pause right away in the callback instead of waiting for the keyed effect to
                    // run after recomposition.
                    isForeground = false
                    audio.pauseBgm()
                }

                // Resuming only flips the flag; the effect keyed on isForeground below then
                // restarts the music, so this branch does not call playBgm itself.
                AudioLifecycleAction.RESUME -> isForeground = true
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    LaunchedEffect(vm.state.phase, vm.state.revolutionActive, isForeground) {
        // These phases stop the music rather than pause it.
        if (vm.state.phase == Phase.SETTING || vm.state.phase == Phase.ROUND_FINISHED) {
            audio.stopBgm()
        } else if (isForeground) {
            audio.playBgm(vm.state.revolutionActive)
        } else {
            audio.pauseBgm()
        }
    }

    // Keyed on soundSequence rather than the cue list, so the cues play again whenever the
    // sequence changes, even if the list is unchanged.
    LaunchedEffect(vm.soundSequence) {
        audio.playCues(vm.soundCues)
    }

    MaterialTheme(colorScheme = darkColorScheme(
        primary = Color(0xFFFFC107),
        secondary = Color(0xFF80CBC4)
    )) {
        Surface(Modifier.fillMaxSize()) {
            if (vm.state.phase == Phase.SETTING) SettingsScreen(vm) else GameScreen(vm)
        }
    }
}
