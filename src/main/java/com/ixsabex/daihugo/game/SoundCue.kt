/*
 * Sound events the game can signal. GameAudio maps each entry to a raw resource in an exhaustive
 * when, so a new entry fails to compile until it gets a branch there.
 */
package com.ixsabex.daihugo.game

enum class SoundCue {
    GAME_START,
    YOUR_TURN,
    CPU_TURN,
    CARD,
    CPU_CARD,
    PASS,
    ALL_PASS,
    NEW_FIELD,
    GAME_END,
    FINISH,
    FIRST_PLACE,
    RANK_DAIHUGO,
    RANK_FUUGO,
    RANK_HEIMIN,
    RANK_HINMIN,
    RANK_DAIHINMIN,
    PLAYER_WIN,
    PLAYER_LOSS,
    RANK_CONFIRMED,
    RANK_EXCHANGE,
    FIVE_SKIP,
    SIX_LOCK,
    SEVEN_PASS,
    EIGHT_CUT,
    NINE_REVERSE,
    TEN_DISCARD,
    ELEVEN_BACK,
    REVOLUTION,
    REVOLUTION_RETURN,
    STAIRS,
    STAIRS_REVOLUTION,
    JOKER,
    SPADE_THREE_RETURN,
}
