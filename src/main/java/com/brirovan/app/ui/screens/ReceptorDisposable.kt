/*
 * Unregisters a WifiRadarReceptor from a Context when its Compose DisposableEffect is disposed.
 */
package com.brirovan.app.ui.screens

import android.content.Context

import androidx.compose.runtime.DisposableEffectResult

private class ReceptorDisposable(
    private val context: Context,
    private val receptor: WifiRadarReceptor
) : DisposableEffectResult {
    override fun dispose() {
        // Throws if this receiver isn't registered on this context.
        context.unregisterReceiver(receptor)
    }
}
