package com.ixsabex.daihugo.game

/**
 * Plays on through the view model as the screen would (the CPUs, the cut, the human's taps by the
 * CPU's choice, the next game) until [done] holds.
 */
fun GameViewModel.driveUntil(done: (GameViewModel) -> Boolean) {
    repeat(5000) {
        if (done(this)) return
        val s = state
        val hand = s.players[0].hand
        when {
            s.phase == Phase.ROUND_FINISHED -> nextGame()
            s.phase == Phase.WAITING_FOR_CUT -> resolveCut()
            s.currentPlayer != 0 -> playCpuTurn()
            s.phase == Phase.CARD_EXCHANGE -> {
                (if (s.exchangeKind == ExchangeKind.GIVE_STRONG) hand.sortedByDescending { it.rank.value } else hand).take(s.pendingCount).forEach(::toggle)
                resolveExchange()
            }
            s.phase == Phase.PLAYING -> CpuPlayer().choose(s)?.first?.forEach(::toggle)?.also { play() } ?: pass()
            else -> { hand.take(s.pendingCount).forEach(::toggle); resolvePending() }
        }
    }
    throw AssertionError("the game stalled: ${state.phase} ${state.message}")
}
