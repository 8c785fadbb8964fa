package com.brirovan.app.wifi

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import androidx.core.content.ContextCompat

/**
 * Analizador de redes Wi-Fi cercanas 100% local (no envía nada a internet).
 *
 * Detecta las señales clásicas de una red pública peligrosa:
 *  - Cifrado débil o nulo (WEP, WPA antiguo, abierta).
 *  - Nombres típicos de "gancho" de atacantes (free, gratis, público…).
 *  - Gemelos sospechosos: red abierta con la misma SSID que otra red con contraseña.
 *  - Red oculta (sin SSID visible).
 */
object WifiAnalizador {

    private val NOMBRES_GANCHO = listOf(
        "free", "gratis", "gratuito", "publico", "público", "public", "invitado", "guest", "promo",
    )

    fun tienePermiso(context: Context): Boolean =
        ContextCompat.checkSelfPermission(
            context, Manifest.permission.ACCESS_FINE_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED

    private fun wifi(context: Context): WifiManager =
        context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    /** Lanza un escaneo (el resultado llega a través de la lectura siguiente). */
    @Suppress("DEPRECATION")
    fun iniciarEscaneo(context: Context) {
        // If permission is denied, no scan starts and nothing is reported.
        try {
            wifi(context).startScan()
        } catch (_: SecurityException) { }
    }

    /**
     * Order matters because labels contain one another: "WPA" is inside "WPA2" and "WPA3", and
     * enterprise entries also list WPA2. The specific checks must come first.
     */
    private fun seguridadDe(capacidades: String): String = when {
        capacidades.contains("WPA3") || capacidades.contains("SAE") -> "WPA3"
        capacidades.contains("EAP") -> "Empresarial"
        capacidades.contains("OWE") -> "Abierta cifrada"
        capacidades.contains("WPA2") || capacidades.contains("RSN") -> "WPA2"
        capacidades.contains("WPA") -> "WPA"
        capacidades.contains("WEP") -> "WEP"
        else -> "Abierta"
    }

    /** Lee el último escaneo y devuelve las redes ordenadas de más a menos riesgosa. */
    @Suppress("DEPRECATION")
    fun leerRedes(context: Context): List<RedWifi> {
        // Without fine location the scan results are not read, and an empty list is returned.
        if (!tienePermiso(context)) return emptyList()
        val wm = wifi(context)
        val resultados = try {
            wm.scanResults
        } catch (_: SecurityException) {
            return emptyList()
        }
        // If connection info can't be read, no network is marked as connected.
        val bssidConectada = try { wm.connectionInfo?.bssid } catch (_: Exception) { null }

        // Quedarse con el registro de mayor señal por cada BSSID (evita duplicados).
        val porBssid = resultados.groupBy { it.BSSID }.map { (_, g) -> g.maxBy { it.level } }

        // Para detectar gemelos: ¿hay alguna red cifrada con la misma SSID?
        val conSsid = porBssid.filter { !it.SSID.isNullOrBlank() }
        // Maps each visible SSID to the set of security labels found across all its BSSIDs.
        val seguridadesPorSsid = conSsid
            .groupBy { it.SSID }
            .mapValues { (_, g) -> g.map { seguridadDe(it.capabilities) }.toSet() }

        return porBssid.map { r ->
            val ssid = r.SSID ?: ""
            val seguridad = seguridadDe(r.capabilities)
            val abierta = seguridad == "Abierta"
            // "Abierta cifrada" does not count as a protected twin. Only a network with a password
            // does.
            val hayCifrado = seguridadesPorSsid[ssid].orEmpty().any { it != "Abierta" && it != "Abierta cifrada" }
            val gemelo = abierta && hayCifrado

            var score = 0
            val motivos = mutableListOf<String>()

            when (seguridad) {
                "WEP" -> { score += 45; motivos += "Usa cifrado WEP, obsoleto y fácil de romper." }
                "WPA" -> { score += 15; motivos += "Usa cifrado WPA antiguo." }
                "Abierta" -> { score += 50; motivos += "Red abierta: sin contraseña ni cifrado. Otros podrían ver lo que envías." }
            }
            // The lure-name penalty applies only to fully open networks.
            if (abierta && NOMBRES_GANCHO.any { ssid.lowercase().contains(it) }) {
                score += 20; motivos += "Nombre típico de punto \"gancho\" (free, gratis, público...)."
            }
            if (gemelo) {
                score += 30; motivos += "Hay otra red con el MISMO nombre pero con contraseña: podría ser una copia falsa."
            }
            if (ssid.isBlank()) {
                score += 10; motivos += "Red oculta: no muestra su nombre."
            }
            // Fallback, so every network shows at least one reason.
            if (motivos.isEmpty()) {
                motivos += "Cifrado $seguridad. No se detectaron señales de riesgo."
            }

            RedWifi(
                ssid = if (ssid.isBlank()) "(Red oculta)" else ssid,
                bssid = r.BSSID ?: "",
                dbm = r.level,
                seguridad = seguridad,
                puntos = score,
                nivel = when {
                    // Examples: open alone scores 50, which gives PRECAUCION. Open with a lure
                    // name scores 70, and open with a protected twin scores 80; both give
                    // RIESGOSA. WPA alone scores 15, which gives SEGURA.
                    score >= 60 -> NivelWifi.RIESGOSA
                    score >= 30 -> NivelWifi.PRECAUCION
                    else -> NivelWifi.SEGURA
                },
                motivos = motivos,
                conectada = bssidConectada != null && bssidConectada == r.BSSID,
            )
        }.sortedByDescending { it.puntos }
    }
}
