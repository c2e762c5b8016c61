/*
 * Plays looping background music and one-at-a-time sound cues through two separate MediaPlayer
 * instances. playBgm picks one of two tracks from the revolution flag and reuses the player when
 * that track is already loaded, while stopBgm releases it. playCues replaces whatever cues are in
 * progress with a new queue. Each cue's completion listener releases its player and starts the
 * next cue, so cues play in order without overlapping.
 */
package com.ixsabex.daihugo.ui

import android.content.Context
import android.media.MediaPlayer
import com.ixsabex.daihugo.R
import com.ixsabex.daihugo.game.SoundCue
import java.util.ArrayDeque

class GameAudio(
    private val context: Context,
) {
    private var player: MediaPlayer? = null
    /**
     * Resource id of the loaded music; playBgm compares it with the requested track to decide
     * whether the current player can be reused.
     */
    private var track: Int? = null
    private var cuePlayer: MediaPlayer? = null
    /**
     * Cues still waiting to play; playNextCue takes them from the front, so they sound in the
     * order given to playCues.
     */
    private val cueQueue = ArrayDeque<SoundCue>()

    fun playBgm(revolution: Boolean) {
        val nextTrack = if (revolution) R.raw.musmus_ct_nv_24 else R.raw.musmus_ct_nv_17
        // The same track is already loaded, so resume it if it is paused (for example after
        // pauseBgm) instead of restarting it from the beginning.
        if (track == nextTrack && player != null) {
            if (player?.isPlaying == false) player?.start()
            return
        }

        // Reached when a different track is requested, or when the last create returned null; the
        // old player is released before the new one is loaded.
        stopBgm()
        track = nextTrack
        // MediaPlayer.create returns null when the resource can't be prepared; player then stays
        // null while track stays set, so the next playBgm call tries again.
        player = MediaPlayer.create(context, nextTrack)?.apply {
            isLooping = true
            setVolume(0.35f, 0.35f)
            start()
        }
    }

    fun pauseBgm() {
        if (player?.isPlaying == true) player?.pause()
    }

    fun stopBgm() {
        player?.release()
        player = null
        // Clearing track means the next playBgm always creates a fresh player, even for the same
        // resource.
        track = null
    }

    /**
     * Releases the music, the cue player and the queued cues, for when the screen goes away.
     */
    fun release() {
        stopBgm()
        cuePlayer?.release()
        cuePlayer = null
        cueQueue.clear()
    }

    /**
     * A new batch interrupts the current one: the sounding cue is released and unplayed cues are
     * dropped. Because cuePlayer no longer points at the old player, its completion listener, if
     * it fires, won't chain.
     */
    fun playCues(cues: List<SoundCue>) {
        cuePlayer?.release()
        cuePlayer = null
        cueQueue.clear()
        cueQueue.addAll(cues)
        playNextCue()
    }

    private fun playNextCue() {
        // An empty queue ends the chain.
        val cue = cueQueue.pollFirst() ?: return
        val resource = when (cue) {
            SoundCue.GAME_START -> R.raw.game_start
            SoundCue.YOUR_TURN -> R.raw.your_turn
            SoundCue.CPU_TURN -> R.raw.cpu_turn
            SoundCue.CARD -> R.raw.card_played
            SoundCue.CPU_CARD -> R.raw.cpu_card_played
            SoundCue.PASS -> R.raw.pass
            SoundCue.ALL_PASS -> R.raw.all_pass
            SoundCue.NEW_FIELD -> R.raw.new_field
            SoundCue.GAME_END -> R.raw.game_end
            SoundCue.FINISH -> R.raw.finish
            SoundCue.FIRST_PLACE -> R.raw.first_place
            SoundCue.RANK_DAIHUGO -> R.raw.rank_daihugo
            SoundCue.RANK_FUUGO -> R.raw.rank_fuugo
            SoundCue.RANK_HEIMIN -> R.raw.rank_heimin
            SoundCue.RANK_HINMIN -> R.raw.rank_hinmin
            SoundCue.RANK_DAIHINMIN -> R.raw.rank_daihinmin
            SoundCue.PLAYER_WIN -> R.raw.player_win
            SoundCue.PLAYER_LOSS -> R.raw.player_loss
            SoundCue.RANK_CONFIRMED -> R.raw.rank_confirmed
            SoundCue.RANK_EXCHANGE -> R.raw.rank_exchange
            SoundCue.FIVE_SKIP -> R.raw.five_skip
            SoundCue.SIX_LOCK -> R.raw.six_lock
            SoundCue.SEVEN_PASS -> R.raw.seven_pass
            SoundCue.EIGHT_CUT -> R.raw.eight_cut
            SoundCue.NINE_REVERSE -> R.raw.nine_reverse
            SoundCue.TEN_DISCARD -> R.raw.ten_discard
            SoundCue.ELEVEN_BACK -> R.raw.eleven_back
            SoundCue.REVOLUTION -> R.raw.revolution
            SoundCue.REVOLUTION_RETURN -> R.raw.revolution_return
            SoundCue.STAIRS -> R.raw.stairs
            SoundCue.STAIRS_REVOLUTION -> R.raw.stairs_revolution
            SoundCue.JOKER -> R.raw.joker_played
            SoundCue.SPADE_THREE_RETURN -> R.raw.spade_three_return
        }
        // When create returns null, no completion listener exists, so the remaining queued cues
        // wait until the next playCues or release clears them.
        cuePlayer = MediaPlayer.create(context, resource)?.apply {
            setVolume(0.8f, 0.8f)
            setOnCompletionListener {
                it.release()
                // Chain to the next cue only if this player is still the active one
                if (cuePlayer === it) {
                    cuePlayer = null
                    playNextCue()
                }
            }
            start()
        }
    }
}
