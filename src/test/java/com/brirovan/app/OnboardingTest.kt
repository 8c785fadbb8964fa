/*
 * Walks the first-run flow from the splash screen to Home, once granting the system permissions
 * and once declining both with "Ahora no". hastaPermisos launches the app, passes the splash
 * screen and taps Continue to reach the SMS permission step. terminar checks the "Protección
 * activada" screen and goes on to Home. BrirovanRepository.bienvenidaCompleta records that the
 * flow finished, and once it is true a later launch goes straight from the splash screen to Home.
 */
package com.brirovan.app

import android.Manifest
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brirovan.app.Ayudas.boton
import com.brirovan.app.data.BrirovanRepository
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** La bienvenida: Splash → listo → permiso SMS → notificaciones → protección activada → Inicio. */
@RunWith(AndroidJUnit4::class)
class OnboardingTest {

    @get:Rule val compose = createEmptyComposeRule()

    @After fun cerrar() = Ayudas.cerrar()

    @Before fun limpio() = Ayudas.procesoNuevo()

    /**
     * Returns the scenario from Ayudas.lanzar so callers can reach the activity and close it.
     */
    private fun hastaPermisos() = Ayudas.lanzar().also {
        Ayudas.pasarSplash(compose)
        compose.onNode(boton("Continuar")).performClick()
        compose.onNodeWithText("Permisos necesarios").assertExists()
    }

    private fun terminar() {
        compose.onNodeWithText("Protección activada").assertExists()
        compose.onNode(boton("Ir al inicio")).performClick()
        compose.onNodeWithText("Resumen de protección").assertExists()
    }

    @Test
    fun conPermisosLlegaAInicioYNoSeRepite() {
        val primera = hastaPermisos()
        // El usuario acepta el diálogo del sistema.
        Ayudas.permitir(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS)
        compose.onNode(boton("Otorgar permiso")).performClick()
        compose.onNodeWithText("Alertas en tiempo real").assertExists()
        Ayudas.permitir(Manifest.permission.POST_NOTIFICATIONS)
        compose.onNode(boton("Activar notificaciones")).performClick()
        terminar()
        // Atrás en Inicio sale de la app: la bienvenida ya no está debajo.
        lateinit var actividad: MainActivity
        // Keeps the activity so the test can check that Back finishes it instead of revealing
        // onboarding screens underneath.
        primera.onActivity { actividad = it }
        Ayudas.atras(primera, compose)
        assertTrue(actividad.isFinishing)
        compose.onNodeWithText("Protección activada").assertDoesNotExist()
        primera.close()

        // Un segundo arranque, en un proceso nuevo, va del splash directo a Inicio.
        Ayudas.procesoNuevo()
        // The flag must still read true after the reload; it is what makes the next launch skip
        // the welcome.
        assertTrue(BrirovanRepository.bienvenidaCompleta.value)
        Ayudas.lanzar()
        compose.onNodeWithText("Cargando...").assertExists()
        Ayudas.pasarSplash(compose)
        compose.onNodeWithText("Resumen de protección").assertExists()
        compose.onNodeWithText("BRIROVAN está listo").assertDoesNotExist()
    }

    @Test
    fun ahoraNoEnAmbosPermisos() {
        hastaPermisos()
        compose.onNode(boton("Ahora no")).performClick()
        compose.onNodeWithText("Alertas en tiempo real").assertExists()
        // Declining SMS alone does not complete the welcome; the flag turns true only after the
        // final screen has been passed.
        assertFalse(BrirovanRepository.bienvenidaCompleta.value)
        compose.onNode(boton("Ahora no")).performClick()
        terminar()
        assertTrue(BrirovanRepository.bienvenidaCompleta.value)
    }
}
