/*
 * A UI test run under Robolectric. It opens the app already past the welcome, goes to the Mensajes
 * tab and drives analysis three times: an empty submission, the preset bank example, and a typed
 * safe message. It checks both what the screens show and BrirovanRepository.historial, and it
 * captures the share intent through the shadow of the application. Each test starts from a freshly
 * reloaded repository and closes its activities afterwards.
 */
package com.brirovan.app

import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brirovan.app.Ayudas.boton
import com.brirovan.app.data.BrirovanRepository
import com.brirovan.app.ui.state.RiskLevel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** "Analizar mensaje": Inicio → pestaña Mensajes → escribir o elegir un ejemplo → el detalle. */
@RunWith(AndroidJUnit4::class)
class AnalizarMensajeTest {

    /**
     * The activity is launched by Ayudas.lanzar, not by this rule; the rule only gives access to
     * the Compose tree and its main clock.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @After fun cerrar() = Ayudas.cerrar()

    @Before fun limpio() = Ayudas.procesoNuevo()

    /**
     * Scrolls before clicking because the target may lie below the visible part of the screen.
     */
    private fun verYHacerClic(texto: String) = compose.onNodeWithText(texto).performScrollTo().performClick()

    @Test
    fun analizaDosMensajesYAvisaSiEstaVacio() {
        Ayudas.abrirEnInicio(compose)
        compose.onNodeWithText("Mensajes").performClick()

        // Sin texto no se analiza nada.
        compose.onNode(boton("Analizar mensaje")).performScrollTo().performClick()
        // The warning is shown and nothing is stored, which the empty history confirms.
        compose.onNodeWithText("Escribe o pega un mensaje primero.").assertExists()
        assertTrue(BrirovanRepository.historial.value.isEmpty())

        // El ejemplo del banco: peligroso, con sus razones, su enlace y qué hacer.
        verYHacerClic("Banco")
        compose.onNode(boton("Analizar mensaje")).performScrollTo().performClick()
        // Advances the test clock by 2 s before reading results; the assertions below assume the
        // analysis has finished by then.
        compose.mainClock.advanceTimeBy(2_000)
        // single() also confirms that the empty attempt above stored nothing.
        val banco = BrirovanRepository.historial.value.single()
        assertEquals(RiskLevel.ALTO_RIESGO, banco.risk)
        compose.onNodeWithText("Mensaje peligroso").assertExists()
        compose.onNodeWithText("RIESGO ALTO — ${banco.confidence}%").assertExists()
        compose.onNodeWithText("Amenaza con bloquear, suspender o sancionar.").assertExists()
        compose.onNodeWithText("ENLACES ENCONTRADOS").assertExists()
        compose.onNodeWithText("- Enlace acortado: oculta a dónde te lleva").assertExists()
        compose.onNodeWithText("QUÉ HACER").assertExists()

        compose.onNode(boton("Compartir alerta")).performScrollTo().performClick()
        // nextStartedActivity returns the intent the app most recently tried to start. Sharing
        // goes through a chooser that wraps the actual send intent in EXTRA_INTENT.
        val elegir = shadowOf(Ayudas.app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, elegir.action)
        @Suppress("DEPRECATION")
        val enviar = elegir.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text must begin with the verdict and the same confidence shown on screen.
        assertTrue(enviar.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("BRIROVAN detectó un mensaje peligroso (riesgo ${banco.confidence}%)"))

        compose.onNode(boton("Entendido")).performScrollTo().performClick()

        // De vuelta en la captura: un mensaje escrito a mano, seguro.
        compose.onNode(hasSetTextAction()).performTextInput(Ayudas.SEGURO)
        // The text field is found by its set-text action, so it needs no label to match.
        compose.onNode(boton("Analizar mensaje")).performScrollTo().performClick()
        compose.mainClock.advanceTimeBy(2_000)
        compose.onNodeWithText("Mensaje seguro").assertExists()
        compose.onNodeWithText("El mensaje no contiene enlaces.").assertExists()
        // Only the dangerous result offered sharing; the safe one must not show the button at all.
        compose.onNodeWithText("Compartir alerta").assertDoesNotExist()

        val historial = BrirovanRepository.historial.value
        // History is newest first, so the safe message typed last comes before the bank example.
        assertEquals(listOf(RiskLevel.SEGURO, RiskLevel.ALTO_RIESGO), historial.map { it.risk })
    }
}
