package com.brirovan.app

import android.app.Application
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.brirovan.app.data.BrirovanRepository
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/** Lo que comparten las pruebas: el estado del repositorio y el arranque como en un teléfono. */
object Ayudas {

    /** Mensajes de muestra, uno por nivel de riesgo del modelo. */
    const val PELIGROSO = "Tiene una multa pendiente. Evite embargo pagando hoy en: bit.ly/multa-pago"
    const val SOSPECHOSO = "Tu paquete llega hoy, revisa el enlace para ver el estado."
    const val SEGURO = "Hola mamá, ya llegué a casa. Nos vemos mañana en la escuela."

    val app: Application get() = ApplicationProvider.getApplicationContext()

    /**
     * Robolectric guarda los singletons entre pruebas: se olvida lo que el repositorio tiene en
     * memoria y se vuelve a leer de las SharedPreferences de esta prueba, como un proceso nuevo.
     */
    fun procesoNuevo() {
        val c = BrirovanRepository::class.java
        c.getDeclaredField("prefs").apply { isAccessible = true }.set(null, null)
        (c.getDeclaredField("conteos").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        (c.getDeclaredField("preguntados").apply { isAccessible = true }.get(null) as HashSet<*>).clear()
        BrirovanRepository.init(app)
    }

    private val abiertas = mutableListOf<ActivityScenario<MainActivity>>()

    /** La app como la abre el lanzador del teléfono. */
    fun lanzar(intent: Intent? = null): ActivityScenario<MainActivity> =
        ActivityScenario.launch<MainActivity>(intent ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
            .also { abiertas += it }

    /** Cierra las actividades de la prueba, para que no sigan animándose en la siguiente. */
    fun cerrar() {
        abiertas.forEach { it.close() }
        abiertas.clear()
    }

    /** Deja pasar el splash (3 s). */
    fun pasarSplash(compose: ComposeTestRule) {
        compose.mainClock.advanceTimeBy(3_500)
        compose.waitForIdle()
    }

    /** Textos de la pantalla, en orden. */
    fun textos(compose: ComposeTestRule): List<String> =
        compose.onAllNodes(SemanticsMatcher("tiene texto") { SemanticsProperties.Text in it.config }, useUnmergedTree = true)
            .fetchSemanticsNodes()
            .flatMap { n -> n.config[SemanticsProperties.Text].map { it.text } }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** El botón (rol Button) con ese texto; así no se confunde con un título o un ítem del menú. */
    fun boton(texto: String) =
        hasText(texto) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)

    /** Una persona que ya terminó la bienvenida abre la app y llega a Inicio. */
    fun abrirEnInicio(compose: ComposeTestRule): ActivityScenario<MainActivity> {
        BrirovanRepository.completarBienvenida()
        return lanzar().also { pasarSplash(compose) }
    }

    fun itemMenu(texto: String) =
        hasText(texto) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)

    /** Índices en pantalla de cada texto, para comparar el orden. */
    fun posicion(compose: ComposeTestRule, texto: String) = textos(compose).indexOf(texto)

    fun atras(escenario: ActivityScenario<MainActivity>, compose: ComposeTestRule) {
        escenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
    }

    fun permitir(vararg permisos: String) = shadowOf(app).grantPermissions(*permisos)
}
