/*
 * Wraps card shuffling so callers can choose a system-random order or a seeded, repeatable one.
 */
package com.ixsabex.daihugo.game

import kotlin.random.Random

/** シャッフルを注入するためのインターフェース。 */
fun interface RandomSource {
    fun shuffle(cards: List<Card>): List<Card>

    companion object {
        val system: RandomSource = RandomSource { it.shuffled() }
        // The same seed and the same input list always give the same order.
        fun fixed(seed: Int): RandomSource = RandomSource { it.shuffled(Random(seed)) }
    }
}
