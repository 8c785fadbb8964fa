/*
 * Drives the Home screen with Compose UI tests against a history seeded before every test with two
 * hand-typed analyses and two incoming SMS. The seed yields four messages: one dangerous and one
 * safe typed by hand, plus one suspicious and one safe from SMS. Only the two SMS count as
 * received alerts, both unread. Each test opens the app on Home with Ayudas.abrirEnInicio,
 * navigates, and steps back with Ayudas.atras, checking the screen it lands on each time.
 */
package com.brirovan.app

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brirovan.app.Ayudas.itemMenu
import com.brirovan.app.data.BrirovanRepository
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Inicio, Historial y Alertas con mensajes analizados a mano y recibidos por SMS. */
@RunWith(AndroidJUnit4::class)
class InicioTest {

    /**
     * The rule owns no activity; the tests launch it themselves through Ayudas.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @After fun cerrar() = Ayudas.cerrar()

    private val peligroso = Ayudas.PELIGROSO
    private val seguro = Ayudas.SEGURO
    private val sospechoso = Ayudas.SOSPECHOSO
    private val smsSeguro = "Feliz cumpleaños, que pases un día lindo con tu familia."

    /**
     * Insertion order matters: smsSeguro is stored last, and the History test expects it at the
     * top.
     */
    @Before fun conMensajes() {
        Ayudas.procesoNuevo()
        BrirovanRepository.analizar(Ayudas.app, peligroso)
        BrirovanRepository.analizar(Ayudas.app, seguro)
        BrirovanRepository.procesarSmsEntrante(Ayudas.app, "+50611110000", sospechoso)
        BrirovanRepository.procesarSmsEntrante(Ayudas.app, "+50622220000", smsSeguro)
    }

    /**
     * Finds a counter card by its two-line label, then checks that the same node also carries the
     * count.
     */
    private fun tarjeta(etiqueta: String) = compose.onNode(hasText(etiqueta))

    @Test
    fun contadoresGraficaYCampanaCuentanElHistorial() {
        val escenario = Ayudas.abrirEnInicio(compose)
        // 4 analyzed is 2 typed plus 2 SMS; 2 risks are peligroso and sospechoso; 2 safe are
        // seguro and smsSeguro.
        tarjeta("Mensajes\nanalizados").assert(hasText("4"))
        tarjeta("Riesgos\ndetectados").assert(hasText("2"))
        tarjeta("Mensajes\nseguros").assert(hasText("2"))
        compose.onNodeWithText("4 mensajes").assertExists()
        compose.onNodeWithText("Seguros 2").assertExists()
        compose.onNodeWithText("Sospechosos 1").assertExists()
        compose.onNodeWithText("Peligrosos 1").assertExists()

        // Cada contador abre su lista con exactamente esos mensajes.
        tarjeta("Riesgos\ndetectados").performClick()
        compose.onNodeWithText("Riesgos detectados").assertExists()
        compose.onNodeWithText(peligroso).assertExists()
        compose.onNodeWithText(sospechoso).assertExists()
        compose.onNodeWithText(seguro).assertDoesNotExist()
        compose.onNodeWithText(smsSeguro).assertDoesNotExist()
        compose.onNodeWithText(peligroso).performClick()
        compose.onNodeWithText("Mensaje peligroso").assertExists()
        // Two back steps: the first leaves the message detail, the second leaves the filtered
        // list.
        Ayudas.atras(escenario, compose)
        Ayudas.atras(escenario, compose)
        tarjeta("Mensajes\nseguros").performClick()
        compose.onNodeWithText("2 mensajes · toca uno para ver el análisis").assertExists()
        compose.onNodeWithText(sospechoso).assertDoesNotExist()
        Ayudas.atras(escenario, compose)
        tarjeta("Mensajes\nanalizados").performClick()
        compose.onNodeWithText("4 mensajes · toca uno para ver el análisis").assertExists()
        Ayudas.atras(escenario, compose)

        // La campana muestra los no leídos y abre Alertas.
        compose.onNode(hasContentDescription("Alertas")).assert(hasText("2")).performClick()
        compose.onNodeWithText("2 recibidas · 2 sin leer").assertExists()
    }

    @Test
    fun accionesRapidasMenuYAtras() {
        val escenario = Ayudas.abrirEnInicio(compose)
        // Each quick action is paired with a text that only its destination screen shows.
        val destinos = listOf(
            "Revisa tus análisis anteriores" to "4 análisis · toca uno para ver el detalle",
            "Módulos para aprender de casos reales" to "Tu progreso",
            "Detecta redes sospechosas cerca" to "Radar Wi-Fi",
            "Tu IA funciona sin internet" to "Privacidad e IA local",
        )
        for ((accion, destino) in destinos) {
            compose.onNodeWithText(accion).performScrollTo().performClick()
            compose.onNodeWithText(destino).assertExists()
            Ayudas.atras(escenario, compose)
        }
        // Las pestañas: Analizar y Protección; Atrás vuelve a Inicio.
        compose.onNodeWithText("Verifica un mensaje manualmente").performScrollTo().performClick()
        compose.onNodeWithText("FASE 01 — CAPTURA").assertExists()
        Ayudas.atras(escenario, compose)
        // Back from Analizar returns to Home, recognised by "Resumen de protección".
        compose.onNodeWithText("Resumen de protección").assertExists()
        compose.onNodeWithText("Ajusta tus preferencias").performScrollTo().performClick()
        compose.onNodeWithText("Administra cómo BRIROVAN te protege").assertExists()
        Ayudas.atras(escenario, compose)
        compose.onNodeWithText("Resumen de protección").assertExists()

        // El menú lateral: cada ítem va a donde dice.
        val menu = listOf(
            "Analizar mensaje" to "FASE 01 — CAPTURA",
            "Historial" to "4 análisis · toca uno para ver el detalle",
            "Alertas recibidas" to "2 recibidas · 2 sin leer",
            "Radar Wi-Fi" to "Mira las redes cercanas y cuáles podrían ser una trampa.",
            "Aprender" to "Tu progreso",
            "Protección y permisos" to "Administra cómo BRIROVAN te protege",
            "Privacidad e IA local" to "La app NO tiene permiso de internet",
        )
        // Each drawer entry is opened from Home and followed by Back, which must land on Home
        // again before the next entry.
        for ((item, destino) in menu) {
            compose.onNodeWithContentDescription("Menú").performClick()
            compose.onNode(itemMenu(item)).performClick()
            compose.onNodeWithText(destino).assertExists()
            Ayudas.atras(escenario, compose)
            compose.onNodeWithText("Resumen de protección").assertExists()
        }
    }

    @Test
    fun historialDelMasNuevoAlMasViejoYBorrar() {
        val escenario = Ayudas.abrirEnInicio(compose)
        compose.onNodeWithText("Revisa tus análisis anteriores").performScrollTo().performClick()
        // Screen position of each message in History, listed from newest to oldest stored.
        val orden = listOf(smsSeguro, sospechoso, seguro, peligroso).map { Ayudas.posicion(compose, it) }
        // Every position must be at least 0 and strictly smaller than the next one, so all four
        // appear in exactly this order.
        assertTrue(orden.toString(), orden.zipWithNext().all { (a, b) -> a in 0 until b })
        compose.onNodeWithText(seguro).performClick()
        compose.onNodeWithText("Mensaje seguro").assertExists()
        Ayudas.atras(escenario, compose)

        // Clearing leaves an empty History, and back on Home the counters read 0.
        compose.onNodeWithText("Borrar historial").performClick()
        compose.onNodeWithText("Todavía no has analizado ningún mensaje.").assertExists()
        Ayudas.atras(escenario, compose)
        tarjeta("Mensajes\nanalizados").assert(hasText("0"))
        tarjeta("Riesgos\ndetectados").assert(hasText("0"))
    }

    @Test
    fun alertasSoloSmsMarcarLeidasYAbrir() {
        val escenario = Ayudas.abrirEnInicio(compose)
        compose.onNodeWithContentDescription("Alertas").performClick()
        compose.onNodeWithText(peligroso).assertDoesNotExist()
        // Opening an alert marks it read, so the header then drops from 2 to 1 unread.
        compose.onNodeWithText(sospechoso).performClick()
        compose.onNodeWithText("Mensaje sospechoso").assertExists()
        Ayudas.atras(escenario, compose)
        compose.onNodeWithText("2 recibidas · 1 sin leer").assertExists()
        // Marks the rest read; with nothing left unread, the button is no longer shown.
        compose.onNodeWithText("Marcar leídas").performClick()
        compose.onNodeWithText("2 recibidas · 0 sin leer").assertExists()
        compose.onNodeWithText("Marcar leídas").assertDoesNotExist()
        Ayudas.atras(escenario, compose)
        // With every alert read, the bell no longer displays a "0" count.
        compose.onNode(hasContentDescription("Alertas")).assert(hasText("0").not())
    }
}
