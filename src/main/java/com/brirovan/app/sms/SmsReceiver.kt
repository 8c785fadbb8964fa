package com.brirovan.app.sms

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Telephony
import android.telephony.SmsMessage
import android.util.Log
import com.brirovan.app.data.BrirovanRepository

/**
 * Captura SMS entrantes. Reconstruye los mensajes concatenados (multipart) y entrega
 * cada remitente al repositorio para que BRIROVAN lo analice; con la protección apagada,
 * el SMS no se analiza.
 *
 * Los errores se registran y no se propagan fuera del receptor.
 */
class SmsReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Telephony.Sms.Intents.SMS_RECEIVED_ACTION) return

        // goAsync keeps the broadcast alive after onReceive returns. Every path below must call
        // finish once, or the system eventually kills the process.
        val pendingResult = goAsync()
        try {
            BrirovanRepository.init(context)

            val mensajes: Array<SmsMessage>? = Telephony.Sms.Intents.getMessagesFromIntent(intent)
            // With protection off, the SMS is dropped here and never reaches the repository.
            if (!BrirovanRepository.proteccionActiva.value || mensajes.isNullOrEmpty()) {
                pendingResult.finish()
                return
            }

            // Agrupar partes por remitente y concatenarlas en el orden recibido.
            val porRemitente = mensajes.groupBy { it.originatingAddress ?: "Desconocido" }
                .mapValues { (_, partes) -> partes.joinToString(separator = "") { it.messageBody ?: "" } }

            // Analysis runs off the main thread. The finally block calls finish only after all
            // senders are done.
            Thread {
                try {
                    porRemitente.forEach { (numero, cuerpo) ->
                        if (cuerpo.isBlank()) return@forEach
                        // Per-sender catch, so one failing sender does not skip the rest.
                        try {
                            BrirovanRepository.procesarSmsEntrante(context, numero, cuerpo)
                        } catch (e: Throwable) {
                            Log.e("BRIROVAN", "Error al procesar el SMS de $numero", e)
                        }
                    }
                } finally {
                    pendingResult.finish()
                }
            }.start()
        } catch (e: Throwable) {
            Log.e("BRIROVAN", "Error en SmsReceiver", e)
            // Covers failures before the thread starts, which would otherwise never call finish.
            pendingResult.finish()
        }
    }
}
