/*
 * Shows the saved analyses from the view model as AnalysisCard items, under a header that counts
 * them. When the list is not empty, a button clears it through vm.borrarHistorial. Reading
 * historial through the by delegate ties the screen to that state, so a change recomposes it and
 * switches between the list and the empty message. Navigation leaves only through the two
 * callbacks: back, or to a detail identified by the analysis id.
 */
package com.brirovan.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brirovan.app.ui.components.FondoTech
import com.brirovan.app.ui.state.BrirovanViewModel
import com.brirovan.app.ui.theme.BrirovanOrange
import com.brirovan.app.ui.theme.BrirovanTextPrimary
import com.brirovan.app.ui.theme.BrirovanTextSecondary

/** Todos los análisis, del más nuevo al más viejo; tocar uno abre su detalle. */
@Composable
fun HistorialScreen(vm: BrirovanViewModel, onBack: () -> Unit, onOpenDetalle: (Long) -> Unit) {
    val historial by vm.historial

    FondoTech(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize().padding(20.dp)) {
            EncabezadoAtras("Inicio", onBack)
            Spacer(Modifier.height(16.dp))
            // The title column takes weight(1f), so the clear button, when present, stays at the
            // right edge.
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text("Historial", color = BrirovanTextPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(4.dp))
                    // For three entries this reads 3 análisis followed by the hint.
                    Text(
                        "${historial.size} análisis · toca uno para ver el detalle",
                        color = BrirovanTextSecondary, fontSize = 12.sp
                    )
                }
                // Hidden when the history is empty, so the clear action is offered only when there
                // is something to delete.
                if (historial.isNotEmpty()) {
                    TextButton(onClick = { vm.borrarHistorial() }) {
                        Text("Borrar historial", color = BrirovanOrange)
                    }
                }
            }
            Spacer(Modifier.height(16.dp))
            if (historial.isEmpty()) {
                Text("Todavía no has analizado ningún mensaje.", color = BrirovanTextSecondary, fontSize = 13.sp)
            } else {
                LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Keying by id keeps each card's identity when entries are added or removed.
                    // Ids must be unique, because LazyColumn rejects duplicate keys.
                    items(historial, key = { it.id }) { item ->
                        AnalysisCard(item = item, onClick = { onOpenDetalle(item.id) }, fillFraction = item.confidence / 100f)
                    }
                }
            }
        }
    }
}
