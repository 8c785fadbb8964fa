package com.brirovan.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brirovan.app.data.BrirovanRepository
import com.brirovan.app.ui.components.BrirovanOutlineButton
import com.brirovan.app.ui.components.BrirovanPrimaryButton
import com.brirovan.app.ui.components.TarjetaNeon
import com.brirovan.app.ui.components.fuenteTecnica
import com.brirovan.app.ui.data.Caso
import com.brirovan.app.ui.data.modulosAprender
import com.brirovan.app.ui.theme.brirovanBackground
import com.brirovan.app.ui.theme.brirovanBlueEnd
import com.brirovan.app.ui.theme.brirovanBlueStart
import com.brirovan.app.ui.theme.brirovanGreen
import com.brirovan.app.ui.theme.brirovanOrange
import com.brirovan.app.ui.theme.brirovanSurface
import com.brirovan.app.ui.theme.brirovanTextPrimary
import com.brirovan.app.ui.theme.brirovanTextSecondary

/** Un módulo de Aprender: sus casos y el control para marcarlo como completado. */
@Composable
fun ModuloDetailScreen(id: Int, onBack: () -> Unit) {
    val modulo = modulosAprender.find { it.id == id }
    val completado = id in BrirovanRepository.modulosCompletados.value

    Column(
        Modifier
            .fillMaxSize()
            .background(brirovanBackground)
            .verticalScroll(rememberScrollState())
            .padding(20.dp)
    ) {
        EncabezadoAtras("Aprender", onBack)
        Spacer(Modifier.height(16.dp))
        if (modulo == null) {
            Text("Este módulo no existe.", color = brirovanTextSecondary, fontSize = 14.sp)
        } else {
            Text(
                "MÓDULO ${modulo.id}", color = brirovanBlueEnd, fontSize = 11.sp,
                fontFamily = fuenteTecnica, letterSpacing = 1.sp
            )
            Spacer(Modifier.height(4.dp))
            Text(modulo.nombre, color = brirovanTextPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            Text(modulo.descripcion, color = brirovanTextSecondary, fontSize = 13.sp)
            Spacer(Modifier.height(16.dp))
            modulo.casos.forEachIndexed { i, caso ->
                CasoCard(i + 1, caso)
                Spacer(Modifier.height(12.dp))
            }
            Spacer(Modifier.height(8.dp))
            if (completado) {
                Text("Módulo completado", color = brirovanGreen, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(8.dp))
                BrirovanOutlineButton("Marcar como no completado") { BrirovanRepository.setModuloCompletado(id, false) }
            } else {
                BrirovanPrimaryButton("Marcar como completado") { BrirovanRepository.setModuloCompletado(id, true) }
            }
        }
        Spacer(Modifier.height(20.dp))
    }
}

@Composable
private fun CasoCard(numero: Int, caso: Caso) {
    TarjetaNeon(color = brirovanBlueStart) {
        Column {
            Text("CASO $numero", color = brirovanBlueEnd, fontSize = 10.sp, fontFamily = fuenteTecnica, letterSpacing = 1.5.sp)
            Spacer(Modifier.height(4.dp))
            Text(caso.titulo, color = brirovanTextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            Text(
                caso.mensajeEjemplo, color = brirovanTextPrimary, fontSize = 13.sp,
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(brirovanSurface).padding(10.dp)
            )
            Spacer(Modifier.height(10.dp))
            Text("SEÑALES DE ALERTA", color = brirovanOrange, fontSize = 10.sp, fontFamily = fuenteTecnica, letterSpacing = 1.5.sp)
            caso.senales.forEach { Text("- $it", color = brirovanTextSecondary, fontSize = 12.sp) }
            Spacer(Modifier.height(10.dp))
            Text("QUÉ HACER", color = brirovanGreen, fontSize = 10.sp, fontFamily = fuenteTecnica, letterSpacing = 1.5.sp)
            Text(caso.queHacer, color = brirovanTextPrimary, fontSize = 13.sp)
        }
    }
}
