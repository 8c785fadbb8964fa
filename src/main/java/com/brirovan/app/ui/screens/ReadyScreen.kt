/*
 * Shows a full-screen confirmation view with the logo, a bold heading and a secondary line in a
 * centered column, then a primary button that invokes onContinue, leaving what happens next to the
 * caller.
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brirovan.app.ui.components.BrirovanLogo
import com.brirovan.app.ui.components.BrirovanPrimaryButton
import com.brirovan.app.ui.theme.BrirovanBackground
import com.brirovan.app.ui.theme.BrirovanTextPrimary
import com.brirovan.app.ui.theme.BrirovanTextSecondary

@Composable
fun ReadyScreen(onContinue: () -> Unit) {

    // The Box fills the screen, paints the background and centers the column both ways;
    // Arrangement.Top only orders children within the column's own wrapped height.
    Box(Modifier.fillMaxSize().background(BrirovanBackground), Alignment.Center) {

        Column(
            Modifier.padding(32.dp),
            Arrangement.Top,
            Alignment.CenterHorizontally
        ) {

            BrirovanLogo(150.dp)

            Spacer(Modifier.height(24.dp))

            Text(
                "BRIROVAN está listo",
                color = BrirovanTextPrimary,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            )

            Spacer(Modifier.height(8.dp))

            Text(
                "Tu protección comienza ahora.",
                color = BrirovanTextSecondary,
                fontSize = 14.sp
            )

            // At 40.dp, against 24.dp and 8.dp above, this is the widest gap and sets the button
            // apart from the text.
            Spacer(Modifier.height(40.dp))

            // onContinue is handed through unchanged, so this screen keeps no state of its own.
            BrirovanPrimaryButton("Continuar", onContinue)

        }
    }
}
