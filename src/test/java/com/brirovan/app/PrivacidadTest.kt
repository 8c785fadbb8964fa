/*
 * Checks that the Privacy screen's figures match the app's own data. These are the model asset's
 * size in whole KB, the number of keys under "terminos" in that JSON, and the message count and
 * mean analysis time from the history. The test reads these values itself and compares them with
 * the screen text, first on an empty history and then after two analyses.
 */
package com.brirovan.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brirovan.app.data.BrirovanRepository
import org.json.JSONObject
import org.junit.Before
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Privacidad: lo que muestra se lee en vivo del manifiesto, del modelo y del historial. */
@RunWith(AndroidJUnit4::class)
class PrivacidadTest {

    @get:Rule val compose = createEmptyComposeRule()

    @After fun cerrar() = Ayudas.cerrar()

    @Before fun limpio() = Ayudas.procesoNuevo()

    private fun abrir() {
        compose.onNodeWithText("Tu IA funciona sin internet").performScrollTo().performClick()
    }

    @Test
    fun datosLeidosDeLaApp() {
        val escenario = Ayudas.abrirEnInicio(compose)
        abrir()
        val bytes = Ayudas.app.assets.open("brirovan_modelo.json").use { it.readBytes() }
        val palabras = JSONObject(String(bytes)).getJSONObject("terminos").length()
        compose.onNodeWithText("La app NO tiene permiso de internet").assertExists()
        // Integer division: a 5000-byte file is shown as 4 KB.
        compose.onNodeWithText("Modelo de IA: ${bytes.size / 1024} KB").assertExists()
        compose.onNodeWithText("$palabras palabras conocidas").assertExists()
        // With no history, the time line reads "sin datos aún" instead of an average.
        compose.onNodeWithText("Tiempo de análisis: sin datos aún").assertExists()
        compose.onNodeWithText("0 mensajes analizados aquí").assertExists()
        Ayudas.atras(escenario, compose)

        BrirovanRepository.analizar(Ayudas.app, "Hola mamá, ya llegué a casa.")
        BrirovanRepository.analizar(Ayudas.app, "Su paquete esta retenido. Pague 2.50 USD de impuesto.")
        // Mean of the stored tiempoMs values, truncated by toInt: 3 ms and 4 ms average to 3.5 and
        // are shown as 3.
        val promedio = BrirovanRepository.historial.value.map { it.tiempoMs }.average().toInt()
        // Reopened after the analyses so the screen reflects the new history.
        abrir()
        compose.onNodeWithText("Tiempo de análisis: $promedio ms").assertExists()
        compose.onNodeWithText("2 mensajes analizados aquí").assertExists()
    }
}
