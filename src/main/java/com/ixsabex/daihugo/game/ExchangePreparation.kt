/*
 * Bundles players, an optional human exchange request and received cards.
 */
package com.ixsabex.daihugo.game

data class ExchangePreparation(
    val players: List<Player>, val humanRequest: ExchangeRequest?, val receivedByHuman: List<Card> = emptyList()
)
