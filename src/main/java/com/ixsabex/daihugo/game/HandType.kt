package com.ixsabex.daihugo.game

/** 出した手の種類。 */
enum class HandType { SINGLE, GROUP, STAIRS }
