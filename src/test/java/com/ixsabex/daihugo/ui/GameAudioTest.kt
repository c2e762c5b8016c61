/*
 * Drives GameAudio under Robolectric, recording each MediaPlayer it creates and checking its data
 * source and shadow state. Cue tests advance the main looper past the clip length to show that the
 * next clip starts only after the previous one ends.
 */
package com.ixsabex.daihugo.ui

import android.media.MediaPlayer
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.ixsabex.daihugo.R
import com.ixsabex.daihugo.game.SoundCue
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class GameAudioTest {
    private val audio = GameAudio(ApplicationProvider.getApplicationContext())
    private val players = mutableListOf<MediaPlayer>()

    @Before
    fun mediaInfo() {
        // Every source reports a 100 ms duration and no preparation delay, so a clip completes
        // once the looper idles past 100 ms.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        // Players are kept in creation order, which sources() and states() rely on.
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
    }

    private fun sources() = players.map { shadowOf(it).dataSource }
    private fun source(id: Int) = DataSource.toDataSource("android.resource://com.ixsabex.daihugo/$id")
    private fun states() = players.map { shadowOf(it).state }

    @Test
    fun cuesPlayOneAfterAnother() {
        audio.playCues(listOf(SoundCue.GAME_START, SoundCue.YOUR_TURN))
        assertEquals(listOf(source(R.raw.game_start)), sources())
        // 150 ms passes the first clip's 100 ms end, which starts the second cue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
        assertEquals(listOf(source(R.raw.game_start), source(R.raw.your_turn)), sources())
    }

    @Test
    fun musicLoopsSwitchesToTheRevolutionTrackAndStops() {
        audio.playBgm(revolution = false)
        // Repeating the same track creates no new player, as the two-item list below shows.
        audio.playBgm(revolution = false)
        audio.playBgm(revolution = true)
        assertEquals(listOf(source(R.raw.musmus_ct_nv_17), source(R.raw.musmus_ct_nv_24)), sources())
        assertTrue(players.last().isLooping && players.last().isPlaying)
        AudioStopEffect(audio).dispose()
        assertEquals(ShadowMediaPlayer.State.END, states().last())
        audio.playBgm(revolution = true)
        audio.playCues(listOf(SoundCue.PASS, SoundCue.NEW_FIELD))
        audio.release()
        // Idling 300 ms would finish PASS and start NEW_FIELD if release had not stopped the
        // queue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // The four players are the normal track, the first revolution track, the restarted
        // revolution track and PASS, so NEW_FIELD was never created.
        assertEquals(List(4) { ShadowMediaPlayer.State.END }, states())
    }
}
