/*
 * Sizing for a portrait hand: rows hold up to ten cards (23 cards give 3 rows), and card width is
 * clamped to 20–42, or 0 when there are no cards.
 */
package com.ixsabex.daihugo.ui

import kotlin.math.ceil
import kotlin.math.min

fun portraitHandRowCount(cardCount: Int, cardsPerRow: Int = 10): Int =
    ceil(cardCount / cardsPerRow.toFloat()).toInt()

fun portraitHandCardWidth(availableWidth: Float, cardCount: Int): Float =
    if (cardCount <= 0) 0f else min(42f, (availableWidth / cardCount - 2f).coerceAtLeast(20f))
