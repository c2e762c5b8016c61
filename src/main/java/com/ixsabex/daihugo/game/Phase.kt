/*
 * Lists the phases a game moves through, from setup and dealing to play, choice waits and round
 * end.
 */
package com.ixsabex.daihugo.game

/** ゲーム全体のフェーズ。 */
enum class Phase {
    SETTING,
    DEALING,
    CARD_EXCHANGE,
    PLAYING,
    WAITING_FOR_SEVEN_PASS_SELECTION,
    WAITING_FOR_TEN_DISCARD_SELECTION,
    WAITING_FOR_CUT,
    WAITING_FOR_JOKER_ASSIGNMENT,
    ROUND_FINISHED,
}
