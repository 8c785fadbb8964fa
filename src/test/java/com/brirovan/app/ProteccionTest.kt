/*
 * Tests the Protection tab's switch, its permission rows and its list of blocked and restricted
 * numbers. abrir starts on Home and taps the Protección tab. Toggleable nodes are addressed by
 * position: index 0 switches protection, index 1 requests the SMS permissions and index 2 the
 * notification permission, as the recorded requests show. Robolectric shadows capture permission
 * requests and started activities, so the test can read what the screen asked of the system.
 */
package com.brirovan.app

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.Lifecycle
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brirovan.app.data.BrirovanRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** La pestaña Protección: el interruptor, los permisos y la lista de números. */
@RunWith(AndroidJUnit4::class)
class ProteccionTest {

    @get:Rule val compose = createEmptyComposeRule()

    @After fun cerrar() = Ayudas.cerrar()

    @Before fun limpio() = Ayudas.procesoNuevo()

    private fun abrir() = Ayudas.abrirEnInicio(compose).also {
        compose.onNodeWithText("Protección").performClick()
    }

    /**
     * Index into all toggleable nodes in screen order; a new toggle placed above these would shift
     * every index.
     */
    private fun interruptor(n: Int) = compose.onAllNodes(isToggleable())[n]

    @Test
    fun elInterruptorApagaYEnciendeLaProteccion() {
        abrir()
        compose.onNodeWithText("Protección activa").assertExists()
        interruptor(0).performClick()
        compose.onNodeWithText("Protección desactivada").assertExists()
        // After a reload the off state is still stored, and an SMS arriving then adds nothing to
        // the history.
        Ayudas.procesoNuevo()
        assertFalse(BrirovanRepository.proteccionActiva.value)
        Sms.recibir("+50612340000", Ayudas.PELIGROSO)
        assertTrue(BrirovanRepository.historial.value.isEmpty())

        interruptor(0).performClick()
        compose.onNodeWithText("Protección activa").assertExists()
        assertTrue(BrirovanRepository.proteccionActiva.value)
    }

    @Test
    fun permisosPidenOAbrenAjustes() {
        val escenario = abrir()
        // Both permission rows start without permission, so exactly two nodes read "Sin permiso".
        compose.onAllNodesWithText("Sin permiso").assertCountEquals(2)

        // Sin permiso, tocar pide el permiso al sistema.
        interruptor(1).performClick()
        escenario.onActivity {
            val pedido = shadowOf(it).lastRequestedPermission.requestedPermissions.toList()
            assertEquals(listOf(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS), pedido)
        }
        interruptor(2).performClick()
        escenario.onActivity {
            assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(it).lastRequestedPermission.requestedPermissions.toList())
        }

        // El usuario los concede y vuelve a la app: las filas lo leen de nuevo.
        Ayudas.permitir(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS, Manifest.permission.POST_NOTIFICATIONS)
        // Going through STARTED back to RESUMED replays a return to the app, which makes the rows
        // read the permissions again.
        escenario.moveToState(Lifecycle.State.STARTED)
        escenario.moveToState(Lifecycle.State.RESUMED)
        compose.onAllNodesWithText("Concedido").assertCountEquals(2)

        // Con permiso, tocar abre los Ajustes de la app para quitarlo.
        for (n in 1..2) {
            interruptor(n).performClick()
            // nextStartedActivity returns one started intent per call, so each loop pass checks
            // the activity started by that tap: app details settings for this package.
            val ajustes: Intent = shadowOf(Ayudas.app).nextStartedActivity
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, ajustes.action)
            assertEquals(Uri.fromParts("package", Ayudas.app.packageName, null), ajustes.data)
        }
    }

    @Test
    fun laListaMuestraYQuitaNumeros() {
        // One number blocked by hand, and one that sent a dangerous SMS and so appears as
        // "Restringido" with one malicious message.
        BrirovanRepository.bloquearNumero("+50600000001")
        BrirovanRepository.procesarSmsEntrante(Ayudas.app, "+50600000002", Ayudas.PELIGROSO)
        abrir()
        compose.onNodeWithText("Bloqueado por ti").performScrollTo().assertExists()
        compose.onNodeWithText("1 mensaje malicioso").assertExists()
        compose.onNodeWithText("Restringido").assertExists()

        // Desbloquear removes the hand-blocked number and Quitar removes the restricted one. After
        // both, the list is empty both on screen and in restrictedNumbers.
        compose.onNodeWithText("Desbloquear").performScrollTo().performClick()
        compose.onNodeWithText("+50600000001").assertDoesNotExist()
        compose.onNodeWithText("Quitar").performScrollTo().performClick()
        compose.onNodeWithText("Aún no hay números bloqueados ni restringidos.").performScrollTo().assertExists()
        assertTrue(BrirovanRepository.restrictedNumbers.value.isEmpty())
    }
}
