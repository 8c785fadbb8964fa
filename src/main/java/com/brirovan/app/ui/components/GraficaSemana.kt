/*
 * Draws a stacked bar chart of analyzed messages for the seven days ending today, with one bar per
 * day split by risk level. calcularSemana groups the history into per-day counts, and
 * GraficaSemana remembers that result keyed on the history. Bar heights are scaled against the
 * busiest day and grow from zero over 900 ms on first composition. Day labels and a legend of
 * weekly totals sit below the bars.
 */
package com.brirovan.app.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brirovan.app.ui.state.AnalyzedMessage
import com.brirovan.app.ui.state.RiskLevel
import com.brirovan.app.ui.theme.BrirovanBlueEnd
import com.brirovan.app.ui.theme.BrirovanBlueStart
import com.brirovan.app.ui.theme.BrirovanBorder
import com.brirovan.app.ui.theme.BrirovanGreen
import com.brirovan.app.ui.theme.BrirovanOrange
import com.brirovan.app.ui.theme.BrirovanRed
import com.brirovan.app.ui.theme.BrirovanTextSecondary
import java.util.Calendar

/**
 * Builds a day key as year * 1000 + day of year, using the device's default time zone. Day of year
 * never exceeds 366, so keys from different years cannot collide. For example, 1 Feb 2024 gives
 * 2024 * 1000 + 32 = 2024032.
 */
private fun claveDia(ms: Long): Int {
    val c = Calendar.getInstance().apply { timeInMillis = ms }
    return c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR)
}

private fun calcularSemana(historial: List<AnalyzedMessage>): List<DiaStats> {
    val etiquetas = arrayOf("D", "L", "M", "X", "J", "V", "S")
    val resultado = mutableListOf<DiaStats>()
    // Counting offsets down from 6 puts the oldest day first, so index 6 is today. Each day
    // filters the whole history again, which makes seven passes over historial.
    for (offset in 6 downTo 0) {
        // Calendar.add crosses year boundaries. The key is built the same way as in claveDia, so 6
        // days before 2 January still matches messages from late December.
        val cal = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -offset) }
        val clave = cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR)
        val delDia = historial.filter { claveDia(it.timestamp) == clave }
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Subtracting 1 therefore indexes
        // etiquetas from "D".
        resultado.add(
            DiaStats(
                etiqueta = etiquetas[cal.get(Calendar.DAY_OF_WEEK) - 1],
                seguros = delDia.count { it.risk == RiskLevel.SEGURO },
                sospechosos = delDia.count { it.risk == RiskLevel.SOSPECHOSO },
                peligrosos = delDia.count { it.risk == RiskLevel.ALTO_RIESGO },
            )
        )
    }
    return resultado
}

@Composable
fun GraficaSemana(historial: List<AnalyzedMessage>, modifier: Modifier = Modifier) {
    // "Today" is fixed when this runs. The week does not roll over at midnight until historial
    // changes and the list is recomputed.
    val dias = remember(historial) { calcularSemana(historial) }
    // The floor of 1 keeps tramo from dividing by zero in an empty week. With a busiest day of 4,
    // a day with 2 safe messages fills half the height.
    val maximo = maxOf(1, dias.maxOf { it.total })
    val totalSemana = dias.sumOf { it.total }

    var listo by remember { mutableStateOf(false) }
    // Keyed on Unit, this runs only once, so the 0 to 1 animation plays on first composition and
    // does not replay when historial changes.
    LaunchedEffect(Unit) { listo = true }
    val anim = animateFloatAsState(
        targetValue = if (listo) 1f else 0f,
        animationSpec = tween(900),
        label = "grafica",
    )

    TarjetaNeon(BrirovanBlueStart, modifier) {
        Column {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                Text(
                    "\u00daLTIMOS 7 D\u00cdAS", color = BrirovanBlueEnd, fontSize = 10.sp,
                    fontFamily = FuenteTecnica, letterSpacing = 1.5.sp,
                )
                Text(
                    "$totalSemana mensajes",
                    color = BrirovanTextSecondary, fontSize = 10.sp, fontFamily = FuenteTecnica,
                )
            }
            Spacer(Modifier.height(12.dp))

            // ── Barras apiladas ──
            Box(
                modifier = Modifier.fillMaxWidth().height(110.dp),
                contentAlignment = Alignment.Center,
            ) {
                Canvas(modifier = Modifier.fillMaxSize()) {
                    // Each bar takes half of a slot one-seventh of the width wide. Offsetting by
                    // (ranura - grosor) / 2, a quarter slot, centres it in the slot.
                    val ranura = size.width / 7f
                    val grosor = ranura * 0.5f
                    dias.forEachIndexed { i, dia ->
                        val x = (ranura - grosor) / 2f + i * ranura
                        // topY starts at the bottom edge and moves up after each segment, so the
                        // segments stack with green at the bottom, orange next and red on top.
                        var topY = size.height
                        fun tramo(n: Int, color: Color) {
                            if (n <= 0) return
                            // With maximo 4 and anim.value 1, a count of 1 is a quarter of the
                            // canvas height. Reading anim.value here redraws the bars on every
                            // animation frame.
                            val h = size.height * (n.toFloat() / maximo) * anim.value
                            drawRect(color, topLeft = Offset(x, topY - h), size = Size(grosor, h))
                            topY -= h
                        }
                        tramo(dia.seguros, BrirovanGreen)
                        tramo(dia.sospechosos, BrirovanOrange)
                        tramo(dia.peligrosos, BrirovanRed)
                        // día sin mensajes: marca tenue
                        if (dia.total == 0) {
                            // A 2 dp strip at the bottom still marks the slot when none of the
                            // segments drew anything.
                            drawRect(
                                color = BrirovanBorder,
                                topLeft = Offset(x, size.height - 2.dp.toPx()),
                                size = Size(grosor, 2.dp.toPx()),
                            )
                        }
                    }
                }
                // Drawn after the Canvas inside a centred Box, so the message overlays the empty
                // chart.
                if (totalSemana == 0) {
                    Text(
                        "A\u00fan no hay mensajes esta semana",
                        color = BrirovanTextSecondary, fontSize = 12.sp,
                    )
                }
            }

            // ── Etiquetas de día ──
            Spacer(Modifier.height(6.dp))
            Row(modifier = Modifier.fillMaxWidth()) {
                dias.forEachIndexed { i, dia ->
                    val hoy = i == dias.size - 1
                    // Each weight(1f) label takes one-seventh of the row, matching the Canvas
                    // slots. The last entry, today, is bold and highlighted.
                    Text(
                        text = dia.etiqueta,
                        color = if (hoy) BrirovanBlueEnd else BrirovanTextSecondary,
                        fontSize = 11.sp,
                        fontWeight = if (hoy) FontWeight.Bold else FontWeight.Normal,
                        fontFamily = FuenteTecnica,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.weight(1f),
                    )
                }
            }

            Spacer(Modifier.height(10.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
            ) {
                // The totals are summed over the seven days shown, not over the whole history.
                Leyenda(BrirovanGreen, "Seguros ${dias.sumOf { it.seguros }}")
                Leyenda(BrirovanOrange, "Sospechosos ${dias.sumOf { it.sospechosos }}")
                Leyenda(BrirovanRed, "Peligrosos ${dias.sumOf { it.peligrosos }}")
            }
        }
    }
}

@Composable
private fun Leyenda(color: Color, texto: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(modifier = Modifier.size(8.dp).clip(CircleShape).background(color))
        Spacer(Modifier.width(4.dp))
        Text(texto, color = BrirovanTextSecondary, fontSize = 10.sp, fontFamily = FuenteTecnica)
    }
}
