/*
 * Describes moving count cards from one player to another, by kind.
 */
package com.ixsabex.daihugo.game

data class ExchangeRequest(val from: Int, val to: Int, val count: Int, val kind: ExchangeKind = ExchangeKind.RETURN_LOW)
