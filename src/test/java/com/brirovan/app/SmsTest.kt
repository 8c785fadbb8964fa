/*
 * Drives the incoming-SMS path end to end: `Sms.recibir` injects the broadcast, and each test
 * checks the repository history, the posted notifications and, where needed, the Compose screens.
 * The @Before step resets process state and grants the notification permission. Notifications are
 * then read and triggered through their PendingIntents or actions. Two tests follow a notification
 * tap into MainActivity, both while the app is already open and while the welcome flow is still
 * pending.
 */
package com.brirovan.app

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brirovan.app.Sms.avisos
import com.brirovan.app.Sms.texto
import com.brirovan.app.Sms.titulo
import com.brirovan.app.data.BrirovanRepository
import com.brirovan.app.ui.state.RiskLevel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** SMS entrantes: análisis, aviso por riesgo, pregunta de bloqueo y abrir el mensaje desde su aviso. */
@RunWith(AndroidJUnit4::class)
class SmsTest {

    /**
     * Empty rule: no activity is started here, so each test launches its own through Ayudas and
     * then uses this rule to query the UI.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @After fun cerrar() = Ayudas.cerrar()

    /**
     * Fixture texts whose analysis the tests expect to be high risk, suspicious and safe; the
     * two-part SMS below must join to exactly PELIGROSO.
     */
    private val peligroso = Ayudas.PELIGROSO
    private val sospechoso = Ayudas.SOSPECHOSO
    private val seguro = Ayudas.SEGURO

    /**
     * Runs before every test, so each test starts with a fresh repository and may post
     * notifications unless it revokes the permission itself.
     */
    @Before fun limpio() {
        Ayudas.procesoNuevo()
        Ayudas.permitir(Manifest.permission.POST_NOTIFICATIONS)
    }

    @Test
    fun cadaSmsSeGuardaYAvisaEnElCanalDeSuRiesgo() {
        // The app is opened first; the assertion requires the high-risk channel to exist with a
        // sound by then.
        Ayudas.abrirEnInicio(compose)
        assertNotNull(Sms.gestor.getNotificationChannel("brirovan_peligroso_v2").sound)

        // Un SMS en dos partes del mismo remitente se une antes de analizarse.
        Sms.recibir("+50688887777", "Tiene una multa pendiente. Evite embargo ", "pagando hoy en: bit.ly/multa-pago")
        Sms.recibir("+50611112222", sospechoso)
        Sms.recibir("+50633334444", seguro)

        // The history is newest first, so the destructuring puts the last SMS (the safe one) in m3
        // and the joined dangerous one in m1.
        val (m3, m2, m1) = BrirovanRepository.historial.value
        assertEquals(peligroso, m1.content)
        assertEquals("+50688887777", m1.phoneNumber)
        assertFalse(m1.leido)
        assertEquals(listOf(RiskLevel.ALTO_RIESGO, RiskLevel.SOSPECHOSO, RiskLevel.SEGURO), listOf(m1.risk, m2.risk, m3.risk))

        // associateBy keeps one notification per channel, which is enough here because each of the
        // three messages lands on a different channel.
        val porCanal = avisos().associateBy { it.channelId }
        val alto = porCanal.getValue("brirovan_peligroso_v2")
        assertEquals("BRIROVAN: Mensaje peligroso", titulo(alto))
        // Only the prefix is checked because the keyword list that follows depends on the
        // analysis.
        assertTrue(texto(alto).startsWith("El mensaje de +50688887777 es peligroso (riesgo ${m1.confidence}%).\nPalabras clave: "))
        assertEquals("BRIROVAN: Mensaje sospechoso", titulo(porCanal.getValue("brirovan_sospechoso_v2")))
        val bajo = porCanal.getValue("brirovan_seguro_v2")
        assertEquals("BRIROVAN: Mensaje seguro", titulo(bajo))
        assertEquals("El mensaje de +50633334444 parece seguro (riesgo ${m3.confidence}%).\nToca para ver el análisis.", texto(bajo))
    }

    @Test
    fun sinProteccionNoSeGuardaYBloqueadoOSinPermisoNoAvisa() {
        // With protection off, a received SMS is not stored at all.
        BrirovanRepository.setProteccionActiva(false)
        Sms.recibir("+1555", sospechoso)
        assertTrue(BrirovanRepository.historial.value.isEmpty())

        BrirovanRepository.setProteccionActiva(true)
        // A blocked number's SMS is still analysed and stored, but no notification is posted.
        BrirovanRepository.bloquearNumero("+1555")
        Sms.recibir("+1555", sospechoso)
        assertEquals(1, BrirovanRepository.historial.value.size)
        assertTrue(avisos().isEmpty())

        // Without notification permission the SMS is still stored (history grows to 2) and nothing
        // is posted.
        shadowOf(Ayudas.app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        Sms.recibir("+1666", sospechoso)
        assertEquals(2, BrirovanRepository.historial.value.size)
        assertTrue(avisos().isEmpty())
    }

    /**
     * Block questions are identified by their title, apart from the risk notifications.
     */
    private fun preguntas() = avisos().filter { titulo(it) == "BRIROVAN: ¿Bloquear número?" }

    @Test
    fun alTercerMensajePreguntaUnaVezYSiBloquea() {
        // The question appears only on the third SMS from the same number, and a fourth one does
        // not add a second question.
        repeat(2) { Sms.recibir("+50699990000", seguro) }
        assertTrue(preguntas().isEmpty())
        Sms.recibir("+50699990000", seguro)
        val pregunta = preguntas().single()
        assertEquals(listOf("Sí, bloquear", "No"), pregunta.actions.map { it.title.toString() })
        Sms.recibir("+50699990000", seguro)
        assertEquals(1, preguntas().size)

        // Action 0 is "Sí, bloquear": it removes the question and the number then shows as
        // "Bloqueado" on the Protección screen.
        pregunta.actions[0].actionIntent.send()
        Ayudas.idle()
        assertTrue(preguntas().isEmpty())
        Ayudas.abrirEnInicio(compose)
        compose.onNodeWithText("Protección").performClick()
        compose.onNodeWithText("+50699990000").performScrollTo().assertExists()
        compose.onNodeWithText("Bloqueado").assertExists()
    }

    @Test
    fun noSoloDescartaLaPregunta() {
        repeat(3) { Sms.recibir("+50600001111", seguro) }
        // Action 1 is "No": it clears the question and leaves the restricted-number list empty.
        preguntas().single().actions[1].actionIntent.send()
        Ayudas.idle()
        assertTrue(preguntas().isEmpty())
        assertTrue(BrirovanRepository.restrictedNumbers.value.isEmpty())
    }

    @Test
    fun unSmsPeligrosoRestringeElNumero() {
        // Two dangerous SMS from one number mark it "Restringido" with a count of 2 malicious
        // messages.
        Sms.recibir("+50677776666", peligroso)
        Sms.recibir("+50677776666", peligroso)
        Ayudas.abrirEnInicio(compose)
        compose.onNodeWithText("Protección").performClick()
        compose.onNodeWithText("Restringido").performScrollTo().assertExists()
        compose.onNodeWithText("2 mensajes maliciosos").assertExists()
    }

    /**
     * single() fails unless exactly one notification sits on the suspicious channel, so the tests
     * that use it receive only one suspicious SMS.
     */
    private fun aviso() = avisos().single { it.channelId == "brirovan_sospechoso_v2" }.contentIntent

    /** El intent que lanza tocar el aviso del último SMS. */
    private fun tocarAviso(): Intent {
        // Sending the content intent starts an activity that the shadow records;
        // nextStartedActivity consumes it and checks that it targets MainActivity.
        aviso().send()
        return shadowOf(Ayudas.app).nextStartedActivity.also {
            assertEquals(ComponentName(Ayudas.app, MainActivity::class.java), it.component)
        }
    }

    @Test
    fun elAvisoAbreElDetalleYLoMarcaLeido() {
        // La app ya abierta (con un intent explícito: ActivityScenario sigue a su actividad mientras
        // el intent de ésta coincida con el de arranque, y onNewIntent lo reemplaza).
        BrirovanRepository.completarBienvenida()
        val escenario = Ayudas.lanzar(Intent(Ayudas.app, MainActivity::class.java))
        Ayudas.pasarSplash(compose)
        Sms.recibir("+50655554444", sospechoso)
        // Con la app abierta, el intent del aviso le llega a la actividad (singleTop) en onNewIntent,
        // como lo entrega el sistema.
        val intent = shadowOf(aviso()).savedIntent
        assertEquals(ComponentName(Ayudas.app, MainActivity::class.java), intent.component)
        escenario.onActivity {
            // onNewIntent is protected, hence the reflective call on the live activity.
            MainActivity::class.java.getDeclaredMethod("onNewIntent", Intent::class.java).apply { isAccessible = true }.invoke(it, intent)
        }
        compose.waitForIdle()
        compose.onNodeWithText("Resultado del análisis").assertExists()
        compose.onNodeWithText("Mensaje sospechoso").assertExists()
        // Opening the detail from the notification also marks the message as read.
        assertTrue(BrirovanRepository.historial.value.single().leido)
    }

    @Test
    fun duranteLaBienvenidaElAvisoEspera() {
        Sms.recibir("+50655554444", sospechoso)
        // The app is cold-started with the notification's intent while the welcome flow is still
        // pending.
        Ayudas.lanzar(tocarAviso())
        Ayudas.pasarSplash(compose)
        compose.onNodeWithText("BRIROVAN está listo").assertExists()
        compose.onNodeWithText("Continuar").performClick()
        // The two "Ahora no" taps step through the rest of the welcome; up to this point the
        // message stays unread because its detail has not been shown.
        compose.onNodeWithText("Ahora no").performClick()
        compose.onNodeWithText("Ahora no").performClick()
        assertFalse(BrirovanRepository.historial.value.single().leido)
        // Leaving the welcome is what finally opens the pending detail and marks it read.
        compose.onNodeWithText("Ir al inicio").performClick()
        compose.onNodeWithText("Resultado del análisis").assertExists()
        assertTrue(BrirovanRepository.historial.value.single().leido)
    }
}
