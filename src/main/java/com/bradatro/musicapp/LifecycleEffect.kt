/*
 * Disposable effect body that connects the view model's foreground and background hooks to a
 * lifecycle owner. It adds a lifecycle observer and returns an ObserverRemoval, which removes that
 * observer when the effect is disposed.
 */
package com.bradatro.musicapp

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class LifecycleEffect(
    private val lifecycleOwner: androidx.lifecycle.LifecycleOwner,
    private val vm: AppViewModel
) : Function1<DisposableEffectScope, DisposableEffectResult> {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            vm.onAppForegrounded()
        }
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> vm.onAppForegrounded()
                // Each resume also refreshes tracks and resumes any pending update install, as
                // well as signalling foreground.
                Lifecycle.Event.ON_RESUME -> {
                    vm.onAppForegrounded()
                    vm.autoRefreshTracks()
                    vm.resumePendingUpdateInstall()
                }
                // Only ON_STOP signals backgrounding; ON_PAUSE and all other events fall through
                // and are ignored.
                Lifecycle.Event.ON_STOP -> vm.onAppBackgrounded()
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        return ObserverRemoval(lifecycleOwner, observer)
    }
}
