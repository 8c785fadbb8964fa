/*
 * Shows the view model's history narrowed by a filter string, under a back header, a title and a
 * count. One filter value picks the list, the title and the empty-list text through three matching
 * when blocks, so a new filter needs a branch in each. An empty result shows only that text;
 * otherwise each entry becomes a clickable card that passes its id to onItemClick.
 */
package com.brirovan.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brirovan.app.ui.components.FondoTech
import com.brirovan.app.ui.state.RiskLevel
import com.brirovan.app.ui.state.BrirovanViewModel
import com.brirovan.app.ui.theme.BrirovanTextPrimary
import com.brirovan.app.ui.theme.BrirovanTextSecondary

/**
 * Listado de mensajes del historial filtrado por categoría.
 * filtro = "riesgos" → todos los que NO son seguros.
 * filtro = "seguros" → solo los seguros.
 */
@Composable
fun MensajesFiltradosScreen(
    viewModel: BrirovanViewModel,
    filtro: String,
    onBack: () -> Unit,
    onItemClick: (Long) -> Unit
) {
    // Read through State delegation, so a change to the history recomposes this screen and
    // recomputes the filtered list.
    val historial by viewModel.historial

    // Any filter other than the two known values falls through to the whole, unfiltered history.
    val lista = when (filtro) {
        "riesgos" -> historial.filter { it.risk != RiskLevel.SEGURO }
        "seguros" -> historial.filter { it.risk == RiskLevel.SEGURO }
        else -> historial
    }

    val titulo = when (filtro) {
        "riesgos" -> "Riesgos detectados"
        "seguros" -> "Mensajes seguros"
        else -> "Mensajes analizados"
    }

    val vacio = when (filtro) {
        "riesgos" -> "Todavía no se ha detectado ningún riesgo."
        "seguros" -> "Todavía no hay mensajes seguros."
        else -> "Todavía no has analizado ningún mensaje."
    }

    FondoTech(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier.fillMaxSize().padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            EncabezadoAtras("Inicio", onBack)

            Spacer(Modifier.height(16.dp))

            Text(
                text = titulo,
                color = BrirovanTextPrimary,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold
            )

            Spacer(Modifier.height(4.dp))
            // The count is of the filtered list, not the full history.
            Text(
                text = "${lista.size} mensajes · toca uno para ver el análisis",
                color = BrirovanTextSecondary,
                fontSize = 12.sp
            )

            Spacer(Modifier.height(16.dp))

            if (lista.isEmpty()) {
                Text(text = vacio, color = BrirovanTextSecondary, fontSize = 13.sp)
            } else {
                LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Keying by id keeps each card's identity when entries are added or removed;
                    // LazyColumn keys must be unique, so duplicate ids would fail.
                    items(lista, key = { it.id }) { item ->
                        val relleno = when ((item.id % 4).toInt()) {
                            // The fill fraction comes from the id modulo 4, so it stays fixed for
                            // each entry: id 7 gives 3 and 0.92, id 8 gives 0 and 0.62, and a
                            // negative remainder also falls to else.
                            0 -> 0.62f; 1 -> 0.88f; 2 -> 0.78f; else -> 0.92f
                        }
                        AnalysisCard(item = item, onClick = { onItemClick(item.id) }, fillFraction = relleno)
                    }
                }
            }
        }
    }
}
