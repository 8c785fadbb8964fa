/*
 * Runs offline, rule-based checks on a message's text. One URL regex drives both the character
 * ranges used to highlight links and the per-link warnings; each match has trailing punctuation
 * trimmed, and a host derived from it is compared against fixed tables. A separate pass lowercases
 * the text, strips its accents and looks for Spanish phishing keywords, adding at most one signal
 * per category plus an uppercase-ratio check. The object holds only constant tables, so calls
 * share no state.
 */
package com.brirovan.app.ui.ai

import java.text.Normalizer
import java.util.Locale

/**
 * Señales extra por reglas:
 *  - [detectarSenales]: patrones de phishing clásicos en español.
 *  - [revisarEnlaces]: revisión heurística de URLs sin abrirlas.
 *  - [rangosEnlaces]: posiciones de los enlaces, para marcarlos en el texto.
 *
 * Todo funciona sin conexión y sin permisos especiales.
 */
object AnalizadorExtra {

    /**
     * Lowercases first, then NFD splits accented letters into a base letter plus combining marks,
     * which \p{Mn} removes, so "Contraseña" becomes "contrasena" and matches keywords written
     * without tildes.
     */
    private fun String.sinTildes(): String =
        lowercase().let { Normalizer.normalize(it, Normalizer.Form.NFD).replace(Regex("\\p{Mn}+"), "") }

    /* ---------- Enlaces ---------- */

    // Detecta tanto URLs con esquema o "www." como dominios sueltos con extensión habitual.
    private val REGEX_URL = Regex(
        "(?i)\\b(?:https?://|www\\.)[^\\s]+" +
        "|\\b[a-z0-9-]+(?:\\.[a-z0-9-]+)*\\.(?:" +
        "com|net|org|xyz|top|click|online|site|link|info|icu|buzz|ly|gd|co|cc|me|app|tk|ml|ga|cf|gq)" +
        "(?![a-z0-9-])(?:/[^\\s]*)?"
    )
    private const val PUNTUACION_FINAL = ".,;:)!?"
    private val REGEX_IP = Regex("""^\d{1,3}(\.\d{1,3}){3}$""")

    /** Rangos [inicio, fin] (ambos incluidos) de cada enlace en [texto]. */
    fun rangosEnlaces(texto: String): List<IntRange> =
        REGEX_URL.findAll(texto)
            .map { m ->
                val limpio = m.value.trimEnd(*PUNTUACION_FINAL.toCharArray())
                // Keeps the match start and the trimmed length; for "ver bit.ly/x." the match
                // covers 4..12 and the trimmed "bit.ly/x" gives 4..11.
                m.range.first until (m.range.first + limpio.length)
            }
            .filter { it.last >= it.first }
            .toList()

    /**
     * Compared with the whole host by set membership, so "x.bit.ly" is not flagged as a shortener.
     */
    private val ACORTADORES = setOf(
        "bit.ly", "tinyurl.com", "t.co", "cutt.ly", "is.gd", "goo.gl", "ow.ly", "rb.gy", "shorturl.at"
    )
    private val TLD_RAROS = listOf(
        "xyz", "top", "click", "online", "site", "icu", "buzz", "link", "cc", "tk", "ml", "ga", "cf", "gq"
    )
    /**
     * Matched as substrings anywhere in the host, so "segur" covers both "seguro" and "seguridad".
     */
    private val PALABRAS_HOST = listOf(
        "banco", "segur", "verifica", "premio", "gratis", "paquete", "cuenta", "pago", "clave", "acceso", "desbloqueo"
    )

    private fun host(url: String): String =
        url.lowercase()
            .removePrefix("https://").removePrefix("http://").removePrefix("www.")
            .substringBefore('/').substringBefore('?').substringBefore(':')

    /** Revisa heurísticamente cada enlace detectado en [texto] (sin abrirlo). */
    fun revisarEnlaces(texto: String): List<EnlaceInfo> {
        // Uses the same trimming as rangosEnlaces; distinct removes only exact duplicates, so
        // "a.com" and "A.com" are both reported, in order of first appearance.
        return REGEX_URL.findAll(texto)
            .map { it.value.trimEnd(*PUNTUACION_FINAL.toCharArray()) }
            .filter { it.isNotEmpty() }
            .distinct()
            .map { url ->
                val h = host(url)
                // The checks are independent, so a link may collect several warnings or none and
                // is returned either way.
                val avisos = mutableListOf<String>()

                if (url.lowercase().startsWith("http://")) {
                    avisos.add("No usa conexión cifrada (http)")
                }
                if (h in ACORTADORES) {
                    avisos.add("Enlace acortado: oculta a dónde te lleva")
                }
                // The message shows the host's last label, e.g. "premio.xyz" gives "(.xyz)".
                if (TLD_RAROS.any { tld -> h.endsWith(".$tld") }) {
                    avisos.add("Terminación poco habitual (.${h.substringAfterLast('.')})")
                }
                if (REGEX_IP.matches(h)) {
                    avisos.add("Usa una dirección IP en vez de un nombre")
                }
                // "mi-banco-seguro.com" has two hyphens here and also trips the word check below.
                if (h.count { it == '-' } >= 2) {
                    avisos.add("Nombre con varios guiones")
                }
                if (PALABRAS_HOST.any { h.contains(it) }) {
                    avisos.add("El nombre imita un servicio (banco, premio, verificar...)")
                }
                EnlaceInfo(url, avisos)
            }
            .toList()
    }

    /* ---------- Patrones de phishing ---------- */

    fun detectarSenales(texto: String): List<Senal> {
        // Keywords are searched in the accent-free lowercase copy; the uppercase check below must
        // use the original texto because t has lost its case.
        val t = texto.sinTildes()
        val senales = mutableListOf<Senal>()

        // Returns the matching keys in argument order, so first() is the first listed key found,
        // not the earliest in the text.
        fun encontrar(vararg claves: String) = claves.filter { t.contains(it) }

        val urgencia = encontrar(
            "urgente", "inmediat", "ultimo aviso", "ultima oportunidad",
            "horas", "expira", "caduca", "hoy mismo", "ahora mismo"
        )
        if (urgencia.isNotEmpty()) senales.add(
            Senal("Lenguaje de urgencia", "Te presiona para que actúes sin pensar (\"${urgencia.first()}\").")
        )

        val amenaza = encontrar(
            "bloquead", "suspendid", "suspension", "cerrad", "cancelad",
            "inhabilitad", "retenid", "limitad", "cortad", "eliminad"
        )
        if (amenaza.isNotEmpty()) senales.add(
            Senal("Amenaza de perder algo", "Dice que perderás una cuenta, tarjeta o servicio.")
        )

        val pideAccion = encontrar(
            "envia", "responde", "confirma", "confirme", "verifica", "verifique",
            "valida", "ingresa", "actualiza", "proporciona", "comparte", "reactiva", "desbloquea"
        )
        val sensible = encontrar(
            "clave", "contrasena", "tu pin", "su pin", "el pin", "cvv", "tarjeta",
            "datos", "identidad", "documento", "numero de cuenta"
        )
        // Needs both an action verb and a sensitive term anywhere in the text, not necessarily
        // next to each other.
        if (pideAccion.isNotEmpty() && sensible.isNotEmpty()) senales.add(
            Senal(
                "Pide datos o acciones",
                "Te pide \"${pideAccion.first()}\" algo sensible (${sensible.first()})."
            )
        )

        val cebo = encontrar(
            "ganaste", "has ganado", "ganador", "premio", "gratis", "regalo",
            "reembolso", "prestamo", "credito", "sorteo"
        )
        if (cebo.isNotEmpty()) senales.add(
            Senal("Promete dinero o premios", "Usa gancho de premio o beneficio (\"${cebo.first()}\").")
        )

        val pago = encontrar("paga ", "pague", "deposita", "transfiere")
        if (pago.isNotEmpty()) senales.add(
            Senal("Pide un pago", "Te pide pagar o depositar dinero.")
        )

        val suplanta = encontrar("nuevo numero", "numero nuevo", "cambie de numero")
        if (suplanta.isNotEmpty()) senales.add(
            Senal("Posible suplantación", "Alguien dice ser un conocido con número nuevo.")
        )

        // Casi todo el texto en mayúsculas: táctica de aparentar urgencia.
        val letras = texto.count { it.isLetter() }
        // With 20 letters, 13 capitals trigger the signal but 12 do not, since the test is
        // strictly above 60%.
        if (letras >= 15) {
            val mayus = texto.count { it.isUpperCase() }
            if (mayus > letras * 0.6) senales.add(
                Senal("Casi todo en mayúsculas", "Es una forma común de aparentar urgencia.")
            )
        }

        // Holds at most seven signals, one per category, in this fixed order.
        return senales
    }
}
