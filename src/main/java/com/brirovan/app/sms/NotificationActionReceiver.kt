package com.brirovan.app.sms

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import com.brirovan.app.data.BrirovanRepository

/**
 * Recibe los botones de la notificación de bloqueo.
 * "Sí, bloquear" bloquea el número en el repositorio; "No" solo descarta el aviso.
 */
class NotificationActionReceiver : BroadcastReceiver() {

    companion object {
        const val ACCION_BLOQUEAR = "com.brirovan.app.ACCION_BLOQUEAR"
        const val ACCION_IGNORAR = "com.brirovan.app.ACCION_IGNORAR"
        const val EXTRA_NUMERO = "numero"
        const val EXTRA_NOTIF_ID = "notif_id"
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Without a number it returns before cancelling, and the notification stays.
        val numero = intent.getStringExtra(EXTRA_NUMERO) ?: return
        // The receiver may run in a fresh process where no screen has initialised the repository.
        BrirovanRepository.init(context)
        if (intent.action == ACCION_BLOQUEAR) {
            BrirovanRepository.bloquearNumero(numero)
        }
        // Both buttons dismiss the prompt. A missing ID falls back to 0.
        NotificationManagerCompat.from(context).cancel(intent.getIntExtra(EXTRA_NOTIF_ID, 0))
    }
}
