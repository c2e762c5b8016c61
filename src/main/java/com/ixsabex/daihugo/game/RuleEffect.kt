package com.ixsabex.daihugo.game

/**
 * 役が場に出た時に発生するゲーム状態変化のレシピ。各 [LocalRule] の [LocalRule.effect] が返す。
 */
data class RuleEffect(
    val skipCount: Int = 0,
    val lockSuit: Suit? = null,
    val lockSuits: Set<Suit>? = null,
    val passCount: Int = 0,
    val discardCount: Int = 0,
    val cutsRound: Boolean = false,
    val reverse: Boolean = false,
    val jackBack: Boolean = false,
    val revolution: Boolean = false,
    val spadeThreeReturn: Boolean = false,
    val labels: List<String> = emptyList(),
)
