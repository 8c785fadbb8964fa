/*
 * Builds a privacy screen whose figures come from the running app instead of fixed text. Several
 * facts are computed when the screen is first composed. The permission check, the model asset size
 * and the classifier's word count are each wrapped in remember, so they are computed once per
 * composition. The average analysis time and the analyzed-message count are read from the view
 * model on every recomposition. Each fact is passed to Dato, which draws it as a rounded card with
 * a tinted icon, a bold title and a detail line.
 */
package com.brirovan.app.ui.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brirovan.app.ui.ai.MessageClassifier
import com.brirovan.app.ui.state.BrirovanViewModel
import com.brirovan.app.ui.theme.BrirovanBackground
import com.brirovan.app.ui.theme.BrirovanBlueEnd
import com.brirovan.app.ui.theme.BrirovanGreen
import com.brirovan.app.ui.theme.BrirovanOrange
import com.brirovan.app.ui.theme.BrirovanSurface
import com.brirovan.app.ui.theme.BrirovanTextPrimary
import com.brirovan.app.ui.theme.BrirovanTextSecondary

/**
 * Privacidad real: estos datos no están a mano, se LEEN en vivo de la app.
 */
@Composable
fun PrivacidadScreen(viewModel: BrirovanViewModel, onBack: () -> Unit) {
    // The same Context feeds the package-manager check, the asset read and the classifier, so all
    // three describe this installed package.
    val context = LocalContext.current

    // 1) ¿La app pide permiso de internet? (lo lee del manifest del propio APK)
    val pideInternet = remember { solicitaInternet(context) }

    // 2) Cuántos KB pesa el modelo que CORRE localmente (archivo real)
    val tamanoKb = remember { tamanoModeloKb(context) }

    // 3) Cuántas palabras conoce la IA (del modelo real)
    val palabras = remember { MessageClassifier(context).totalPalabras }

    // 4) Tiempo promedio de análisis (los del historial real)
    val historial = viewModel.historial.value
    // Entries with a time of zero or less are dropped so they don't pull the average down. For
    // example, times of 120, 0 and 80 keep 120 and 80.
    val tiempos = historial.map { it.tiempoMs }.filter { it > 0 }
    // With no positive times the label stays text instead of dividing by an empty list. Otherwise
    // average gives a Double and toInt truncates it, so 100 and 101 show as "100 ms".
    val promedio = if (tiempos.isEmpty()) "sin datos aún"
    else "${tiempos.average().toInt()} ms"

    // verticalScroll comes before padding, so the 20 dp inset scrolls with the content rather than
    // staying fixed around it.
    Column(
        Modifier
            .fillMaxSize()
            .background(BrirovanBackground)
            .verticalScroll(rememberScrollState())
            .padding(20.dp)
    ) {
        EncabezadoAtras("Inicio", onBack)
        Spacer(Modifier.height(16.dp))
        Text("Privacidad e IA local", color = BrirovanTextPrimary,
            fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(4.dp))
        Text(
            "Tus mensajes se analizan dentro de este teléfono. Estos datos se leen en vivo de la app.",
            color = BrirovanTextSecondary, fontSize = 12.sp
        )
        Spacer(Modifier.height(16.dp))

        // ── Datos reales, leídos en vivo ──
        Dato(
            icono = Icons.Filled.WifiOff,
            titulo = if (pideInternet) "La app tiene permiso de internet"
            else "La app NO tiene permiso de internet",
            detalle = if (pideInternet)
                "Revisa el Merged Manifest: algo agregó INTERNET."
            else "Android no le permite enviar datos por la red.",
            color = if (pideInternet) BrirovanOrange else BrirovanGreen
        )
        Spacer(Modifier.height(10.dp))
        // The size shown is the truncated kilobyte count from tamanoModeloKb, so a model just
        // under 1024 bytes shows as 0 KB.
        Dato(
            icono = Icons.Filled.Memory,
            titulo = "Modelo de IA: $tamanoKb KB",
            detalle = "$palabras palabras conocidas",
            color = BrirovanBlueEnd
        )
        Spacer(Modifier.height(10.dp))
        Dato(
            icono = Icons.Filled.Speed,
            titulo = "Tiempo de análisis: $promedio",
            detalle = "Promedio de tus mensajes analizados",
            color = BrirovanBlueEnd
        )
        Spacer(Modifier.height(10.dp))
        // analizados is read directly from the view model while composing, so this title shows
        // whatever value it holds at each recomposition.
        Dato(
            icono = Icons.Filled.Description,
            titulo = "${viewModel.analizados} mensajes analizados aquí",
            detalle = "Guardados solo en la memoria privada de la app",
            color = BrirovanBlueEnd
        )
        Spacer(Modifier.height(20.dp))
    }
}

/**
 * Draws one fact as a full-width card. The icon gets no content description, so screen readers
 * only announce the two text lines. The caller's color tints only the icon.
 */
@Composable
private fun Dato(icono: ImageVector, titulo: String, detalle: String, color: Color) {
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(BrirovanSurface)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icono, null, tint = color)
        Spacer(Modifier.width(12.dp))
        Column {
            Text(titulo, color = BrirovanTextPrimary, fontSize = 14.sp,
                fontWeight = FontWeight.Bold)
            Text(detalle, color = BrirovanTextSecondary, fontSize = 12.sp)
        }
    }
}

/** Lee el manifest del propio APK para ver si pide INTERNET. */
private fun solicitaInternet(context: Context): Boolean {
    val pm = context.packageManager
    // From API 33 on, getPackageInfo takes a PackageInfoFlags object built from the same
    // GET_PERMISSIONS bit. Older versions need the int overload, which is deprecated on newer
    // SDKs.
    val info = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        pm.getPackageInfo(
            context.packageName,
            PackageManager.PackageInfoFlags.of(PackageManager.GET_PERMISSIONS.toLong())
        )
    } else {
        @Suppress("DEPRECATION")
        pm.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
    }
    // requestedPermissions lists what the manifest asks for and can be null when it asks for
    // nothing. Comparing with == true turns that null into false.
    return info.requestedPermissions?.contains(Manifest.permission.INTERNET) == true
}

/** Tamaño real del archivo del modelo que carga la app. */
private fun tamanoModeloKb(context: Context): Int {
    // The whole asset is read into memory only to count its bytes. use closes the stream even if
    // reading fails. If the file is missing, open throws, and nothing here catches it.
    val bytes = context.assets.open("brirovan_modelo.json").use { it.readBytes().size }
    // Integer division rounds down, so 1500 bytes gives 1 KB.
    return bytes / 1024
}
