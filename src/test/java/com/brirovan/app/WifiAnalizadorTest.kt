/*
 * Checks how `WifiAnalizador.leerRedes` rates nearby networks by feeding fake scan results to the
 * shadowed WifiManager and reading back each network's security label, points, level and reasons.
 * Each test sets the scan list first and then calls the analyser. `leer` indexes the result by
 * BSSID, so the assertions can pick networks by the short BSSIDs "01", "02" and so on.
 */
package com.brirovan.app

import android.Manifest
import android.content.Context
import android.net.wifi.WifiManager
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brirovan.app.wifi.NivelWifi
import com.brirovan.app.wifi.WifiAnalizador
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowScanResult

/** Las reglas con que el radar califica cada red. */
@RunWith(AndroidJUnit4::class)
class WifiAnalizadorTest {

    /**
     * A getter, so every use fetches the shadow of the current application's WifiManager.
     */
    private val wifi get() = shadowOf(Ayudas.app.getSystemService(Context.WIFI_SERVICE) as WifiManager)

    /**
     * Grants fine location before every test; the tests then rely on the analyser returning the
     * scan list set on the shadow.
     */
    @Before fun conPermiso() = Ayudas.permitir(Manifest.permission.ACCESS_FINE_LOCATION)

    /** Redes de (ssid, bssid, capacidades, dbm) → lo que lee el analizador, por BSSID. */
    private fun leer(vararg redes: List<Any>) = run {
        // Each list is positional (ssid, bssid, capabilities, dBm) and cast, so a wrong type
        // throws ClassCastException; the frequency is always 2412.
        wifi.setScanResults(redes.map { ShadowScanResult.newInstance(it[0] as String, it[1] as String, it[2] as String, it[3] as Int, 2412) })
        WifiAnalizador.leerRedes(Ayudas.app).associateBy { it.bssid }
    }

    @Test
    fun etiquetasDeSeguridad() {
        val r = leer(
            listOf("a", "01", "[RSN-SAE-CCMP][ESS]", -50), listOf("b", "02", "[WPA2-EAP-CCMP][ESS]", -50),
            listOf("c", "03", "[RSN-PSK-CCMP][ESS]", -50), listOf("d", "04", "[WPA-PSK-TKIP][ESS]", -50),
            listOf("e", "05", "[WEP][ESS]", -50), listOf("f", "06", "[ESS][OWE_TRANSITION]", -50),
            listOf("g", "07", "[ESS]", -50),
        )
        // Capability strings map in order: SAE gives WPA3, EAP gives Empresarial, RSN-PSK gives
        // WPA2, WPA-PSK gives WPA, then WEP, OWE_TRANSITION gives "Abierta cifrada", and bare ESS
        // gives "Abierta".
        assertEquals(
            listOf("WPA3", "Empresarial", "WPA2", "WPA", "WEP", "Abierta cifrada", "Abierta"),
            (1..7).map { r.getValue("0$it").seguridad }
        )
        // WPA with TKIP still scores only 15 points, and 15 stays within SEGURA.
        assertEquals(NivelWifi.SEGURA, r.getValue("04").nivel)
        assertEquals(15, r.getValue("04").puntos)
    }

    @Test
    fun puntosYNiveles() {
        val r = leer(
            listOf("Cafe", "01", "[ESS]", -50),
            listOf("Free WiFi", "02", "[ESS]", -50),
            listOf("Hotel", "03", "[ESS]", -50), listOf("Hotel", "04", "[WPA2-PSK-CCMP][ESS]", -50),
            listOf("Viejo", "05", "[WEP][ESS]", -50),
            listOf("", "06", "[WPA2-PSK-CCMP][ESS]", -50),
            listOf("Tienda", "07", "[ESS]", -50), listOf("Tienda", "08", "[ESS][OWE_TRANSITION]", -50),
        )
        fun p(b: String) = r.getValue(b).puntos to r.getValue(b).nivel
        // At equal signal an open network scores 50 (PRECAUCION), and "Free WiFi" raises this to
        // 70 (RIESGOSA). An open "Hotel" next to a WPA2 "Hotel" scores 80, while the protected
        // twin scores 0.
        assertEquals(50 to NivelWifi.PRECAUCION, p("01"))
        assertEquals(70 to NivelWifi.RIESGOSA, p("02"))
        assertEquals(80 to NivelWifi.RIESGOSA, p("03"))
        assertEquals(0 to NivelWifi.SEGURA, p("04"))
        // WEP scores 45, still PRECAUCION.
        assertEquals(45 to NivelWifi.PRECAUCION, p("05"))
        // An empty SSID scores 10 and is shown as "(Red oculta)".
        assertEquals(10 to NivelWifi.SEGURA, p("06"))
        assertEquals("(Red oculta)", r.getValue("06").ssid)
        // Una red "Abierta cifrada" con el mismo nombre no cuenta como gemela protegida.
        assertEquals(50 to NivelWifi.PRECAUCION, p("07"))
    }

    @Test
    fun unaEntradaPorBssidLaMasFuerteYOrdenPorRiesgo() {
        // The same BSSID appears twice, on two bands and at two strengths; only one entry
        // survives, keeping the stronger -40 dBm.
        wifi.setScanResults(listOf(
            ShadowScanResult.newInstance("Casa", "01", "[WPA2-PSK-CCMP][ESS]", -80, 2412),
            ShadowScanResult.newInstance("Casa", "01", "[WPA2-PSK-CCMP][ESS]", -40, 5180),
            ShadowScanResult.newInstance("Libre", "02", "[ESS]", -70, 2412),
        ))
        val redes = WifiAnalizador.leerRedes(Ayudas.app)
        // The open network comes first although it is weaker, so the list is ordered by risk
        // rather than by signal.
        assertEquals(listOf("02" to -70, "01" to -40), redes.map { it.bssid to it.dbm })
        // Every rated network carries at least one reason, including the safe one.
        assertTrue(redes.all { it.motivos.isNotEmpty() })
    }
}
