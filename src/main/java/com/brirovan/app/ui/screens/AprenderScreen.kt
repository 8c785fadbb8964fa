/*
 * Builds the learning screen: a gradient header with a back link, followed by a lazy list that
 * starts with a progress card and then shows one card for each entry of modulosAprender. The set
 * of finished module ids is read from BrirovanRepository.modulosCompletados through .value at the
 * start of each composition. That set is used both to count finished modules and to mark each card
 * with a check. Clicks are not handled here: the back row calls onBack and each card passes its
 * module id to onModuloClick, so navigation is left to the caller.
 */
package com.brirovan.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brirovan.app.data.BrirovanRepository
import com.brirovan.app.ui.data.Modulo
import com.brirovan.app.ui.data.modulosAprender
import com.brirovan.app.ui.theme.BrirovanBackground
import com.brirovan.app.ui.theme.BrirovanBlueEnd
import com.brirovan.app.ui.theme.BrirovanBlueStart
import com.brirovan.app.ui.theme.BrirovanGreen
import com.brirovan.app.ui.theme.BrirovanSurface
import com.brirovan.app.ui.theme.BrirovanSurfaceLight
import com.brirovan.app.ui.theme.BrirovanTextPrimary
import com.brirovan.app.ui.theme.BrirovanTextSecondary

/**
 * Maps ids 1 to 5 to fixed icons; any other id, including 0, negatives or 6 and above, falls
 * through to the shield, so an unknown id never throws.
 */
fun iconoDeModulo(id: Int): ImageVector = when (id) {
    1 -> Icons.Filled.AccountBalance
    2 -> Icons.Filled.LocalShipping
    3 -> Icons.Filled.People
    4 -> Icons.Filled.Gavel
    5 -> Icons.Filled.CardGiftcard
    else -> Icons.Filled.Shield
}

@Composable
fun AprenderScreen(onBack: () -> Unit, onModuloClick: (Int) -> Unit) {
    // The same collection feeds both the progress count and every card's check mark, so within one
    // composition the two always agree.
    val completados = BrirovanRepository.modulosCompletados.value
    val total = modulosAprender.size
    // Counting runs over the module list rather than over completados, so ids with no matching
    // module and repeated ids are ignored; for example, completados {1, 2, 9} with modules 1 to 5
    // gives hechos 2 and total 5.
    val hechos = modulosAprender.count { it.id in completados }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(BrirovanBackground)
            .navigationBarsPadding()
    ) {
        // Hero
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(Brush.linearGradient(listOf(BrirovanBlueStart, BrirovanSurface)))
                .padding(horizontal = 20.dp, vertical = 20.dp)
        ) {
            Column {
                // The clickable modifier sits on the whole row, so the arrow and the "Inicio"
                // label form one tap target for onBack.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.clickable { onBack() }
                ) {
                    Icon(Icons.Filled.ArrowBack, null, tint = BrirovanTextPrimary)
                    Spacer(Modifier.width(8.dp))
                    Text("Inicio", color = BrirovanTextPrimary, fontSize = 14.sp)
                }
                Spacer(Modifier.height(16.dp))
                Text(
                    "Aprende a\nprotegerte",
                    color = BrirovanTextPrimary,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 32.sp
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    "Módulos con casos reales de smishing explicados en simple",
                    color = BrirovanTextPrimary.copy(alpha = 0.8f),
                    fontSize = 13.sp
                )
            }
        }

        // weight(1f) gives the list all height left below the header, so only the list scrolls
        // while the header stays fixed.
        LazyColumn(
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The progress card is the first list item, so it scrolls away together with the
            // module cards.
            item { ProgresoCard(hechos, total) }

            // idx runs from 0 until the list size, so each module gets exactly one card in list
            // order.
            items(modulosAprender.size) { idx ->
                val modulo = modulosAprender[idx]
                val completado = modulo.id in completados
                // The click lambda captures this module's id, so the caller receives the id rather
                // than the list index.
                ModuloCard(
                    modulo = modulo,
                    completado = completado,
                    onClick = { onModuloClick(modulo.id) }
                )
            }
        }
    }
}

/**
 * Shows the finished count as text and as a bar; hechos and total come already computed from
 * AprenderScreen.
 */
@Composable
private fun ProgresoCard(hechos: Int, total: Int) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(BrirovanSurfaceLight)
            .padding(16.dp)
    ) {
        Text("Tu progreso", color = BrirovanTextPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(4.dp))
        Text("$hechos de $total módulos completados", color = BrirovanTextSecondary, fontSize = 12.sp)
        Spacer(Modifier.height(10.dp))
        // The zero check keeps an empty module list from dividing by zero, which would give NaN;
        // otherwise 2 of 5 yields 0.4 of the bar.
        LinearProgressIndicator(
            progress = { if (total == 0) 0f else hechos.toFloat() / total },
            modifier = Modifier
                .fillMaxWidth()
                .height(6.dp)
                .clip(RoundedCornerShape(3.dp)),
            color = BrirovanGreen,
            trackColor = BrirovanSurface
        )
    }
}

/**
 * Lays out one module as an icon tile, a text column and, when finished, a trailing check; the
 * whole padded row forwards taps to onClick.
 */
@Composable
fun ModuloCard(modulo: Modulo, completado: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(BrirovanSurface)
            .clickable { onClick() }
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(48.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(BrirovanBlueStart.copy(alpha = 0.2f)),
            contentAlignment = Alignment.Center
        ) {
            // The icon is derived from the module id through iconoDeModulo, not stored on Modulo.
            Icon(iconoDeModulo(modulo.id), null, tint = BrirovanBlueEnd)
        }
        Spacer(Modifier.width(14.dp))
        // weight(1f) lets the text take the space between the icon tile and the check, so long
        // names and descriptions wrap instead of pushing the check off the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                "MÓDULO ${modulo.id}",
                color = BrirovanBlueEnd,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.sp
            )
            Spacer(Modifier.height(4.dp))
            Text(modulo.nombre, color = BrirovanTextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            Text(modulo.descripcion, color = BrirovanTextSecondary, fontSize = 12.sp, lineHeight = 16.sp)
            Spacer(Modifier.height(6.dp))
            // The summary line joins the case count and duration, for example a module with 3
            // casos and 5 minutos shows "3 casos · 5 min".
            Text(
                "${modulo.casos.size} casos · ${modulo.minutos} min",
                color = BrirovanTextSecondary,
                fontSize = 11.sp
            )
        }
        // The spacer sits inside the branch, so unfinished modules get no trailing gap where the
        // check would be.
        if (completado) {
            Spacer(Modifier.width(8.dp))
            Icon(Icons.Filled.CheckCircle, null, tint = BrirovanGreen)
        }
    }
}
