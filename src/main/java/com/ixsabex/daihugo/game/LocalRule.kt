/*
 * Each rule maps a played hand and the settings to one RuleEffect.
 */
package com.ixsabex.daihugo.game

/** 手全体で作用する局所ルール。 */
interface LocalRule {
    fun effect(hand: PlayedHand, s: GameSettings): RuleEffect
}
