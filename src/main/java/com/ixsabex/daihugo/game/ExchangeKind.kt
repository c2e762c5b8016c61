/*
 * Exchange kinds an ExchangeRequest carries, defaulting to RETURN_LOW.
 */
package com.ixsabex.daihugo.game

enum class ExchangeKind { RETURN_LOW, GIVE_STRONG }
