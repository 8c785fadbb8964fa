package com.brirovan.app.ui.screens

import androidx.activity.ComponentActivity
import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver

// Removes the lifecycle observer when the effect leaves composition
class ProteccionScreenDisposable(
    private val activity: ComponentActivity,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    /**
     * Only this exact observer instance is removed, so it must be the one that was added.
     */
    override fun dispose() = activity.lifecycle.removeObserver(observer)
}
