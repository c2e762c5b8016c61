/*
 * Tells human players apart from computer-controlled ones.
 */
package com.ixsabex.daihugo.game

enum class PlayerType { HUMAN, CPU }
