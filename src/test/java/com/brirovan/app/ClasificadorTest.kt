/*
 * Checks the classifier's scores, the repository's score-to-risk cut-offs, the per-word
 * explanation and the rule-based reasons, all on fixed texts. The classifier is built from the
 * test application on first use. Scores are compared against 35 and 70, the same boundaries that
 * nivelesDeRiesgoEnSusUmbrales pins to SOSPECHOSO and ALTO_RIESGO.
 */
package com.brirovan.app

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brirovan.app.data.BrirovanRepository
import com.brirovan.app.ui.ai.MessageClassifier
import com.brirovan.app.ui.data.modulosAprender
import com.brirovan.app.ui.state.RiskLevel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import kotlin.math.abs

/** El modelo local (assets/brirovan_modelo.json) y las reglas del clasificador. */
@RunWith(AndroidJUnit4::class)
class ClasificadorTest {

    /**
     * Lazy, so Ayudas.app is read only when a test first touches the classifier.
     */
    private val clasificador by lazy { MessageClassifier(Ayudas.app) }

    /**
     * Shared bank-lock scam text. It must score at least 70 and yield exactly the four reasons
     * listed in razonesSegunLasReglasDelModelo.
     */
    private val banco = "BANCO NACIONAL: Su cuenta ha sido bloqueada temporalmente por un inicio de sesión " +
        "sospechoso. Para evitar la suspensión definitiva, verifique sus datos de inmediato en el " +
        "siguiente enlace: bit.ly . Tiene 12 horas."

    @Test
    fun elModeloSeparaFraudesDeMensajesComunes() {
        assertTrue(clasificador.analizar(banco) >= 70)
        assertTrue(clasificador.analizar("Felicidades! Has ganado un iPhone 15. Haz clic aquí para reclamar tu premio: http://premio-gratis.xyz") >= 35)
        // Collects the example messages of learning modules with id 5 or lower. The size check
        // fixes this set at 10 texts, so adding or removing cases there breaks the test.
        val fraudes = modulosAprender.filter { it.id <= 5 }.flatMap { m -> m.casos.map { it.mensajeEjemplo } }
        assertEquals(10, fraudes.size)
        for (f in fraudes) assertTrue(f, clasificador.analizar(f) >= 35)
        val comunes = listOf(
            Ayudas.SEGURO,
            "Recuerda tu cita con el dentista mañana a las 10:00.",
            "Feliz cumpleaños, que pases un día lindo con tu familia.",
            "Tu hermana tuvo una niña, ¡todos están muy bien!",
            "La reunión del trabajo se movió al jueves a las 3.",
            "Buenos días abuela, ¿quieres que te lleve el almuerzo?",
        )
        // Everyday messages must stay below 35, the point where SOSPECHOSO starts.
        for (c in comunes) assertTrue(c, clasificador.analizar(c) < 35)
    }

    @Test
    fun nivelesDeRiesgoEnSusUmbrales() {
        // Probes both sides of each boundary. From these results, 0..34 is SEGURO, 35..69 is
        // SOSPECHOSO, and 70 and up is ALTO_RIESGO.
        val niveles = listOf(0, 34, 35, 69, 70, 100).map { BrirovanRepository.nivelDeRiesgo(it) }
        assertEquals(
            listOf(RiskLevel.SEGURO, RiskLevel.SEGURO, RiskLevel.SOSPECHOSO, RiskLevel.SOSPECHOSO, RiskLevel.ALTO_RIESGO, RiskLevel.ALTO_RIESGO),
            niveles
        )
    }

    @Test
    fun conMenosDeDosTerminosConocidosNoPasaDe30() {
        // One alarming word scores exactly 30, unknown words score 0, and a second known term
        // lifts the score above 30.
        assertEquals(30, clasificador.analizar("¡URGENTE!"))
        assertEquals(0, clasificador.analizar("qwerty zxcvb"))
        assertTrue(clasificador.analizar("urgente bloqueada") > 30)
    }

    @Test
    fun explicarOcultaRellenoYOrdenaPorPeso() {
        val texto = "Hola, su cuenta de banco sera bloqueada en 24 horas"
        val palabras = clasificador.explicar(texto)
        val nombres = palabras.map { it.palabra }
        // Filler words and the bare number token must be dropped. The expected "número horas"
        // entry stands for "24 horas" in the input, as a pair.
        for (relleno in listOf("su", "de", "en", "número")) assertTrue(nombres.toString(), relleno !in nombres)
        assertTrue(nombres.toString(), "número horas" in nombres && "sera bloqueada" in nombres)
        assertTrue(palabras.any { it.peso < 0 } && palabras.any { it.peso > 0 })
        // The list must already be in descending order of absolute weight, so a strong negative
        // word can come before a weaker positive one.
        assertEquals(palabras.sortedByDescending { abs(it.peso) }, palabras)
    }

    @Test
    fun razonesSegunLasReglasDelModelo() {
        // The expected list also fixes the order of the reasons: link, urgency, personal data,
        // threat.
        assertEquals(
            listOf(
                "Trae un enlace: no lo abras si no esperabas el mensaje.",
                "Usa urgencia para que actúes sin pensar.",
                "Pide datos personales, claves o códigos.",
                "Amenaza con bloquear, suspender o sancionar.",
            ),
            clasificador.razones(banco)
        )
        assertEquals(
            listOf("Promete dinero, premios o reembolsos, o pide un pago."),
            clasificador.razones("¡Ganaste el sorteo!")
        )
        assertEquals(
            listOf("Usa urgencia para que actúes sin pensar.", "Alguien dice ser un conocido con número nuevo."),
            clasificador.razones("Hola mamá, este es mi número nuevo, es urgente")
        )
        // A harmless sentence must produce no reasons at all.
        assertTrue(clasificador.razones("Nos vemos mañana en la escuela.").isEmpty())
    }
}
