/*
 * Persists GameSettings in a private SharedPreferences file, one key per field. load rebuilds
 * settings from the stored values and falls back to a default for any missing key. save writes
 * every field back in a single edit. Both methods use the same key strings, so renaming a key on
 * only one side would make load miss the saved value and return the default.
 */
package com.ixsabex.daihugo.ui

import android.content.Context
import android.content.SharedPreferences
import com.ixsabex.daihugo.game.GameSettings

class SettingsStore(context: Context) {
    /**
     * Going through applicationContext keeps the store from holding on to an activity context.
     */
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("daihugo_settings", Context.MODE_PRIVATE)

    /**
     * Before the first save every key is absent, so this yields four players, one joker and every
     * rule enabled.
     */
    fun load(): GameSettings = GameSettings(
        playerCount = prefs.getInt("playerCount", 4),
        jokerCount = prefs.getInt("jokerCount", 1),
        stairsEnabled = prefs.getBoolean("stairsEnabled", true),
        revolutionEnabled = prefs.getBoolean("revolutionEnabled", true),
        fiveSkip = prefs.getBoolean("fiveSkip", true),
        sixLock = prefs.getBoolean("sixLock", true),
        sevenPass = prefs.getBoolean("sevenPass", true),
        eightCut = prefs.getBoolean("eightCut", true),
        nineReverse = prefs.getBoolean("nineReverse", true),
        tenDiscard = prefs.getBoolean("tenDiscard", true),
        jackBack = prefs.getBoolean("jackBack", true),
        spadeThreeReturn = prefs.getBoolean("spadeThreeReturn", true),
        rankExchange = prefs.getBoolean("rankExchange", true),
    )

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a load
     * right after sees the new settings, but a disk write failure isn't reported to the caller.
     */
    fun save(settings: GameSettings) {
        prefs.edit()
            .putInt("playerCount", settings.playerCount)
            .putInt("jokerCount", settings.jokerCount)
            .putBoolean("stairsEnabled", settings.stairsEnabled)
            .putBoolean("revolutionEnabled", settings.revolutionEnabled)
            .putBoolean("fiveSkip", settings.fiveSkip)
            .putBoolean("sixLock", settings.sixLock)
            .putBoolean("sevenPass", settings.sevenPass)
            .putBoolean("eightCut", settings.eightCut)
            .putBoolean("nineReverse", settings.nineReverse)
            .putBoolean("tenDiscard", settings.tenDiscard)
            .putBoolean("jackBack", settings.jackBack)
            .putBoolean("spadeThreeReturn", settings.spadeThreeReturn)
            .putBoolean("rankExchange", settings.rankExchange)
            .apply()
    }
}
