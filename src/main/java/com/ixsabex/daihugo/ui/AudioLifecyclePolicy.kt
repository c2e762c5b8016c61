/*
 * Maps lifecycle events to audio actions: ON_PAUSE gives PAUSE, ON_RESUME gives RESUME, and every
 * other event gives null, meaning no change.
 */
package com.ixsabex.daihugo.ui

import androidx.lifecycle.Lifecycle

object AudioLifecyclePolicy {
    fun forEvent(event: Lifecycle.Event): AudioLifecycleAction? = when (event) {
        Lifecycle.Event.ON_PAUSE -> AudioLifecycleAction.PAUSE
        Lifecycle.Event.ON_RESUME -> AudioLifecycleAction.RESUME
        else -> null
    }
}
