/*
 * Unit tests for the rules in AnalizadorExtra that work without a model: the warnings produced for
 * each link, the character ranges of links in a message, and the titles of phishing signals. They
 * need no Android runtime and pin exact Spanish strings and their order. Rewording a warning or
 * reordering the checks therefore means updating these expectations.
 */
package com.brirovan.app

import com.brirovan.app.ui.ai.AnalizadorExtra
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Reglas sin modelo: revisión de enlaces, su posición en el texto y señales de phishing. */
class AnalizadorExtraTest {

    /**
     * single() makes the helper fail unless the text yields exactly one link.
     */
    private fun avisos(texto: String) = AnalizadorExtra.revisarEnlaces(texto).single().alertas

    @Test
    fun revisarEnlaces() {
        // The four warnings must come in this order: scheme, then ending, then hyphens, then lure
        // words in the name.
        assertEquals(
            listOf(
                "No usa conexión cifrada (http)",
                "Terminación poco habitual (.xyz)",
                "Nombre con varios guiones",
                "El nombre imita un servicio (banco, premio, verificar...)",
            ),
            avisos("Entra a http://mi-banco-seguro.xyz/login ya")
        )
        assertEquals(listOf("Enlace acortado: oculta a dónde te lleva"), avisos("Mira bit.ly/abc123"))
        assertEquals(
            listOf("No usa conexión cifrada (http)", "Usa una dirección IP en vez de un nombre"),
            avisos("http://192.168.10.5/pago")
        )
        // Un solo guion no basta, y un dominio común sin señuelos no da avisos.
        assertEquals(emptyList<String>(), avisos("https://mi-tienda.com/ofertas"))
        // La puntuación final se quita antes de juntar repetidos.
        val enlaces = AnalizadorExtra.revisarEnlaces("Visita www.tienda.com. Repito: www.tienda.com!")
        assertEquals(listOf("www.tienda.com"), enlaces.map { it.url })
        assertTrue(AnalizadorExtra.revisarEnlaces("Nos vemos mañana.").isEmpty())
    }

    @Test
    fun rangosEnlacesSinPuntuacionFinal() {
        val texto = "Ve a (bit.ly/x). Luego https://a.com/b, listo"
        val rangos = AnalizadorExtra.rangosEnlaces(texto)
        // The ranges are inclusive, hence last + 1. The parentheses, the period after the closing
        // parenthesis and the comma after /b are all left out of the matches.
        assertEquals(listOf("bit.ly/x", "https://a.com/b"), rangos.map { texto.substring(it.first, it.last + 1) })
    }

    private fun titulos(texto: String) = AnalizadorExtra.detectarSenales(texto).map { it.titulo }

    @Test
    fun detectarSenales() {
        assertEquals(listOf("Lenguaje de urgencia"), titulos("Último aviso para ti"))
        assertEquals(listOf("Amenaza de perder algo"), titulos("Tu servicio fue suspendido"))
        assertEquals(listOf("Pide datos o acciones"), titulos("Confirma tu contraseña"))
        // Una palabra sensible sin un pedido no basta.
        assertTrue(titulos("Olvidé la contraseña del wifi").isEmpty())
        assertEquals(listOf("Promete dinero o premios"), titulos("Tienes un préstamo aprobado"))
        assertEquals(listOf("Pide un pago"), titulos("Deposita en esta cuenta"))
        assertTrue(titulos("Ya está pagado").isEmpty())
        assertEquals(listOf("Posible suplantación"), titulos("Hola, este es mi número nuevo"))
        // The detail quotes the match lower-cased and without its accent, so ÚLTIMO AVISO appears
        // as ultimo aviso.
        assertEquals(
            "Te presiona para que actúes sin pensar (\"ultimo aviso\").",
            AnalizadorExtra.detectarSenales("ÚLTIMO AVISO").first().detalle
        )
        // This sentence has 22 letters, all upper case, which is above the 15-letter floor.
        assertEquals(listOf("Casi todo en mayúsculas"), titulos("LLAMA YA A TU MAMA POR FAVOR"))
        // Menos de 15 letras no cuenta, y una minoría de mayúsculas tampoco.
        assertTrue(titulos("HOLA QUE TAL").isEmpty())
        // Here only 5 of 25 letters are upper case, a minority.
        assertTrue(titulos("LLAMA a tu mama por favor ahora").isEmpty())
    }
}
