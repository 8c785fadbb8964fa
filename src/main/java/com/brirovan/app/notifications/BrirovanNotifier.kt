/*
 * Builds and posts the app's SMS notifications. crearCanales has to have run before posting,
 * because both posting methods use the v2 channel IDs it creates, and the risk level picks the
 * channel and with it the sound and vibration. Each posting method first checks the permission and
 * the app-wide switch, and returns silently when either is off. Tapping a notification opens
 * MainActivity, with the message id for results. The block prompt's buttons send broadcasts to
 * NotificationActionReceiver carrying the number and the notification id it cancels.
 */
package com.brirovan.app.notifications

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.brirovan.app.MainActivity
import com.brirovan.app.R
import com.brirovan.app.sms.NotificationActionReceiver
import com.brirovan.app.ui.state.AnalyzedMessage
import com.brirovan.app.ui.state.RiskLevel

/**
 * Emisor de notificaciones de BRIROVAN: avisos personalizados por riesgo y el aviso
 * de bloqueo de número.
 */
object BrirovanNotifier {

    // IDs de canal en v2; cada riesgo usa su propio canal y sonido.
    private const val CANAL_SEGURO = "brirovan_seguro_v2"
    private const val CANAL_SOSPECHOSO = "brirovan_sospechoso_v2"
    private const val CANAL_PELIGROSO = "brirovan_peligroso_v2"

    /**
     * Borra el canal antiguo y crea los tres canales de notificación en v2, cada uno
     * con su sonido y, para los de riesgo, su patrón de vibración.
     */
    fun crearCanales(context: Context) {
        val nm = context.getSystemService(NotificationManager::class.java)
        // Android fixes a channel's sound, vibration and importance when the channel is first
        // created. Creating it again with the same ID only updates its name and description, so
        // changed settings need new IDs such as the v2 ones.
        nm.deleteNotificationChannel("brirovan_alertas") // canal antiguo, ya no se usa
        // Vibration arrays are on/off timings in milliseconds that start with a 0 ms delay. For
        // example, 0, 300, 150, 300 buzzes twice for 300 ms with a 150 ms gap; the seguro channel
        // passes none.
        nm.createNotificationChannel(
            canal(context, CANAL_SEGURO, "Mensajes seguros", NotificationManager.IMPORTANCE_DEFAULT, R.raw.brirovan_seguro, null)
        )
        nm.createNotificationChannel(
            canal(context, CANAL_SOSPECHOSO, "Mensajes sospechosos", NotificationManager.IMPORTANCE_HIGH, R.raw.brirovan_sospechoso, longArrayOf(0, 300, 150, 300))
        )
        nm.createNotificationChannel(
            canal(context, CANAL_PELIGROSO, "Mensajes peligrosos", NotificationManager.IMPORTANCE_HIGH, R.raw.brirovan_peligroso, longArrayOf(0, 500, 200, 500, 200, 800))
        )
    }

    private fun canal(context: Context, id: String, nombre: String, importancia: Int, sonido: Int, vibracion: LongArray?): NotificationChannel {
        val uri = Uri.parse("android.resource://${context.packageName}/$sonido")
        val atributos = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        return NotificationChannel(id, nombre, importancia).apply {
            description = "Avisos de BRIROVAN sobre los SMS que recibes"
            setSound(uri, atributos)
            // Without a pattern, the channel's vibration is left at its default instead of being
            // enabled here.
            if (vibracion != null) {
                enableVibration(true)
                vibrationPattern = vibracion
            }
        }
    }

    private fun puedeNotificar(context: Context): Boolean {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions count as
        // granted. The user can still switch off all of the app's notifications, which
        // areNotificationsEnabled catches.
        val permiso = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
        return permiso && NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    private fun abrirApp(context: Context, mensajeId: Long?): PendingIntent {
        val intent = Intent(context, MainActivity::class.java).apply {
            // CLEAR_TOP clears activities above an existing MainActivity, and NEW_TASK allows the
            // start from a non-activity context.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            if (mensajeId != null) putExtra(MainActivity.EXTRA_MENSAJE_ID, mensajeId)
        }
        // Android ignores extras when matching PendingIntents, so each message gets its own
        // request code. With a shared code, FLAG_UPDATE_CURRENT would rewrite an older alert's
        // extra, and tapping that alert would open the newest message. A null id uses 0.
        return PendingIntent.getActivity(
            context, mensajeId?.hashCode() ?: 0, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * Notificación personalizada según el resultado del análisis: título, remitente,
     * riesgo y, si [motivo] no está vacío, las palabras clave detectadas.
     */
    fun notificarResultado(context: Context, mensaje: AnalyzedMessage, motivo: String) {
        if (!puedeNotificar(context)) return
        val numero = mensaje.phoneNumber ?: "número desconocido"
        // Because when is used as an expression here, it must cover every RiskLevel, so a new
        // level needs its own channel, title and phrase.
        val (canal, titulo, detalle) = when (mensaje.risk) {
            RiskLevel.SEGURO -> Triple(CANAL_SEGURO, "Mensaje seguro", "parece seguro")
            RiskLevel.SOSPECHOSO -> Triple(CANAL_SOSPECHOSO, "Mensaje sospechoso", "es sospechoso")
            RiskLevel.ALTO_RIESGO -> Triple(CANAL_PELIGROSO, "Mensaje peligroso", "es peligroso")
        }
        // Example: phoneNumber null, SOSPECHOSO, confidence 87 and motivo "premio" give "El
        // mensaje de número desconocido es sospechoso (riesgo 87%).", then "Palabras clave:
        // premio." and the tap hint, each on its own line. A blank motivo drops the middle line.
        val extraMotivo = if (motivo.isNotBlank()) "\nPalabras clave: $motivo." else ""
        val texto = "El mensaje de $numero $detalle (riesgo ${mensaje.confidence}%).$extraMotivo\nToca para ver el análisis."
        val notificacion: Notification = NotificationCompat.Builder(context, canal)
            .setSmallIcon(android.R.drawable.stat_sys_warning)
            .setContentTitle("BRIROVAN: $titulo")
            .setContentText("De $numero · riesgo ${mensaje.confidence}%")
            .setStyle(NotificationCompat.BigTextStyle().bigText(texto))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setContentIntent(abrirApp(context, mensaje.id))
            .setAutoCancel(true)
            .build()
        // Keying the notification on the message id makes a repeat notify for the same message
        // replace the earlier one.
        NotificationManagerCompat.from(context).notify(mensaje.id.toInt(), notificacion)
    }

    /** Notificación con los botones "Sí, bloquear" / "No" para el número indicado. */
    fun preguntarBloqueo(context: Context, numero: String) {
        if (!puedeNotificar(context)) return
        // The id comes from the number, so a repeat prompt for the same number replaces the
        // earlier one. The id also travels in each button's intent, so NotificationActionReceiver
        // cancels exactly this prompt.
        val notifId = numero.hashCode()
        val texto = "Has recibido 3 mensajes de $numero. ¿Deseas bloquear este número?"
        val notificacion: Notification = NotificationCompat.Builder(context, CANAL_SOSPECHOSO)
            .setSmallIcon(android.R.drawable.stat_sys_warning)
            .setContentTitle("BRIROVAN: ¿Bloquear número?")
            .setContentText(texto)
            .setStyle(NotificationCompat.BigTextStyle().bigText(texto))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(abrirApp(context, null))
            .addAction(0, "Sí, bloquear", accion(context, NotificationActionReceiver.ACCION_BLOQUEAR, numero, notifId))
            .addAction(0, "No", accion(context, NotificationActionReceiver.ACCION_IGNORAR, numero, notifId))
            .setAutoCancel(true)
            .build()
        NotificationManagerCompat.from(context).notify(notifId, notificacion)
    }

    private fun accion(context: Context, accion: String, numero: String, notifId: Int): PendingIntent {
        val intent = Intent(context, NotificationActionReceiver::class.java)
            .setAction(accion)
            .putExtra(NotificationActionReceiver.EXTRA_NUMERO, numero)
            .putExtra(NotificationActionReceiver.EXTRA_NOTIF_ID, notifId)
        // The two buttons already differ by action, but the same action for two numbers would
        // match, because extras are ignored. Adding the number to the request code keeps each
        // prompt's buttons tied to their own number under FLAG_UPDATE_CURRENT.
        return PendingIntent.getBroadcast(
            context, (accion + numero).hashCode(), intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }
}
