/*
 * Builds the protection settings screen. It has a main switch tied to the view model's protection
 * flag, two permission rows for SMS and notifications, and a list of blocked or restricted
 * senders. Permission state is never flipped by a tap. It is re-read from the system when the
 * screen first composes, after each permission request returns and on every ON_RESUME, so changes
 * made in system Settings show up when the user comes back. The screen needs a ComponentActivity
 * as its context, because it uses that activity's lifecycle and its permission rationale checks.
 */
package com.brirovan.app.ui.screens

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Sms
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.brirovan.app.ui.components.BrirovanLogo
import com.brirovan.app.ui.state.RestrictedNumber
import com.brirovan.app.ui.state.BrirovanViewModel
import com.brirovan.app.ui.theme.BrirovanBackground
import com.brirovan.app.ui.theme.BrirovanBlueEnd
import com.brirovan.app.ui.theme.BrirovanGreen
import com.brirovan.app.ui.theme.BrirovanOrange
import com.brirovan.app.ui.theme.BrirovanRed
import com.brirovan.app.ui.theme.BrirovanSurface
import com.brirovan.app.ui.theme.BrirovanTextPrimary
import com.brirovan.app.ui.theme.BrirovanTextSecondary

/**
 * Both SMS permissions are requested together in one launch and are treated as a single unit by
 * the SMS row.
 */
private val PERMISOS_SMS = arrayOf(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS)

/**
 * True only when every entry in PERMISOS_SMS is granted. If the user grants RECEIVE_SMS but not
 * READ_SMS, the row still shows "Sin permiso".
 */
private fun tieneSms(context: Context): Boolean =
    PERMISOS_SMS.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

/**
 * Below API 33 (TIRAMISU), notifications are treated as granted, and the short-circuit skips
 * checking a permission that is not a runtime one there.
 */
private fun tieneNotificaciones(context: Context): Boolean =
    Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
        PackageManager.PERMISSION_GRANTED

/** Abre la pantalla de Ajustes de la app. */
private fun abrirAjustesDeLaApp(context: Context) {
    context.startActivity(
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            // Builds a "package:<own package name>" URI so the system opens this app's details
            // page rather than the general settings list.
            data = Uri.fromParts("package", context.packageName, null)
        }
    )
}

/**
 * Hosts the whole screen. It keeps two local permission flags and two request launchers, and
 * delegates the protection flag and the number list to the view model.
 */
@Composable
fun ProteccionScreen(viewModel: BrirovanViewModel) {
    val context = LocalContext.current
    // A hard cast: composing this screen under a context that is not a ComponentActivity throws
    // ClassCastException.
    val activity = context as ComponentActivity

    // El estado de los permisos se vigila en vivo: al volver de Ajustes se refresca.
    var smsConcedido by remember { mutableStateOf(tieneSms(context)) }
    // The remember blocks compute these values only once while the screen stays composed; later
    // updates come only from the lifecycle observer and the launcher callbacks.
    var notifConcedido by remember { mutableStateOf(tieneNotificaciones(context)) }
    // Keyed on the activity, so the observer is registered once per activity. onDispose removes
    // it, so it stops writing these flags after the screen leaves composition.
    DisposableEffect(activity) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // ON_RESUME also fires on return from the Settings page opened below, which is how
                // a permission revoked there is reflected here.
                smsConcedido = tieneSms(context)
                notifConcedido = tieneNotificaciones(context)
            }
        }
        activity.lifecycle.addObserver(observer)
        onDispose { activity.lifecycle.removeObserver(observer) }
    }

    // The result map from the contract is ignored, and the flag is recomputed with tieneSms so
    // that both permissions must be granted.
    val smsLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) {
        smsConcedido = tieneSms(context)
        // Si el usuario negó y el sistema no volverá a mostrar el diálogo, se
        // va directo a Ajustes.
        val sinDialogo = PERMISOS_SMS.none {
            activity.shouldShowRequestPermissionRationale(it)
        }
        if (!smsConcedido && sinDialogo) abrirAjustesDeLaApp(context)
    }
    val notifLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) {
        notifConcedido = tieneNotificaciones(context)
        // The same rule as the SMS launcher, applied to the single notifications permission.
        val sinDialogo = !activity.shouldShowRequestPermissionRationale(
            Manifest.permission.POST_NOTIFICATIONS
        )
        if (!notifConcedido && sinDialogo) abrirAjustesDeLaApp(context)
    }

    // Reading the view model state through a delegate makes this screen recompose whenever the
    // protection flag changes.
    val activa by viewModel.proteccionActiva

    // La columna entera hace scroll.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(BrirovanBackground)
            .verticalScroll(rememberScrollState())
            .padding(20.dp)
    ) {
        Text("Protección", color = BrirovanTextPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(4.dp))
        Text("Administra cómo BRIROVAN te protege", color = BrirovanTextSecondary, fontSize = 13.sp)
        Spacer(Modifier.height(20.dp))

        // Tarjeta de estado (interruptor funcional).
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(18.dp))
                .background(BrirovanSurface)
                .padding(18.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            BrirovanLogo(size = 60.dp)
            Spacer(Modifier.width(14.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    if (activa) "Protección activa" else "Protección desactivada",
                    color = BrirovanTextPrimary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    "Analiza tus mensajes en tiempo real",
                    color = BrirovanTextSecondary,
                    fontSize = 12.sp
                )
            }
            // The new checked value goes straight to the view model. The switch only shows it back
            // once proteccionActiva updates.
            Switch(
                checked = activa,
                onCheckedChange = viewModel::setProteccionActiva,
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Color.White,
                    checkedTrackColor = BrirovanGreen
                )
            )
        }

        Spacer(Modifier.height(24.dp))
        Text("Permisos", color = BrirovanTextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(4.dp))
        Text(
            "Si ya está concedido, al tocarlo se abren los Ajustes para quitarlo.",
            color = BrirovanTextSecondary,
            fontSize = 12.sp
        )
        Spacer(Modifier.height(10.dp))

        // The switch shows smsConcedido, not the tap. When access is granted, a tap opens
        // Settings; otherwise it launches the request, and the callback above refreshes the flag.
        PermissionSwitchRow(
            icon = Icons.Filled.Sms,
            title = "Acceso a SMS",
            granted = smsConcedido,
            onToggle = {
                // Con el permiso concedido el interruptor abre Ajustes para quitarlo.
                if (smsConcedido) abrirAjustesDeLaApp(context)
                else smsLauncher.launch(PERMISOS_SMS)
            }
        )
        Spacer(Modifier.height(8.dp))
        PermissionSwitchRow(
            icon = Icons.Filled.Notifications,
            title = "Notificaciones",
            granted = notifConcedido,
            onToggle = {
                if (!notifConcedido && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    notifLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                } else {
                    abrirAjustesDeLaApp(context)
                }
            }
        )

        Spacer(Modifier.height(24.dp))
        Text(
            "Números bloqueados o restringidos",
            color = BrirovanTextPrimary,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(4.dp))
        Text(
            "Remitentes peligrosos o que bloqueaste desde una alerta",
            color = BrirovanTextSecondary,
            fontSize = 12.sp
        )
        Spacer(Modifier.height(10.dp))

        // The list is read as observed state, so adding or removing a number recomposes this
        // section.
        val restringidos by viewModel.restrictedNumbers
        if (restringidos.isEmpty()) {
            Text(
                "Aún no hay números bloqueados ni restringidos.",
                color = BrirovanTextSecondary,
                fontSize = 12.sp
            )
        } else {
            // Each card captures its own phoneNumber, so removing one entry calls quitarNumero
            // with that number only. The order is whatever the view model's list holds.
            restringidos.forEach { numero ->
                RestrictedNumberCard(
                    numero = numero,
                    onQuitar = { viewModel.quitarNumero(numero.phoneNumber) }
                )
                Spacer(Modifier.height(8.dp))
            }
            Spacer(Modifier.height(20.dp))
        }
    }
}

/**
 * A stateless row: `granted` controls both the label and the switch, and every tap is passed on as
 * onToggle, leaving the caller to decide what happens.
 */
@Composable
private fun PermissionSwitchRow(
    icon: ImageVector,
    title: String,
    granted: Boolean,
    onToggle: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(BrirovanSurface)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, contentDescription = null, tint = BrirovanBlueEnd)
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = BrirovanTextPrimary, fontSize = 14.sp)
            Text(
                if (granted) "Concedido" else "Sin permiso",
                color = if (granted) BrirovanGreen else BrirovanOrange,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
        }
        Switch(
            checked = granted,
            onCheckedChange = { onToggle() },
            colors = SwitchDefaults.colors(
                checkedThumbColor = Color.White,
                checkedTrackColor = BrirovanGreen
            )
        )
    }
}

/**
 * Shows one sender. `bloqueado` picks red or orange, and that colour is shared by the icon, its
 * backdrop and the status pill.
 */
@Composable
private fun RestrictedNumberCard(numero: RestrictedNumber, onQuitar: () -> Unit) {
    val color = if (numero.bloqueado) BrirovanRed else BrirovanOrange
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(BrirovanSurface)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(38.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(color.copy(alpha = 0.15f)),
            contentAlignment = Alignment.Center
        ) {
            Icon(Icons.Filled.Block, contentDescription = null, tint = color)
        }
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                numero.phoneNumber,
                color = BrirovanTextPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                when (numero.incidentCount) {
                    0 -> "Bloqueado por ti"
                    1 -> "1 mensaje malicioso"
                    else -> "${numero.incidentCount} mensajes maliciosos"
                },
                color = BrirovanTextSecondary,
                fontSize = 12.sp
            )
        }
        Column(horizontalAlignment = Alignment.End) {
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(20.dp))
                    .background(color.copy(alpha = 0.15f))
                    .padding(horizontal = 10.dp, vertical = 4.dp)
            ) {
                Text(
                    if (numero.bloqueado) "Bloqueado" else "Restringido",
                    color = color,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            // Only the label depends on `bloqueado`. Both "Desbloquear" and "Quitar" call the same
            // onQuitar callback.
            TextButton(onClick = onQuitar) {
                Text(
                    if (numero.bloqueado) "Desbloquear" else "Quitar",
                    color = BrirovanTextSecondary,
                    fontSize = 11.sp
                )
            }
        }
    }
}
