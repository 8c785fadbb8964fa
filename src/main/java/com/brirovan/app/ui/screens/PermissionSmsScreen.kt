/*
 * Shows the first onboarding step, which asks for permission to receive and read SMS. A scrolling
 * explanation sits above two buttons that stay fixed at the bottom. The grant button opens the
 * system permission request, and its callback calls onGrant whether or not anything was granted.
 * The skip button calls onSkip without asking for anything. The caller decides where each callback
 * leads.
 */
package com.brirovan.app.ui.screens

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Sms
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brirovan.app.ui.components.PermissionCard
import com.brirovan.app.ui.components.StepBadge
import com.brirovan.app.ui.components.BrirovanCtaButton
import com.brirovan.app.ui.components.BrirovanLogo
import com.brirovan.app.ui.components.BrirovanOutlineButton
import com.brirovan.app.ui.theme.BrirovanBackground
import com.brirovan.app.ui.theme.BrirovanTextPrimary
import com.brirovan.app.ui.theme.BrirovanTextSecondary

/**
 * The launcher is registered during composition, so launch is only called later, from the button's
 * click handler.
 */
@Composable
fun PermissionSmsScreen(onGrant: () -> Unit, onSkip: () -> Unit) {
    // Continues with onGrant once the permission dialog closes, whatever the result
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { onGrant() }

    // navigationBarsPadding keeps the buttons above the system navigation bar, and the 24/16 dp
    // padding is applied inside that inset.
    Column(
        Modifier.fillMaxSize().background(BrirovanBackground)
            .navigationBarsPadding()
            .padding(horizontal = 24.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // weight(1f) gives this scrolling column only the height left over after the spacer and
        // the two buttons. On short screens the text scrolls while the buttons stay visible.
        // Without the weight, the content could push the buttons off screen.
        Column(
            Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(Modifier.height(8.dp))
            BrirovanLogo(48.dp)
            Spacer(Modifier.height(12.dp))
            StepBadge("PASO 1 DE 2")
            Spacer(Modifier.height(16.dp))
            Text(
                "Permisos necesarios", color = BrirovanTextPrimary,
                fontSize = 26.sp, fontWeight = FontWeight.Bold, lineHeight = 30.sp
            )
            Spacer(Modifier.height(12.dp))
            Text(
                "Para analizar tus mensajes y ayudarte a detectar posibles riesgos, BRIROVAN necesita tu autorización.",
                color = BrirovanTextSecondary, fontSize = 14.sp
            )
            Spacer(Modifier.height(24.dp))
            PermissionCard(
                icon = Icons.Filled.Sms,
                title = "Acceso a mensajes SMS",
                description = "Permite analizar automáticamente los mensajes que recibes para detectar smishing y fraudes."
            )

            Spacer(Modifier.height(14.dp))

            // fillMaxWidth is needed for TextAlign.Center to take effect, because the parent
            // column aligns its children to the start.
            Text(
                "Puedes cambiar esta decisión después desde Configuración.",
                color = BrirovanTextSecondary, fontSize = 12.sp,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center
            )
        }
        Spacer(Modifier.height(12.dp))
        BrirovanCtaButton("Otorgar permiso", {
            // Both SMS permissions go into one request, and the result map is ignored. Denying
            // either permission still leads to onGrant.
            launcher.launch(
                arrayOf(
                    Manifest.permission.RECEIVE_SMS,
                    Manifest.permission.READ_SMS
                )
            )
        })
        Spacer(Modifier.height(10.dp))
        // Skipping never starts a permission request, so nothing is asked and no result is waited
        // on.
        BrirovanOutlineButton("Ahora no", onSkip)
    }
}
