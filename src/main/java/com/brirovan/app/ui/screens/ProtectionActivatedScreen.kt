/*
 * The closing screen of the welcome flow is a centred column: the logo, a green confirmation
 * title, a short explanation and one button that hands control back through onFinish. It holds no
 * state and reads nothing, so what happens next depends entirely on the caller's onFinish.
 */
package com.brirovan.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brirovan.app.ui.components.BrirovanLogo
import com.brirovan.app.ui.components.BrirovanPrimaryButton
import com.brirovan.app.ui.theme.BrirovanBackground
import com.brirovan.app.ui.theme.BrirovanGreen
import com.brirovan.app.ui.theme.BrirovanTextSecondary

/** Último paso de la bienvenida: confirma que la protección quedó encendida. */
@Composable
fun ProtectionActivatedScreen(onFinish: () -> Unit) {
    // The Box centres the column on both axes. Arrangement.Top inside keeps the logo, texts and
    // button packed together from the top of that centred block.
    Box(Modifier.fillMaxSize().background(BrirovanBackground), Alignment.Center) {
        Column(
            Modifier.padding(32.dp),
            Arrangement.Top,
            Alignment.CenterHorizontally
        ) {
            BrirovanLogo(150.dp)
            Spacer(Modifier.height(24.dp))
            Text(
                "Protección activada",
                color = BrirovanGreen,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(8.dp))
            Text(
                "BRIROVAN revisará tus mensajes y te avisará si detecta un riesgo.",
                color = BrirovanTextSecondary,
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )
            // The 40 dp gap sets the button apart from the explanation text.
            Spacer(Modifier.height(40.dp))
            // BrirovanPrimaryButton fills the available width, so the button spans the column
            // inside its 32 dp padding.
            BrirovanPrimaryButton("Ir al inicio", onFinish)
        }
    }
}
