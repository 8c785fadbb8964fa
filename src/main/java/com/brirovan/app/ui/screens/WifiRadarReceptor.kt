/*
 * Broadcast receiver that refreshes a Compose state list of Wi-Fi networks on each broadcast it
 * receives.
 */
package com.brirovan.app.ui.screens

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.compose.runtime.MutableState

import com.brirovan.app.wifi.RedWifi
import com.brirovan.app.wifi.WifiAnalizador

internal class WifiRadarReceptor(
    private val appContext: Context,
    private val redes: MutableState<List<RedWifi>>
) : BroadcastReceiver() {
    override fun onReceive(c: Context, intent: Intent) {
        // Ignores the intent and rereads the networks; assigning the state recomposes whatever
        // reads it.
        redes.value = WifiAnalizador.leerRedes(appContext)
    }
}
