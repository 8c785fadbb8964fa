/*
 * Holds composable lambdas as values in one object, so each is created once when the object
 * initializes and the same instance is reused wherever it is passed as content. The first four
 * wrap StatusBanner or Titulo with fixed Spanish headings. The last lays out the home banner: logo
 * on the left, and a text column on the right with a status row, a title and a description.
 */
package com.brirovan.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brirovan.app.ui.components.PulsingStatusDot
import com.brirovan.app.ui.components.BrirovanLogo
import com.brirovan.app.ui.components.FuenteTecnica
import com.brirovan.app.ui.theme.BrirovanGreen
import com.brirovan.app.ui.theme.BrirovanSurface
import com.brirovan.app.ui.theme.BrirovanSurfaceLight
import com.brirovan.app.ui.theme.BrirovanTextPrimary
import com.brirovan.app.ui.theme.BrirovanTextSecondary

internal object ComposableSingletonsHomeScreen {

    /**
     * Takes no parameters, so callers can pass it directly to any slot that expects a plain
     * composable.
     */
    internal val bannerEstado: @Composable () -> Unit = {
        StatusBanner()
    }

    internal val tituloResumen: @Composable () -> Unit = {
        Titulo("Resumen")
    }

    internal val tituloEstaSemana: @Composable () -> Unit = {
        Titulo("Esta semana")
    }

    internal val tituloAccionesRapidas: @Composable () -> Unit = {
        Titulo("Acciones r\u00e1pidas")
    }

    // Banner content drawn inside BordeNeon: logo, status line and intro text.
    internal val contenidoBanner: @Composable BoxScope.() -> Unit = {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Brush.horizontalGradient(listOf(BrirovanSurfaceLight, BrirovanSurface)))
                .padding(18.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The 56.dp logo plus the 14.dp spacer puts the text column 70.dp after the row's
            // 18.dp padding, which is 88.dp from the left edge.
            BrirovanLogo(56.dp)
            Spacer(Modifier.width(14.dp))
            Column {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The dot and the label share BrirovanGreen so they read as one status indicator.
                    PulsingStatusDot(BrirovanGreen, 7.dp)
                    Spacer(Modifier.width(6.dp))
                    Text(
                        "PROTECCI\u00d3N ACTIVA",
                        color = BrirovanGreen,
                        fontSize = 10.sp,
                        fontFamily = FuenteTecnica,
                        letterSpacing = 1.sp
                    )
                }
                Spacer(Modifier.height(4.dp))
                // The embedded line break always splits the title into two lines, and a 22.sp line
                // height on 18.sp text adds 4.sp of spacing per line.
                Text(
                    "BRIROVAN est\u00e1\ncuidando de ti",
                    color = BrirovanTextPrimary,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 22.sp
                )
                Spacer(Modifier.height(4.dp))
                // There is no maxLines here, so this text wraps as needed within the width left
                // beside the logo.
                Text(
                    "Analizamos tus mensajes para mantenerte seguro de smishing y fraudes.",
                    color = BrirovanTextSecondary,
                    fontSize = 12.sp
                )
            }
        }
    }
}
