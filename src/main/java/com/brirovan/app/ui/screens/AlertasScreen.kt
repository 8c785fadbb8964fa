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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brirovan.app.ui.components.FondoTech
import com.brirovan.app.ui.state.BrirovanViewModel
import com.brirovan.app.ui.theme.BrirovanTextPrimary
import com.brirovan.app.ui.theme.BrirovanTextSecondary

@Composable
fun AlertasScreen(
    viewModel: BrirovanViewModel,
    onBack: () -> Unit,
    onItemClick: (Long) -> Unit
) {
    val alertas = viewModel.historial.value.filter { it.phoneNumber != null }
    val sinLeer = alertas.count { !it.leido }

    FondoTech(
        modifier = Modifier.fillMaxSize()
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(20.dp)
        ) {
            EncabezadoAtras("Inicio", onBack)

            Spacer(modifier = Modifier.height(16.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = "Alertas",
                        color = BrirovanTextPrimary,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        text = "${alertas.size} recibidas · $sinLeer sin leer",
                        color = BrirovanTextSecondary,
                        fontSize = 12.sp
                    )
                }

                // Si hay alertas sin leer, ofrece marcarlas todas como leídas.
                if (sinLeer > 0) {
                    TextButton(onClick = { viewModel.marcarTodoLeido() }) {
                        Text("Marcar leídas", color = Color(0xFFFFA070))
                    }
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            if (alertas.isEmpty()) {
                Text(
                    text = "Aún no has recibido alertas.",
                    color = BrirovanTextSecondary,
                    fontSize = 13.sp
                )
            } else {
                LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    items(alertas, key = { it.id }) { alerta ->
                        AlertaItem(alerta, onClick = onItemClick)
                    }
                }
            }
        }
    }
}
