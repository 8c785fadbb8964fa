/*
 * A UI test of the Aprender section. It opens each module from the list and checks every case's
 * title, sample, first warning sign and advice, then toggles completion on the first module.
 * Between the two toggles it calls Ayudas.procesoNuevo, which reloads the repository from
 * preferences while the activity stays open. This shows that the completed set survives a restart
 * and still drives the counter.
 */
package com.brirovan.app

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brirovan.app.data.BrirovanRepository
import com.brirovan.app.ui.data.modulosAprender
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Aprender: los seis módulos, el detalle de cada uno y marcarlo como completado. */
@RunWith(AndroidJUnit4::class)
class AprenderTest {

    @get:Rule val compose = createEmptyComposeRule()

    @After fun cerrar() = Ayudas.cerrar()

    @Before fun limpio() = Ayudas.procesoNuevo()

    private fun abrirModulo(nombre: String) {
        // Scrolls the scrollable node to the named module so that a module beyond the screen can
        // be clicked; onNode fails unless exactly one scrollable node exists.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(nombre))
        compose.onNodeWithText(nombre).performClick()
    }

    @Test
    fun cadaModuloMuestraSusCasosYSeCompleta() {
        val escenario = Ayudas.abrirEnInicio(compose)
        compose.onNodeWithText("Módulos para aprender de casos reales").performScrollTo().performClick()
        // The counter starts at zero because each test begins with a reloaded, empty repository.
        compose.onNodeWithText("0 de 6 módulos completados").assertExists()

        for (modulo in modulosAprender) {
            abrirModulo(modulo.nombre)
            compose.onNodeWithText("MÓDULO ${modulo.id}").assertExists()
            for (caso in modulo.casos) {
                compose.onNodeWithText(caso.titulo).performScrollTo()
                compose.onNodeWithText(caso.mensajeEjemplo).assertExists()
                // Only the first warning sign is checked, with the dash prefix that CasoCard adds.
                compose.onNodeWithText("- ${caso.senales.first()}").assertExists()
                compose.onNodeWithText(caso.queHacer).assertExists()
            }
            // Goes back to the module list before the loop opens the next module.
            Ayudas.atras(escenario, compose)
        }

        val primero = modulosAprender.first()
        abrirModulo(primero.nombre)
        compose.onNodeWithText("Marcar como completado").performScrollTo().performClick()
        compose.onNodeWithText("Módulo completado").assertExists()
        Ayudas.atras(escenario, compose)
        compose.onNodeWithText("1 de 6 módulos completados").assertExists()

        // Sobrevive a un reinicio.
        Ayudas.procesoNuevo()
        // After the reload, the set holds exactly the first module's id.
        assertEquals(setOf(primero.id), BrirovanRepository.modulosCompletados.value)

        abrirModulo(primero.nombre)
        compose.onNodeWithText("Marcar como no completado").performScrollTo().performClick()
        Ayudas.atras(escenario, compose)
        // Clearing the flag brings the counter back to zero.
        compose.onNodeWithText("0 de 6 módulos completados").assertExists()
    }
}
