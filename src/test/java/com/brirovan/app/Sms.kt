/*
 * Builds raw 3GPP SMS-DELIVER PDUs carrying UCS-2 text and delivers them to the app as an
 * SMS_RECEIVED broadcast under Robolectric, the way the phone network would. `recibir` encodes
 * each part with `pdu`, sends the broadcast, and then waits for the receiver's background thread.
 * The remaining members read back what the receiver posted through the shadowed notification
 * manager.
 */
package com.brirovan.app

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.provider.Telephony
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream

/** Lo que hace la red del teléfono: SMS_RECEIVED con PDUs 3GPP (SMS-DELIVER, texto UCS-2). */
object Sms {

    /**
     * ref, parte and total only matter when total > 1; each is written as a single byte, so only
     * the low 8 bits survive.
     */
    fun pdu(remitente: String, texto: String, ref: Int = 0, parte: Int = 1, total: Int = 1): ByteArray {
        val out = ByteArrayOutputStream()
        out.write(0x00) // sin centro de mensajes
        out.write(if (total > 1) 0x44 else 0x04) // SMS-DELIVER, con cabecera de usuario si va en partes
        val digitos = remitente.removePrefix("+")
        // The address length counts digits, not bytes, so "+506" writes 3.
        out.write(digitos.length)
        // 0x91 marks the address as international when the number had a leading "+"; 0x81 is used
        // otherwise.
        out.write(if (remitente.startsWith("+")) 0x91 else 0x81)
        val d = if (digitos.length % 2 == 1) digitos + "F" else digitos
        // Digits are packed two per byte with the nibbles swapped, padding an odd count with F:
        // "506" becomes "506F", giving 0x05 then 0xF6. digitToInt(16) throws on any character that
        // is not hex.
        for (i in d.indices step 2) out.write((d[i + 1].digitToInt(16) shl 4) or d[i].digitToInt(16))
        out.write(0x00) // PID
        out.write(0x08) // UCS-2
        // Fixed seven-byte service-centre timestamp, identical in every PDU.
        out.write(byteArrayOf(0x62, 0x21, 0x61, 0x21, 0x43, 0x00, 0x00))
        val cuerpo = texto.toByteArray(Charsets.UTF_16BE)
        // Concatenation header: length 5, element 0x00 with 3 data bytes (reference, total parts,
        // this part's number).
        val cabecera = if (total > 1) byteArrayOf(0x05, 0x00, 0x03, ref.toByte(), total.toByte(), parte.toByte()) else byteArrayOf()
        // For UCS-2, the user-data length is the octet count, header included.
        out.write(cabecera.size + cuerpo.size)
        out.write(cabecera)
        out.write(cuerpo)
        return out.toByteArray()
    }

    /** Entrega el SMS (en una o varias partes) y espera a que el receptor termine su hilo. */
    fun recibir(remitente: String, vararg partes: String) {
        // A single part gets no header; split messages share reference 7 and are numbered 1..n.
        val pdus: Array<Any> = if (partes.size == 1) arrayOf(pdu(remitente, partes[0]))
        else Array(partes.size) { i -> pdu(remitente, partes[i], ref = 7, parte = i + 1, total = partes.size) }
        val intent = Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
            .putExtra("pdus", pdus).putExtra("format", "3gpp")
        // Threads are snapshotted before the broadcast so that only threads started while it is
        // handled, and named by the default "Thread-" pattern, are joined (up to 10 s each).
        val antes = Thread.getAllStackTraces().keys
        Ayudas.app.sendBroadcast(intent)
        Ayudas.idle()
        (Thread.getAllStackTraces().keys - antes).filter { it.name.startsWith("Thread-") }.forEach { it.join(10_000) }
        // The second idle runs whatever those threads posted back to the main looper.
        Ayudas.idle()
    }

    val gestor: NotificationManager get() = Ayudas.app.getSystemService(NotificationManager::class.java)

    fun avisos(): List<Notification> = shadowOf(gestor).allNotifications

    fun titulo(n: Notification) = n.extras.getCharSequence(Notification.EXTRA_TITLE).toString()
    fun texto(n: Notification) = n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString()
}
