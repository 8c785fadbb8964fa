package com.brirovan.app.ui.ai

import android.content.Context
import org.json.JSONObject
import java.text.Normalizer
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.sqrt

/**
 * Clasificador de spam por REGRESIÓN LOGÍSTICA sobre bolsa de palabras (TF-IDF).
 *
 * El MODELO (intercepto, vocabulario con idf y coeficiente por término, y reglas)
 * vive en `assets/brirovan_modelo.json` y se CARGA de ese archivo — no está hardcodeado acá.
 */
class MessageClassifier(context: Context) {

    /**
     * The model is cached in the companion object, so every instance shares the one loaded first;
     * applicationContext keeps an Activity from being held.
     */
    private val modelo = cargar(context.applicationContext)

    val totalPalabras: Int get() = modelo.terminos.size

    /* ── Normalización ─────────────────────────────────────────────────────── */

    private fun normalizar(texto: String): String {
        var t = suave(texto)
        // URLs are replaced before numbers, so digits inside a link never become tokennum.
        t = REGEX_URL.replace(t, " tokenurl ")
        t = REGEX_NUMERO.replace(t, " tokennum ")
        return t
    }

    private fun suave(texto: String): String {
        var t = texto.lowercase()
        // NFD splits accents into combining marks that are then removed: "límite" becomes
        // "limite".
        t = Normalizer.normalize(t, Normalizer.Form.NFD).replace(REGEX_MARCAS, "")
        return t
    }

    /** TF-IDF normalizado (L2) de una consulta, sólo con ngramas del vocabulario (1-2). */
    private fun vector(texto: String): Map<String, Double>? {
        // Tokens need at least two characters, so one-letter words like "y" or "a" never count.
        val toks = REGEX_TOKEN.findAll(normalizar(texto)).map { it.value }.toList()
        val conteos = LinkedHashMap<String, Int>()
        for (i in toks.indices) {
            contar(conteos, toks[i])
            // Bigrams join adjacent tokens even when neither unigram is in the vocabulary.
            if (i + 1 < toks.size) contar(conteos, "${toks[i]} ${toks[i + 1]}")
        }
        // No vocabulary ngram in the text gives null, which analizar turns into 0.
        if (conteos.isEmpty()) return null
        val v = LinkedHashMap<String, Double>()
        // getValue cannot fail because contar only counts keys of terminos.
        for ((g, c) in conteos) v[g] = c.toDouble() * modelo.terminos.getValue(g).idf
        var norma = 0.0
        for (x in v.values) norma += x * x
        norma = sqrt(norma)
        if (norma == 0.0) return null
        val out = LinkedHashMap<String, Double>()
        // Raw weights 3 and 4 have norm 5 and become 0.6 and 0.8.
        for ((g, x) in v) out[g] = x / norma
        return out
    }

    private fun contar(conteos: LinkedHashMap<String, Int>, g: String) {
        if (g in modelo.terminos) conteos[g] = (conteos[g] ?: 0) + 1
    }

    /* ── Predicción ────────────────────────────────────────────────────────── */

    /** 0..100 de probabilidad de fraude (regresión logística + cap de "no sé"). */
    fun analizar(texto: String): Int {
        val v = vector(texto) ?: return 0

        var z = modelo.intercepto
        for ((g, x) in v) z += modelo.terminos.getValue(g).coef * x
        // Sigmoid: z = 0 gives 0.5, which is a risk of 50.
        val prob = 1.0 / (1.0 + exp(-z))

        // toInt truncates, so 0.999 gives 99.
        var riesgo = (prob * 100).toInt().coerceIn(0, 100)

        // Mensaje muy corto o casi desconocido: no dar ALTO con poca información.
        if (v.size < MIN_TERMINOS) riesgo = minOf(riesgo, 30)
        return riesgo
    }

    /** Por qué: aporte logit (coef×tfidf) de cada término; positivo ⇒ empuja a SPAM. */
    fun explicar(texto: String): List<PalabraPeso> {
        val v = vector(texto) ?: return emptyList()
        val aportes = ArrayList<PalabraPeso>()
        for ((g, x) in v) {
            // Filler terms are hidden here but still count in analizar.
            if (esRelleno(g)) continue
            aportes.add(PalabraPeso(nombreAmable(g), modelo.terminos.getValue(g).coef * x))
        }
        return aportes.sortedByDescending { abs(it.peso) }
    }

    /** Razones de las reglas del modelo cuyo patrón aparece en el mensaje. */
    fun razones(texto: String): List<String> {
        // Rules see lowercase, accent-free text with URLs and numbers intact.
        val t = suave(texto)
        return modelo.reglas.filter { (_, patron) -> patron.containsMatchIn(t) }
            .map { (razon, _) -> razon }
    }

    private fun esRelleno(g: String): Boolean {
        return g.split(" ").all { it in RELLENO || it == "tokennum" }
    }

    private fun nombreAmable(g: String): String =
        g.replace("tokenurl", "enlace").replace("tokennum", "número")

    companion object {
        private const val MIN_TERMINOS = 2

        /** Palabras vacías: los ngramas formados sólo por ellas no se muestran en la explicación. */
        private val RELLENO = setOf(
            "de", "la", "el", "en", "un", "una", "su", "sus", "tu", "tus", "te", "se", "me", "mi",
            "mis", "lo", "las", "los", "que", "y", "a", "al", "del", "por", "para", "con", "es",
            "fue", "este", "esta", "ya", "no", "si", "mas", "como", "le", "les", "ha", "han",
            "sido", "hay", "nos", "o", "ni"
        )

        private val REGEX_MARCAS = Regex("\\p{Mn}+")
        private val REGEX_URL = Regex("(https?://\\S+|www\\.\\S+)")
        private val REGEX_NUMERO = Regex("\\d+")
        private val REGEX_TOKEN = Regex("[\\p{L}\\p{N}_]{2,}")

        /* ── Carga del modelo desde assets/brirovan_modelo.json (cacheado) ────── */

        @Volatile private var cache: ModeloBrirovan? = null

        private fun cargar(context: Context): ModeloBrirovan {
            // Double-checked locking reads the file once; later contexts are ignored.
            return cache ?: synchronized(this) {
                cache ?: leer(context).also { cache = it }
            }
        }

        private fun leer(context: Context): ModeloBrirovan {
            val texto = context.assets.open("brirovan_modelo.json")
                .bufferedReader(Charsets.UTF_8).use { it.readText() }
            val j = JSONObject(texto)

            val tj = j.getJSONObject("terminos")
            val terminos = HashMap<String, TerminoBrirovan>(tj.length() * 2)
            val keys = tj.keys()
            while (keys.hasNext()) {
                val k = keys.next()
                val a = tj.getJSONArray(k)
                // Each array is [idf, coef] in that order.
                terminos[k] = TerminoBrirovan(a.getDouble(0), a.getDouble(1))
            }

            val reglas = ArrayList<Pair<String, Regex>>()
            j.optJSONArray("reglas")?.let { arr ->
                for (i in 0 until arr.length()) {
                    val r = arr.getJSONObject(i)
                    // A rule with an invalid pattern or missing field is skipped; the others load.
                    runCatching { reglas.add(r.getString("razon") to Regex(r.getString("patron"))) }
                }
            }
            return ModeloBrirovan(j.getDouble("intercepto"), terminos, reglas)
        }
    }
}
