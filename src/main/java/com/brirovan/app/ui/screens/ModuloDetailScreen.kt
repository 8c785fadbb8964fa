/*
 * Looks up a learning module by id in the static modulosAprender list. It shows the module's
 * number, name and description, then each case as a card, then a completion toggle. Completion
 * lives in BrirovanRepository: the set of finished ids is read during composition, and the buttons
 * write through setModuloCompletado, so the screen holds no state of its own. The page scrolls as
 * one plain column, so every case is composed at once.
 */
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
import com.brirovan.app.ui.components.FuenteTecnica
import com.brirovan.app.ui.data.Caso
import com.brirovan.app.ui.data.modulosAprender
import com.brirovan.app.ui.theme.BrirovanBackground
import com.brirovan.app.ui.theme.BrirovanBlueEnd
import com.brirovan.app.ui.theme.BrirovanBlueStart
import com.brirovan.app.ui.theme.BrirovanGreen
import com.brirovan.app.ui.theme.BrirovanOrange
import com.brirovan.app.ui.theme.BrirovanSurface
import com.brirovan.app.ui.theme.BrirovanTextPrimary
import com.brirovan.app.ui.theme.BrirovanTextSecondary

/** Un módulo de Aprender: sus casos y el control para marcarlo como completado. */
@Composable
fun ModuloDetailScreen(id: Int, onBack: () -> Unit) {
    // find returns null for an id that matches no module, and that leads to the not-found message
    // below.
    val modulo = modulosAprender.find { it.id == id }
    // Membership of this id in the repository's completed set decides which of the two buttons is
    // shown.
    val completado = id in BrirovanRepository.modulosCompletados.value

    Column(
        Modifier
            .fillMaxSize()
            .background(BrirovanBackground)
            .verticalScroll(rememberScrollState())
            .padding(20.dp)
    ) {
        // The back control is labelled Aprender; where it leads is decided by onBack.
        EncabezadoAtras("Aprender", onBack)
        Spacer(Modifier.height(16.dp))
        if (modulo == null) {
            Text("Este módulo no existe.", color = BrirovanTextSecondary, fontSize = 14.sp)
        } else {
            Text(
                "MÓDULO ${modulo.id}", color = BrirovanBlueEnd, fontSize = 11.sp,
                fontFamily = FuenteTecnica, letterSpacing = 1.sp
            )
            Spacer(Modifier.height(4.dp))
            Text(modulo.nombre, color = BrirovanTextPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            Text(modulo.descripcion, color = BrirovanTextSecondary, fontSize = 13.sp)
            Spacer(Modifier.height(16.dp))
            // Cases are numbered from 1 for display, so the first entry of modulo.casos shows as
            // CASO 1.
            modulo.casos.forEachIndexed { i, caso ->
                CasoCard(i + 1, caso)
                Spacer(Modifier.height(12.dp))
            }
            Spacer(Modifier.height(8.dp))
            // A completed module gets a confirmation and an outlined button that clears the flag;
            // any other module gets a filled button that sets it. Both buttons pass the screen's
            // id, which equals modulo.id because find matched on it.
            if (completado) {
                Text("Módulo completado", color = BrirovanGreen, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(8.dp))
                BrirovanOutlineButton("Marcar como no completado") { BrirovanRepository.setModuloCompletado(id, false) }
            } else {
                BrirovanPrimaryButton("Marcar como completado") { BrirovanRepository.setModuloCompletado(id, true) }
            }
        }
        // This spacer sits outside the if, so the not-found case also ends with bottom padding.
        Spacer(Modifier.height(20.dp))
    }
}

/**
 * Renders one case: the sample message on a darker rounded surface, each warning sign on its own
 * line with a dash prefix, and the advice. AprenderTest looks these texts up verbatim, including
 * the dash prefix.
 */
@Composable
private fun CasoCard(numero: Int, caso: Caso) {
    TarjetaNeon(color = BrirovanBlueStart) {
        Column {
            Text("CASO $numero", color = BrirovanBlueEnd, fontSize = 10.sp, fontFamily = FuenteTecnica, letterSpacing = 1.5.sp)
            Spacer(Modifier.height(4.dp))
            Text(caso.titulo, color = BrirovanTextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            Text(
                caso.mensajeEjemplo, color = BrirovanTextPrimary, fontSize = 13.sp,
                modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp)).background(BrirovanSurface).padding(10.dp)
            )
            Spacer(Modifier.height(10.dp))
            Text("SEÑALES DE ALERTA", color = BrirovanOrange, fontSize = 10.sp, fontFamily = FuenteTecnica, letterSpacing = 1.5.sp)
            caso.senales.forEach { Text("- $it", color = BrirovanTextSecondary, fontSize = 12.sp) }
            Spacer(Modifier.height(10.dp))
            Text("QUÉ HACER", color = BrirovanGreen, fontSize = 10.sp, fontFamily = FuenteTecnica, letterSpacing = 1.5.sp)
            Text(caso.queHacer, color = BrirovanTextPrimary, fontSize = 13.sp)
        }
    }
}
