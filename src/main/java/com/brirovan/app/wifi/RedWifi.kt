/*
 * One analyzed access point; puntos is its summed risk score and motivos lists the reasons behind
 * it.
 */
package com.brirovan.app.wifi

data class RedWifi(
    val ssid: String,
    val bssid: String,
    val dbm: Int,
    val seguridad: String,
    val puntos: Int,
    val nivel: NivelWifi,
    val motivos: List<String>,
    val conectada: Boolean,
)
