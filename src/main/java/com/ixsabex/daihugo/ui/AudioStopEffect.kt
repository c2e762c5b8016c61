/*
 * Disposal result for a Compose DisposableEffect that stops only the background music when the
 * effect is disposed; queued cues are left alone.
 */
package com.ixsabex.daihugo.ui

import androidx.compose.runtime.DisposableEffectResult

class AudioStopEffect(
    private val audio: GameAudio
) : DisposableEffectResult {
    override fun dispose() {
        audio.stopBgm()
    }
}
