/*
 * Renders the second onboarding step, which asks for permission to post notifications. A
 * scrollable column of explanatory content sits above two fixed buttons. The activate button asks
 * the system for POST_NOTIFICATIONS on Android 13 and later and reports success through
 * onActivate. On older versions it calls onActivate straight away. The skip button hands control
 * to onSkip without touching the permission.
 */
package com.brirovan.app.ui.screens

import android.Manifest
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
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
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brirovan.app.ui.components.NotificationPreview
import com.brirovan.app.ui.components.PermissionCard
import com.brirovan.app.ui.components.StepBadge
import com.brirovan.app.ui.components.BrirovanCtaButton
import com.brirovan.app.ui.components.BrirovanLogo
import com.brirovan.app.ui.components.BrirovanOutlineButton
import com.brirovan.app.ui.theme.BrirovanBackground
import com.brirovan.app.ui.theme.BrirovanTextPrimary
import com.brirovan.app.ui.theme.BrirovanTextSecondary

// Paso 2 de 2: permiso de notificaciones
@Composable
fun PermissionNotificationsScreen(
    onActivate: () -> Unit,
    onSkip: () -> Unit
) {
    // The launcher is registered on every composition, before any click, because activity result
    // launchers must be set up ahead of launch. Its callback calls onActivate only when the
    // permission is granted. On denial nothing happens, so the user stays here and can tap again
    // or skip.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) onActivate()
    }

    // navigationBarsPadding keeps the bottom buttons clear of the system navigation bar before the
    // fixed 24/16 dp margins are applied.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(BrirovanBackground)
            .navigationBarsPadding()
            .padding(horizontal = 24.dp, vertical = 16.dp)
    ) {
        // weight(1f) gives this inner column all height left over after the spacer and two
        // buttons, which keeps the buttons pinned to the bottom. verticalScroll lets the content
        // scroll when it is taller than that space, as on small screens.
        Column(modifier = Modifier.weight(1f).verticalScroll(rememberScrollState())) {
            Spacer(Modifier.height(8.dp))
            BrirovanLogo(size = 40.dp)
            Spacer(Modifier.height(12.dp))
            StepBadge("PASO 2 DE 2")
            Spacer(Modifier.height(16.dp))
            Text(
                text = "Alertas en tiempo real",
                color = BrirovanTextPrimary,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 30.sp
            )
            Spacer(Modifier.height(12.dp))
            Text(
                text = "Permítenos enviarte notificaciones cuando detectemos un posible riesgo en tus mensajes.",
                color = BrirovanTextSecondary,
                fontSize = 14.sp
            )
            Spacer(Modifier.height(20.dp))
            PermissionCard(
                icon = Icons.Filled.Notifications,
                title = "Notificaciones y alertas",
                description = "Te avisaremos al instante si un mensaje parece sospechoso, para que puedas actuar antes de responder."
            )
            Spacer(Modifier.height(16.dp))
            Text(
                text = "EJEMPLO DE ALERTA",
                color = BrirovanTextSecondary,
                fontSize = 10.sp,
                letterSpacing = 1.sp
            )
            Spacer(Modifier.height(8.dp))
            NotificationPreview()
            Spacer(Modifier.height(14.dp))
            Text(
                text = "Puedes activarlas después desde Configuración → Alertas.",
                modifier = Modifier.fillMaxWidth(),
                color = BrirovanTextSecondary,
                fontSize = 12.sp,
                textAlign = TextAlign.Center
            )
        }
        Spacer(Modifier.height(12.dp))
        BrirovanCtaButton(
            text = "Activar notificaciones",
            onClick = {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // On API 33 (TIRAMISU) and above, notifications need this runtime grant, so
                    // the result arrives asynchronously in the launcher callback.
                    launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
                } else {
                    // Below API 33 there is no runtime notification permission to request, so
                    // activation is reported immediately.
                    onActivate()
                }
            }
        )
        Spacer(Modifier.height(10.dp))
        // Skipping leaves the permission state unchanged and delegates navigation entirely to the
        // caller.
        BrirovanOutlineButton(text = "Ahora no", onClick = onSkip)
    }
}
