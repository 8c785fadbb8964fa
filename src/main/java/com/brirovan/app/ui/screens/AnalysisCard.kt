/*
 * Holds the helpers that map a risk level to a colour and to a label and that format timestamps;
 * AlertaItem and this card both use them. The card itself shows the label and confidence in the
 * risk colour, a two-line preview, a bar whose filled share the caller passes in, and the date.
 * The sender is added after the date only when it is known.
 */
package com.brirovan.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brirovan.app.ui.components.TarjetaNeon
import com.brirovan.app.ui.components.FuenteTecnica
import com.brirovan.app.ui.state.AnalyzedMessage
import com.brirovan.app.ui.state.RiskLevel
import com.brirovan.app.ui.theme.BrirovanBorder
import com.brirovan.app.ui.theme.BrirovanGreen
import com.brirovan.app.ui.theme.BrirovanOrange
import com.brirovan.app.ui.theme.BrirovanRed
import com.brirovan.app.ui.theme.BrirovanTextPrimary
import com.brirovan.app.ui.theme.BrirovanTextSecondary
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The when has no else branch, so adding a RiskLevel value stops compilation until that value gets
 * a colour here and a label below.
 */
internal fun colorRiesgo(risk: RiskLevel): Color = when (risk) {
    RiskLevel.ALTO_RIESGO -> BrirovanRed
    RiskLevel.SOSPECHOSO -> BrirovanOrange
    RiskLevel.SEGURO -> BrirovanGreen
}

/**
 * Spanish labels: AnalysisCard shows them upper-cased, and AlertaItem shows them as written.
 */
internal fun etiquetaRiesgo(risk: RiskLevel): String = when (risk) {
    RiskLevel.ALTO_RIESGO -> "Peligroso"
    RiskLevel.SOSPECHOSO -> "Sospechoso"
    RiskLevel.SEGURO -> "Seguro"
}

/**
 * Builds a new formatter on each call, with Spanish month names and the default time zone, so a
 * timestamp gives text such as 05 mar, 14:30.
 */
internal fun fechaCorta(ms: Long): String =
    SimpleDateFormat("dd MMM, HH:mm", Locale("es")).format(Date(ms))

/** Un mensaje analizado: nivel y confianza, vista previa, fecha y una barra del color del riesgo. */
@Composable
fun AnalysisCard(item: AnalyzedMessage, onClick: () -> Unit, fillFraction: Float) {
    val color = colorRiesgo(item.risk)
    TarjetaNeon(color = color, onClick = onClick) {
        Column {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Label and percentage sit at opposite ends of the full-width row because of
                // SpaceBetween.
                Text(
                    etiquetaRiesgo(item.risk).uppercase(), color = color, fontSize = 11.sp,
                    fontFamily = FuenteTecnica, letterSpacing = 1.sp
                )
                Text(
                    "${item.confidence}%", color = color, fontSize = 13.sp,
                    fontWeight = FontWeight.Bold, fontFamily = FuenteTecnica
                )
            }
            Spacer(Modifier.height(6.dp))
            Text(
                item.content, color = BrirovanTextPrimary, fontSize = 13.sp,
                maxLines = 2, overflow = TextOverflow.Ellipsis
            )
            Spacer(Modifier.height(8.dp))
            // Two stacked boxes form the bar. The outer box is the grey track at full width, and
            // the inner box covers fillFraction of it in the risk colour. HistorialScreen passes
            // confidence / 100f, so 80% fills 0.8 of the width.
            Box(Modifier.fillMaxWidth().height(4.dp).clip(RoundedCornerShape(2.dp)).background(BrirovanBorder)) {
                Box(Modifier.fillMaxWidth(fillFraction).height(4.dp).clip(RoundedCornerShape(2.dp)).background(color))
            }
            Spacer(Modifier.height(6.dp))
            Row {
                Text(fechaCorta(item.timestamp), color = BrirovanTextSecondary, fontSize = 10.sp, fontFamily = FuenteTecnica)
                // The sender and its 8 dp gap are added only when phoneNumber is not null;
                // AlertaItem instead shows Desconocido in that case.
                item.phoneNumber?.let {
                    Spacer(Modifier.width(8.dp))
                    Text(it, color = BrirovanTextSecondary, fontSize = 10.sp, fontFamily = FuenteTecnica)
                }
            }
        }
    }
}
