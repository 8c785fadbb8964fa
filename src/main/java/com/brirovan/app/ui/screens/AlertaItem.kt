/*
 * Renders one received SMS as a neon card tinted by its risk level. It uses the colour and label
 * helpers and the short-date formatter defined in AnalysisCard.kt. The card's click is wrapped so
 * that callers receive only alerta.id, not the message itself.
 */
package com.brirovan.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brirovan.app.ui.components.TarjetaNeon
import com.brirovan.app.ui.components.FuenteTecnica
import com.brirovan.app.ui.state.AnalyzedMessage
import com.brirovan.app.ui.theme.BrirovanOrange
import com.brirovan.app.ui.theme.BrirovanTextPrimary
import com.brirovan.app.ui.theme.BrirovanTextSecondary

/** Un SMS recibido: remitente, vista previa, riesgo y la marca de no leído. El clic pasa su id. */
@Composable
fun AlertaItem(alerta: AnalyzedMessage, onClick: (Long) -> Unit) {
    // Computed once and used for both the card tint and the risk text, so the two always match.
    val color = colorRiesgo(alerta.risk)
    TarjetaNeon(color = color, onClick = { onClick(alerta.id) }) {
        Column {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A null sender shows as Desconocido. weight(1f) lets the number take the free
                // width and pushes the badge and the risk text to the right end.
                Text(
                    alerta.phoneNumber ?: "Desconocido", color = BrirovanTextPrimary, fontSize = 14.sp,
                    fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f)
                )
                // The NUEVO badge and its 8 dp gap appear only while leido is false.
                if (!alerta.leido) {
                    Text("NUEVO", color = BrirovanOrange, fontSize = 10.sp, fontFamily = FuenteTecnica, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.width(8.dp))
                }
                // For example, a suspicious message with confidence 72 reads Sospechoso 72%.
                Text(
                    "${etiquetaRiesgo(alerta.risk)} ${alerta.confidence}%", color = color, fontSize = 11.sp,
                    fontFamily = FuenteTecnica, fontWeight = FontWeight.Bold
                )
            }
            Spacer(Modifier.height(4.dp))
            // The preview is capped at two lines with an ellipsis, so a long message cannot
            // stretch the card beyond two lines of text.
            Text(
                alerta.content, color = BrirovanTextSecondary, fontSize = 12.sp,
                maxLines = 2, overflow = TextOverflow.Ellipsis
            )
            Spacer(Modifier.height(4.dp))
            Text(fechaCorta(alerta.timestamp), color = BrirovanTextSecondary, fontSize = 10.sp, fontFamily = FuenteTecnica)
        }
    }
}
