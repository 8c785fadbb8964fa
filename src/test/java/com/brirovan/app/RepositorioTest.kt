/*
 * Tests BrirovanRepository's persistence and history rules directly, without any UI. State lives
 * in the "brirovan_datos" shared preferences, and Ayudas.procesoNuevo serves as the restart:
 * whatever the repository holds afterwards must match what it held before. Further tests cover
 * unreadable stored JSON, unique ids when timestamps collide, the 300-entry cap, and a marcarLeido
 * call that changes nothing.
 */
package com.brirovan.app

import android.Manifest
import android.content.Context
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brirovan.app.data.BrirovanRepository
import com.brirovan.app.ui.state.AnalyzedMessage
import com.brirovan.app.ui.state.RiskLevel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/** El almacén: lo que sobrevive a un reinicio y las reglas del historial. */
@RunWith(AndroidJUnit4::class)
class RepositorioTest {

    private val prefs get() = Ayudas.app.getSharedPreferences("brirovan_datos", Context.MODE_PRIVATE)
    private val repo = BrirovanRepository

    @Before fun limpio() = Ayudas.procesoNuevo()

    /**
     * Counts posted notifications whose title is the block question.
     */
    private fun preguntas() = Sms.avisos().count { Sms.titulo(it) == "BRIROVAN: ¿Bloquear número?" }

    @Test
    fun todoSobreviveAUnReinicio() {
        Ayudas.permitir(Manifest.permission.POST_NOTIFICATIONS)
        repo.analizar(Ayudas.app, "Hola mamá, ya llegué a casa.")
        // "+1" sends a dangerous SMS and becomes restricted, not blocked; "+2" sends two harmless
        // messages, one short of the block question; "+3" is blocked by hand.
        repo.procesarSmsEntrante(Ayudas.app, "+1", Ayudas.PELIGROSO)
        repo.procesarSmsEntrante(Ayudas.app, "+2", "Hola")
        repo.procesarSmsEntrante(Ayudas.app, "+2", "Hola")
        repo.bloquearNumero("+3")
        repo.setProteccionActiva(false)
        repo.setModuloCompletado(4, true)
        repo.completarBienvenida()
        val antes = repo.historial.value

        Ayudas.procesoNuevo()
        assertEquals(antes, repo.historial.value)
        // After the reload, lastResult equals the first entry in the history, the newest one.
        assertEquals(antes.first(), repo.lastResult)
        assertEquals(listOf("+1" to false, "+3" to true), repo.restrictedNumbers.value.map { it.phoneNumber to it.bloqueado })
        assertFalse(repo.proteccionActiva.value)
        assertEquals(setOf(4), repo.modulosCompletados.value)
        assertTrue(repo.bienvenidaCompleta.value)

        // La cuenta hacia la pregunta de bloqueo también sigue: el tercer mensaje pregunta.
        repo.procesarSmsEntrante(Ayudas.app, "+2", "Hola")
        assertEquals(1, preguntas())
        Ayudas.procesoNuevo()
        repo.procesarSmsEntrante(Ayudas.app, "+2", "Hola")
        // A reload and a fourth message from "+2" post no second question: the count stays at 1.
        assertEquals(1, preguntas())
    }

    @Test
    fun datosIlegiblesDanListasVacias() {
        // Three stored values in bad shape: broken JSON, a list entry with an unexpected field,
        // and plain text. Loading must fall back to empty lists.
        prefs.edit().putString("historial", "{roto").putString("numeros", "[{\"phone\": 1}]")
            .putString("conteos", "no es json").commit()
        Ayudas.procesoNuevo()
        assertTrue(repo.historial.value.isEmpty())
        assertTrue(repo.restrictedNumbers.value.isEmpty())
    }

    private fun mensaje(id: Long, leido: Boolean = true) =
        AnalyzedMessage(id, "viejo $id", RiskLevel.SEGURO, 1, id, leido = leido)

    @Test
    fun idsUnicosAunqueCoincidaElMilisegundo() {
        val ahora = System.currentTimeMillis()
        // take keeps ids ahora..ahora+298, so the new message's timestamp likely lands on one of
        // them. The repository must pick a free id, which is at least ahora+299.
        repo.historial.value = (0L..2_000L).map { mensaje(ahora + it) }.take(299)
        val nuevo = repo.analizar(Ayudas.app, "Hola").first
        val ids = repo.historial.value.map { it.id }
        assertEquals(ids.size, ids.toSet().size)
        assertTrue(nuevo.id >= ahora + 299)
    }

    @Test
    fun elHistorialGuardaLosUltimos300() {
        // 300 messages with id 300 first; adding one pushes out id 1, the oldest, so the list ends
        // with "viejo 2".
        repo.historial.value = (1L..300L).reversed().map { mensaje(it) }
        repo.analizar(Ayudas.app, "Hola")
        val historial = repo.historial.value
        assertEquals(300, historial.size)
        assertEquals("Hola", historial.first().content)
        assertEquals("viejo 2", historial.last().content)
    }

    @Test
    fun marcarLeidoSoloEscribeSiCambiaAlgo() {
        repo.historial.value = listOf(mensaje(2, leido = false), mensaje(1))
        val antes = repo.historial.value
        // Marking an already-read id or an unknown id must keep the same list instance and write
        // nothing to preferences.
        repo.marcarLeido(1)
        repo.marcarLeido(99)
        assertSame(antes, repo.historial.value)
        assertEquals(null, prefs.getString("historial", null))

        repo.marcarLeido(2)
        assertTrue(repo.historial.value.all { it.leido })
        // The change to id 2 was persisted and survives a reload.
        Ayudas.procesoNuevo()
        assertTrue(repo.historial.value.single { it.id == 2L }.leido)
    }
}
