package com.brirovan.app.data

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.brirovan.app.notifications.BrirovanNotifier
import com.brirovan.app.ui.ai.MessageClassifier
import com.brirovan.app.ui.ai.PalabraPeso
import com.brirovan.app.ui.state.AnalyzedMessage
import com.brirovan.app.ui.state.RestrictedNumber
import com.brirovan.app.ui.state.RiskLevel
import org.json.JSONArray
import org.json.JSONObject

/**
 * Almacén central y compartido de toda la app (objeto singleton).
 * Las pantallas observan sus estados y se actualizan solas; todo persiste
 * en SharedPreferences para sobrevivir al cierre de la app. También corre
 * el análisis: lee mensajes, decide el nivel de riesgo y avisa al usuario.
 */
object BrirovanRepository {

    private const val PREFS = "brirovan_datos"

    /** Tope de mensajes guardados; los más viejos se descartan solos. */
    private const val MAX_HISTORIAL = 300
    /** A partir del 3er mensaje de un mismo número se le pregunta si lo bloquea. */
    private const val MENSAJES_PARA_PREGUNTAR = 3

    val historial: MutableState<List<AnalyzedMessage>> = mutableStateOf<List<AnalyzedMessage>>(emptyList())
    val restrictedNumbers: MutableState<List<RestrictedNumber>> = mutableStateOf<List<RestrictedNumber>>(emptyList())
    val proteccionActiva: MutableState<Boolean> = mutableStateOf(true)

    // Progreso del aprendizaje: bienvenida completa y módulos terminados.
    val bienvenidaCompleta: MutableState<Boolean> = mutableStateOf(false)
    val modulosCompletados: MutableState<Set<Int>> = mutableStateOf<Set<Int>>(emptySet())

    var lastResult: AnalyzedMessage? = null
        private set

    private var prefs: SharedPreferences? = null
    // Cuántos mensajes se recibieron de cada número, y a quienes ya se les preguntó.
    private val conteos = HashMap<String, Int>()
    private val preguntados = HashSet<String>()

    /** Carga el estado guardado. Se puede llamar varias veces sin problema. */
    @Synchronized
    fun init(context: Context) {
        // prefs is set only here, so a second call returns before anything is reloaded over the
        // in-memory state.
        if (prefs != null) return
        val p = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        prefs = p
        proteccionActiva.value = p.getBoolean("proteccion_activa", true)
        bienvenidaCompleta.value = p.getBoolean("bienvenida_completa", false)
        // Stored as strings. Values that do not parse as Int are dropped.
        modulosCompletados.value =
            (p.getStringSet("modulos_completados", null) ?: emptySet())
                .mapNotNull { it.toIntOrNull() }
                .toSet()
        historial.value = leerHistorial(p.getString("historial", null))
        restrictedNumbers.value = leerNumeros(p.getString("numeros", null))
        leerConteos(p.getString("conteos", null))
        preguntados += (p.getStringSet("preguntados", null) ?: emptySet())
        lastResult = historial.value.firstOrNull()
    }

    /** De los puntos de riesgo del clasificador al nivel que muestra la app. */
    fun nivelDeRiesgo(confianza: Int): RiskLevel = when {
        // A score of 70 or more is high risk, 35 to 69 is suspicious, and anything lower is safe.
        // For example, 34 is safe and 35 is suspicious.
        confianza >= 70 -> RiskLevel.ALTO_RIESGO
        confianza >= 35 -> RiskLevel.SOSPECHOSO
        else -> RiskLevel.SEGURO
    }

    /** Analiza un texto y lo guarda en el historial. Devuelve el resultado y las palabras detectadas. */
    fun analizar(context: Context, texto: String, numero: String? = null): Pair<AnalyzedMessage, List<PalabraPeso>> {
        val app = context.applicationContext
        init(app)
        val inicio = System.nanoTime()
        val clasificador = MessageClassifier(app)
        val confianza = clasificador.analizar(texto)
        val detectadas = clasificador.explicar(texto)
        // Medimos en nanos y redondeamos hacia arriba al milisegundo.
        val tiempoMs = (System.nanoTime() - inicio + 999_999) / 1_000_000
        val mensaje = registrarAnalisis(texto, nivelDeRiesgo(confianza), confianza, numero, tiempoMs)
        return Pair(mensaje, detectadas)
    }

    /**
     * Punto de entrada de un SMS que acaba de llegar.
     * Lo guarda, avisa al usuario y, si el número ya mandó varios mensajes,
     * lo invita a bloquearlo.
     */
    fun procesarSmsEntrante(context: Context, numero: String, texto: String) {
        val app = context.applicationContext
        init(app)
        // Read before analysing, so the decision to notify uses the blocked state from before this
        // message was stored.
        val yaBloqueado = estaBloqueado(numero)

        val (mensaje, detectadas) = analizar(app, texto, numero)

        // Si el número ya fue bloqueado por la app, no avisamos.
        // Si la notificación falla, la excepción no corta el flujo:
        // contarYDecidirPregunta y el guardado se ejecutan igual.
        if (!yaBloqueado) {
            runCatching {
                // Up to three words with positive weight, in the order explicar returns them.
                val resumen = detectadas.filter { detectada -> detectada.peso > 0 }.take(3)
                    .joinToString(", ") { detectada -> detectada.palabra }
                BrirovanNotifier.notificarResultado(app, mensaje, resumen)
            }.onFailure { error ->
                Log.e("BRIROVAN", "No se pudo mostrar la notificación", error)
            }
        }

        // Conteo + pregunta de bloqueo (también protegido: jamás debe
        // impedir que el resto del flujo llegue a ejecutarse).
        if (contarYDecidirPregunta(numero)) {
            runCatching {
                BrirovanNotifier.preguntarBloqueo(app, numero)
            }.onFailure { error ->
                Log.e("BRIROVAN", "No se pudo preguntar el bloqueo", error)
            }
        }
    }

    /** Suma un mensaje a ese número; la 1ra vez que toca el límite dice "preguntar". */
    @Synchronized
    private fun contarYDecidirPregunta(numero: String): Boolean {
        val total = (conteos[numero] ?: 0) + 1
        conteos[numero] = total
        // Asks only once per number. With a limit of 3, the first and second messages give false,
        // the third gives true, and later ones give false because the number is already in
        // preguntados. A blocked number is never asked.
        val preguntar = total >= MENSAJES_PARA_PREGUNTAR &&
                numero !in preguntados && !estaBloqueado(numero)
        if (preguntar) preguntados.add(numero)
        guardar()
        return preguntar
    }

    /** Guarda un análisis nuevo (entrante o probado) y devuelve el resultado armado. */
    @Synchronized
    private fun registrarAnalisis(
        content: String, risk: RiskLevel, confidence: Int,
        phoneNumber: String?, tiempoMs: Long
    ): AnalyzedMessage {
        val ahora = System.currentTimeMillis()
        var id = ahora
        // Ids start from the current time in milliseconds and step up by one while they clash, so
        // two analyses in the same millisecond get, for example, 1000 and 1001. Only entries still
        // in the history are checked.
        while (historial.value.any { datos -> datos.id == id }) id++  // IDs siempre únicos

        val mensaje = AnalyzedMessage(
            id = id, content = content, risk = risk, confidence = confidence,
            timestamp = ahora, phoneNumber = phoneNumber,
            leido = phoneNumber == null,   // los entrantes llegan como NO leídos
            tiempoMs = tiempoMs
        )
        lastResult = mensaje
        // Newest first. take drops the oldest entries past 300, and init relies on this order when
        // it takes firstOrNull as the last result.
        historial.value = (listOf(mensaje) + historial.value).take(MAX_HISTORIAL)
        if (risk == RiskLevel.ALTO_RIESGO && phoneNumber != null) {
            // A high-risk message with a number adds an incident or creates the entry, but never
            // sets bloqueado.
            agregarRestringido(phoneNumber)
        }
        guardar()
        return mensaje
    }

    /** Marca un mensaje como leído. No hace nada si ya lo estaba (evita escrituras de más). */
    @Synchronized
    fun marcarLeido(id: Long) {
        val datos = historial.value
        if (datos.none { recibido -> recibido.id == id && !recibido.leido }) return
        historial.value = datos.map { recibido ->
            if (recibido.id == id) recibido.copy(leido = true) else recibido
        }
        guardar()
    }

    /** "Marcar todo leído" de la bandeja de entrada. */
    @Synchronized
    fun marcarTodoLeido() {
        historial.value = historial.value.map { recibido -> recibido.copy(leido = true) }
        guardar()
    }

    /** Limpia todo el historial de análisis y el último resultado. */
    @Synchronized
    fun borrarHistorial() {
        historial.value = emptyList()
        lastResult = null
        guardar()
    }

    private fun estaBloqueado(numero: String) =
        restrictedNumbers.value.any { datos -> datos.phoneNumber == numero && datos.bloqueado }

    /** Suma un incidente a la lista de número peligroso (o lo crea). */
    private fun agregarRestringido(numero: String) {
        val numeros = restrictedNumbers.value
        val ahora = System.currentTimeMillis()
        restrictedNumbers.value = if (numeros.any { datos -> datos.phoneNumber == numero }) {
            numeros.map { datos ->
                if (datos.phoneNumber == numero)
                    datos.copy(incidentCount = datos.incidentCount + 1, lastIncident = ahora)
                else datos
            }
        } else {
            numeros + RestrictedNumber(phoneNumber = numero, incidentCount = 1, lastIncident = ahora)
        }
    }

    /** Agrega el número a la lista de bloqueados. */
    @Synchronized
    fun bloquearNumero(numero: String) {
        val numeros = restrictedNumbers.value
        restrictedNumbers.value = if (numeros.any { datos -> datos.phoneNumber == numero }) {
            numeros.map { datos ->
                if (datos.phoneNumber == numero) datos.copy(bloqueado = true) else datos
            }
        } else {
            // Blocking a number with no incidents creates it with a count of 0.
            numeros + RestrictedNumber(
                phoneNumber = numero, incidentCount = 0, bloqueado = true,
                lastIncident = System.currentTimeMillis()
            )
        }
        guardar()
    }

    /** Saca al número de la lista (se puede volver a bloquear después). */
    @Synchronized
    fun quitarNumero(numero: String) {
        // Removes the entry together with its incident count. conteos and preguntados are left as
        // they are, so the number is not asked about again.
        restrictedNumbers.value = restrictedNumbers.value.filter { datos -> datos.phoneNumber != numero }
        guardar()
    }

    /** Prende/apaga la protección en toda la app. */
    @Synchronized
    fun setProteccionActiva(activa: Boolean) {
        proteccionActiva.value = activa
        guardar()
    }

    /** Marca que la persona terminó el tour de bienvenida (no se vuelve a mostrar). */
    @Synchronized
    fun completarBienvenida() {
        bienvenidaCompleta.value = true
        // Writes only this key instead of calling guardar. Without prefs, the flag lasts only
        // while the process lives.
        prefs?.edit()?.putBoolean("bienvenida_completa", true)?.apply()
    }

    /** Marca o desmarca un módulo del aprendizaje como completado. */
    @Synchronized
    fun setModuloCompletado(id: Int, completado: Boolean) {
        val actual = modulosCompletados.value.toMutableSet()
        if (completado) actual.add(id) else actual.remove(id)
        modulosCompletados.value = actual
        prefs?.edit()?.putStringSet("modulos_completados", actual.map { it.toString() }.toSet())?.apply()
    }

    // --- Persistencia ---
    private fun guardar() {
        // Does nothing before init. Any changes made until then stay in memory only.
        val p = prefs ?: return
        val h = JSONArray()
        for (m in historial.value) {
            h.put(
                JSONObject().put("id", m.id).put("content", m.content)
                    .put("risk", m.risk.name).put("confidence", m.confidence)
                    .put("timestamp", m.timestamp).put("phone", m.phoneNumber ?: "")
                    .put("read", m.leido).put("ms", m.tiempoMs)
            )
        }
        val n = JSONArray()
        for (r in restrictedNumbers.value) {
            n.put(
                JSONObject().put("phone", r.phoneNumber).put("count", r.incidentCount)
                    .put("last", r.lastIncident).put("blocked", r.bloqueado)
            )
        }
        val c = JSONObject()
        for ((numero, total) in conteos) c.put(numero, total)
        p.edit()
            .putBoolean("proteccion_activa", proteccionActiva.value)
            .putString("historial", h.toString())
            .putString("numeros", n.toString())
            .putString("conteos", c.toString())
            .putStringSet("preguntados", HashSet(preguntados))  // copia: no compartir el set vivo
            .apply()
    }

    private fun leerHistorial(json: String?): List<AnalyzedMessage> {
        if (json == null) return emptyList()
        return try {
            val arr = JSONArray(json)
            (0 until arr.length()).map { i ->
                val datos = arr.getJSONObject(i)
                AnalyzedMessage(
                    id = datos.getLong("id"),
                    content = datos.getString("content"),
                    risk = RiskLevel.valueOf(datos.getString("risk")),
                    confidence = datos.getInt("confidence"),
                    timestamp = datos.getLong("timestamp"),
                    phoneNumber = datos.optString("phone", "").ifEmpty { null },
                    leido = datos.optBoolean("read", true),
                    tiempoMs = datos.optLong("ms", 0)
                )
            }
        } catch (e: Exception) {
            // Unreadable data yields an empty list. The next guardar overwrites what was stored.
            emptyList()
        }
    }

    private fun leerNumeros(json: String?): List<RestrictedNumber> {
        if (json == null) return emptyList()
        return try {
            val arr = JSONArray(json)
            (0 until arr.length()).map { i ->
                val datos = arr.getJSONObject(i)
                RestrictedNumber(
                    phoneNumber = datos.getString("phone"),
                    incidentCount = datos.getInt("count"),
                    lastIncident = datos.getLong("last"),
                    bloqueado = datos.getBoolean("blocked")
                )
            }
        } catch (e: Exception) {
            emptyList()
        }
    }

    private fun leerConteos(json: String?) {
        if (json == null) return
        try {
            val datos = JSONObject(json)
            val claves = datos.keys()
            while (claves.hasNext()) {
                val numero = claves.next()
                // If a value fails, the counts read before it are kept and the rest are skipped.
                conteos[numero] = datos.getInt(numero)
            }
        } catch (e: Exception) { /* un save roto no tumba la app */ }
    }
}
