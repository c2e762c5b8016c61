/*
 * The two audio responses that AudioLifecyclePolicy returns for lifecycle events.
 */
package com.ixsabex.daihugo.ui

enum class AudioLifecycleAction { PAUSE, RESUME }
