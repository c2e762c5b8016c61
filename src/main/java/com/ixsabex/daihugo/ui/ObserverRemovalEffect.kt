/*
 * Disposal result that removes a lifecycle observer from its owner when the surrounding Compose
 * DisposableEffect is disposed, so the observer isn't left registered after the composable leaves.
 */
package com.ixsabex.daihugo.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ObserverRemovalEffect(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
