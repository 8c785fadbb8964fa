/*
 * A smoke test of a cold start from the launcher intent. It lets the 3 s splash pass, checks the
 * first screen's text, prints every visible text and saves a screenshot. NATIVE graphics mode
 * makes Robolectric render real pixels, so the decor view can be drawn into a bitmap.
 */
package com.brirovan.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** El arranque: la app se abre desde el lanzador, pasa el splash y muestra su primera pantalla. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ArranqueTest {

    @get:Rule val compose = createEmptyComposeRule()

    @After fun cerrar() = Ayudas.cerrar()

    @Test
    fun arrancaDesdeElLanzador() {
        // Unlike Ayudas.abrirEnInicio, this does not mark the welcome as completed before
        // launching.
        Ayudas.procesoNuevo()
        val escenario = Ayudas.lanzar()
        Ayudas.pasarSplash(compose)
        compose.onNodeWithText("BRIROVAN está listo").assertExists()

        println("Pantalla tras el splash:")
        Ayudas.textos(compose).forEach { println("  $it") }

        // The path is relative to the test's working directory. The final assertion only checks
        // that some bytes were written, not what the image contains.
        val png = File("target/pantalla-inicio.png")
        escenario.onActivity { actividad ->
            val vista = actividad.window.decorView
            val imagen = Bitmap.createBitmap(vista.width, vista.height, Bitmap.Config.ARGB_8888)
            vista.draw(Canvas(imagen))
            png.outputStream().use { imagen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Captura: ${png.absolutePath}")
        assertTrue(png.length() > 0)
    }
}
