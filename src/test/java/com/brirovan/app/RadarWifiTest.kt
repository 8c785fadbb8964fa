/*
 * Tests the Wi-Fi radar using five scan results fed to Robolectric's WifiManager shadow, with the
 * device connected to the open "WiFi Gratis" network. The set includes two networks without
 * encryption and one name, Oficina, that is shared by an open network and a WPA2 network; the
 * screen must report 2 of 5 as risky and warn about a possible copy. tocarPunto recomputes where a
 * network's dot is drawn from its signal and BSSID so the test can tap it. Later steps swap the
 * scan results and check that both a rescan and the scan-results broadcast refresh the list.
 */
package com.brirovan.app

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Before
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowScanResult
import org.robolectric.shadows.ShadowWifiInfo
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/** El radar Wi-Fi sobre las redes que ShadowWifiManager (la radio de prueba) dice ver. */
@RunWith(AndroidJUnit4::class)
class RadarWifiTest {

    @get:Rule val compose = createEmptyComposeRule()

    @After fun cerrar() = Ayudas.cerrar()

    /**
     * A getter, so every use fetches the shadow again from the current application.
     */
    private val wifi get() = shadowOf(Ayudas.app.getSystemService(Context.WIFI_SERVICE) as WifiManager)

    private fun red(ssid: String, bssid: String, capacidades: String, dbm: Int): ScanResult =
        ShadowScanResult.newInstance(ssid, bssid, capacidades, dbm, 2412)

    private val vecino = red("Vecino", "aa:00:00:00:00:04", "[RSN-SAE-CCMP][ESS]", -45)
    private val redes = listOf(
        red("WiFi Gratis", "aa:00:00:00:00:01", "[ESS]", -50),
        red("Casa", "aa:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -70),
        red("Oficina", "aa:00:00:00:00:03", "[ESS]", -80),
        red("Oficina", "aa:00:00:00:00:05", "[WPA2-PSK-CCMP][ESS]", -60),
        vecino,
    )

    @Before fun limpio() {
        Ayudas.procesoNuevo()
        wifi.setScanResults(redes)
        // The connection's BSSID is WiFi Gratis's, which the screen reports by name.
        wifi.setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setBSSID("aa:00:00:00:00:01") })
    }

    /** Toca el punto de [r] en el radar: dibujado bajo la nota "Más cerca del centro". */
    private fun tocarPunto(r: ScanResult) {
        val nota = compose.onNodeWithText("Más cerca del centro", substring = true).fetchSemanticsNode().boundsInRoot
        // Radar width: the root width minus a 20 px margin on each side.
        val ancho = compose.onRoot().fetchSemanticsNode().boundsInRoot.width - 2 * 20f
        // The centre sits half a width above a point 6 px above the note, so the radar square ends
        // just above that text.
        val centro = Offset(20f + ancho / 2f, nota.top - 6f - ancho / 2f)
        // Maps -90..-30 dBm onto 0..1; stronger signals pull the dot in from 92% of the
        // half-width. For Vecino at -45 dBm, (45/60)=0.75, giving 1-0.6375=0.3625, times 0.92, so
        // about 0.33 of the half-width.
        val radio = ancho / 2f * 0.92f * (1f - 0.85f * ((r.level + 90f) / 60f).coerceIn(0f, 1f))
        // The direction, in degrees, comes from the BSSID's hash modulo 360, so a network keeps
        // the same angle between scans.
        val angulo = Math.toRadians((abs(r.BSSID.hashCode()) % 360).toDouble())
        // Screen y grows downward, so a positive sine places the dot below the centre.
        val punto = Offset(centro.x + (radio * cos(angulo)).toFloat(), centro.y + (radio * sin(angulo)).toFloat())
        compose.onRoot().performTouchInput { click(punto) }
    }

    @Test
    fun pidePermisoYMuestraLasRedesConSuRiesgo() {
        Ayudas.abrirEnInicio(compose)
        compose.onNodeWithText("Detecta redes sospechosas cerca").performScrollTo().performClick()
        compose.onNodeWithText("Permiso necesario").assertExists()

        // El usuario acepta el permiso de ubicación.
        Ayudas.permitir(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        compose.onNodeWithText("Dar permiso").performClick()
        compose.onNodeWithText("Estás conectado a \"WiFi Gratis\"").assertExists()
        compose.onNodeWithText("5 redes cerca · 2 riesgosas").assertExists()
        compose.onNodeWithText("- Hay otra red con el MISMO nombre pero con contraseña: podría ser una copia falsa.")
            .performScrollTo().assertExists()
        compose.onNodeWithText("WPA3 · -45 dBm").assertExists()

        // Una red segura muestra sus motivos solo al seleccionarla: tocando su tarjeta o su punto.
        compose.onNodeWithText("- Cifrado WPA2. No se detectaron señales de riesgo.").assertDoesNotExist()
        // Tapping the card selects that network, and only then are its reasons shown.
        compose.onNodeWithText("WPA2 · -70 dBm").performScrollTo().performClick()
        compose.onNodeWithText("- Cifrado WPA2. No se detectaron señales de riesgo.").assertExists()
        compose.onNodeWithText("Más cerca del centro", substring = true).performScrollTo()
        // Tapping Vecino's dot moves the selection: the WPA3 reasons appear and the WPA2 ones
        // disappear.
        tocarPunto(vecino)
        compose.onNodeWithText("- Cifrado WPA3. No se detectaron señales de riesgo.").assertExists()
        compose.onNodeWithText("- Cifrado WPA2. No se detectaron señales de riesgo.").assertDoesNotExist()

        // "Escanear de nuevo" y el aviso de resultados nuevos vuelven a leer la radio.
        wifi.setScanResults(redes + red("Biblioteca", "aa:00:00:00:00:06", "[WPA2-PSK-CCMP][ESS]", -75))
        compose.onNodeWithText("Escanear de nuevo").performScrollTo().performClick()
        // The rescan picks up the added WPA2 network: six networks, still two risky.
        compose.onNodeWithText("6 redes cerca · 2 riesgosas").assertExists()
        wifi.setScanResults(listOf(vecino))
        // The broadcast alone must refresh the screen, with no button tap; the idle call lets it
        // be delivered and handled first.
        Ayudas.app.sendBroadcast(Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        Ayudas.idle()
        compose.onNodeWithText("1 redes cerca · 0 riesgosas").assertExists()
        // Casa is gone from the list itself, not only from the count.
        compose.onAllNodesWithText("Casa").assertCountEquals(0)
    }
}
