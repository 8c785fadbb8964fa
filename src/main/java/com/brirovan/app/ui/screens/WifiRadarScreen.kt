/*
 * Shows nearby Wi-Fi networks as a list and as dots on an animated radar, but only after location
 * permission is granted. WifiRadarScreen keeps three pieces of state: the permission flag, the
 * latest network list and the tapped network. The child composables read that state and report
 * taps back through callbacks. Networks arrive two ways: escanear starts a scan and hands back the
 * results already known, and a broadcast receiver replaces the list whenever the system announces
 * fresh scan results. posicion turns a network into a point, so drawing and tap hit-testing in
 * Radar use the same geometry, while colorDe and textoDe give each risk level its colour and label
 * everywhere it appears.
 */
package com.brirovan.app.ui.screens

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.brirovan.app.ui.components.BrirovanCtaButton
import com.brirovan.app.ui.components.BrirovanOutlineButton
import com.brirovan.app.ui.theme.BrirovanBackground
import com.brirovan.app.ui.theme.BrirovanBlueEnd
import com.brirovan.app.ui.theme.BrirovanBorder
import com.brirovan.app.ui.theme.BrirovanGreen
import com.brirovan.app.ui.theme.BrirovanOrange
import com.brirovan.app.ui.theme.BrirovanRed
import com.brirovan.app.ui.theme.BrirovanSurface
import com.brirovan.app.ui.theme.BrirovanTextPrimary
import com.brirovan.app.ui.theme.BrirovanTextSecondary
import com.brirovan.app.wifi.NivelWifi
import com.brirovan.app.wifi.RedWifi
import com.brirovan.app.wifi.WifiAnalizador
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

// =====================================================================
// Radar Wi-Fi: pide el permiso de ubicación (Android lo exige para ver
// las redes Wi-Fi cercanas). El radar ORDENA por fuerza de la señal:
// hacia el centro = más fuerte. La dirección en el círculo es visual,
// no de dónde está cada red.
// =====================================================================
@Composable
fun WifiRadarScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // Read once when first composed; after that it changes only in the permission launcher
    // callback, which re-checks through WifiAnalizador instead of reading the result map.
    var permiso by remember { mutableStateOf(WifiAnalizador.tienePermiso(context)) }
    var redes by remember { mutableStateOf<List<RedWifi>>(emptyList()) }
    // Holds the network object from the moment of the tap; the radar and cards compare by bssid,
    // so the highlight survives rescans that produce new objects for the same network.
    var seleccionada by remember { mutableStateOf<RedWifi?>(null) }

    // Asks for fine and coarse location together; whatever the user answers, permiso is
    // recomputed, so a denial leaves the permission card on screen.
    val pedirPermiso = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permiso = WifiAnalizador.tienePermiso(context) }

    // Escucha el resultado del escaneo y, si ya hay permiso, arranca uno.
    DisposableEffect(permiso) {
        // Any scan-results broadcast, successful or not, replaces the whole list with a fresh read
        // rather than merging into the old one.
        val receptor = object : BroadcastReceiver() {
            override fun onReceive(c: Context?, intent: Intent?) {
                redes = WifiAnalizador.leerRedes(context)
            }
        }
        // Not exported, so the receiver only gets broadcasts the platform delivers to this app. It
        // is registered even without permission, so it is ready before the first scan.
        ContextCompat.registerReceiver(
            context,
            receptor,
            IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION),
            ContextCompat.RECEIVER_NOT_EXPORTED,
        )
        // The effect is keyed on permiso, so granting permission disposes the old receiver,
        // registers a new one and starts the first scan in one step.
        if (permiso) escanear(context) { redes = it }
        // Unregistering on dispose pairs each registration with one removal, both when permiso
        // changes and when the screen leaves composition.
        onDispose { context.unregisterReceiver(receptor) }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(BrirovanBackground)
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
    ) {
        EncabezadoAtras(titulo = "Inicio", onBack = onBack)
        Spacer(Modifier.height(16.dp))
        Text("Radar Wi-Fi", color = BrirovanTextPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(4.dp))
        Text(
            "Mira las redes cercanas y cuáles podrían ser una trampa.",
            color = BrirovanTextSecondary,
            fontSize = 12.sp,
        )
        Spacer(Modifier.height(16.dp))

        // Without permission, only the explanation and the request button are shown; the radar,
        // counts and list are all skipped.
        if (!permiso) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(BrirovanSurface)
                    .padding(16.dp),
            ) {
                Text("Permiso necesario", color = BrirovanTextPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(6.dp))
                Text(
                    "Android pide el permiso de ubicación para poder ver las redes Wi-Fi cercanas. " +
                        "BRIROVAN no usa el GPS ni guarda tu ubicación.",
                    color = BrirovanTextSecondary,
                    fontSize = 13.sp,
                )
                Spacer(Modifier.height(14.dp))
                BrirovanCtaButton(
                    text = "Dar permiso",
                    onClick = {
                        pedirPermiso.launch(
                            arrayOf(
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                            ),
                        )
                    },
                )
            }
        } else {
            // La red a la que estás conectado, si hay una.
            redes.firstOrNull { it.conectada }?.let { conectada ->
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(14.dp))
                        .background(colorDe(conectada.nivel).copy(alpha = 0.10f))
                        .border(1.dp, colorDe(conectada.nivel).copy(alpha = 0.4f), RoundedCornerShape(14.dp))
                        .padding(14.dp),
                ) {
                    Text(
                        "Estás conectado a \"${conectada.ssid}\"",
                        color = BrirovanTextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold,
                    )
                    Text(textoDe(conectada.nivel), color = colorDe(conectada.nivel), fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    // The reasons for the connected network are always listed here, even when its
                    // level is SEGURA; in the cards they depend on the level or on selection.
                    conectada.motivos.forEach {
                        Text("- $it", color = BrirovanTextSecondary, fontSize = 12.sp)
                    }
                }
                Spacer(Modifier.height(16.dp))
            }

            // Taps on the radar and on a card both write to the same seleccionada, so either one
            // highlights the network in both places.
            Radar(redes, seleccionada) { seleccionada = it }

            Spacer(Modifier.height(6.dp))
            Text(
                "Más cerca del centro = señal más fuerte. La dirección en el radar es " +
                    "solo ilustrativa: el Wi-Fi no indica hacia dónde está cada red.",
                color = BrirovanTextSecondary,
                fontSize = 11.sp,
            )

            Spacer(Modifier.height(12.dp))
            // For example, five networks with two at RIESGOSA give "5 redes cerca · 2 riesgosas";
            // PRECAUCION networks do not count toward the second number.
            val riesgosas = redes.count { it.nivel == NivelWifi.RIESGOSA }
            Text(
                "${redes.size} redes cerca · $riesgosas riesgosas",
                color = BrirovanTextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(10.dp))
            // A manual rescan replaces the list at once with the known results, then again if a
            // scan-results broadcast arrives.
            BrirovanOutlineButton(
                text = "Escanear de nuevo",
                onClick = { escanear(context) { redes = it } },
            )

            Spacer(Modifier.height(14.dp))
            if (redes.isEmpty()) {
                Text(
                    "No se ven redes todavía. Revisa que el Wi-Fi y la Ubicación del " +
                        "teléfono estén encendidos. El emulador casi no tiene redes: prueba en un celular real.",
                    color = BrirovanTextSecondary, fontSize = 12.sp,
                )
            }
            // Cards follow the order of the list returned by WifiAnalizador; this screen does not
            // sort it.
            redes.forEach { red ->
                TarjetaRed(
                    red = red,
                    destacada = red.bssid == seleccionada?.bssid,
                    onClick = { seleccionada = red },
                )
                Spacer(Modifier.height(8.dp))
            }
            Spacer(Modifier.height(10.dp))
            Text(
                "Este radar detecta señales de riesgo; no puede demostrar que una red " +
                    "sea maliciosa.",
                color = BrirovanTextSecondary, fontSize = 11.sp,
            )
        }
        Spacer(Modifier.height(20.dp))
    }
}

/**
 * An exhaustive when with no else, so adding a level elsewhere stops this from compiling until it
 * gets a colour.
 */
private fun colorDe(nivel: NivelWifi): Color = when (nivel) {
    NivelWifi.SEGURA -> BrirovanGreen
    NivelWifi.PRECAUCION -> BrirovanOrange
    NivelWifi.RIESGOSA -> BrirovanRed
}

private fun textoDe(nivel: NivelWifi): String = when (nivel) {
    NivelWifi.SEGURA -> "Sin señales de riesgo"
    NivelWifi.PRECAUCION -> "Precaución"
    NivelWifi.RIESGOSA -> "Riesgosa"
}

/**
 * The callback runs synchronously before this returns, so the list can briefly show older results
 * until the broadcast delivers new ones.
 */
private fun escanear(context: Context, alCerrar: (List<RedWifi>) -> Unit) {
    // Pide el escaneo y entrega de inmediato las redes que ya se conocen;
    // cuando llegan resultados nuevos, el receptor también se entera.
    WifiAnalizador.iniciarEscaneo(context)
    alCerrar(WifiAnalizador.leerRedes(context))
}

// =====================================================================
// El radar dibujado. La posición ordena por fuerza: hacia el centro =
// más fuerte. Un barrido gira sobre el círculo.
// Tocar un punto selecciona esa red (lo detalla más abajo).
// =====================================================================
private fun posicion(r: RedWifi, centro: Offset, radioMax: Float): Offset {
    // Más cerca de 0 dBm (fuerte) = más cerca del centro. Reparto estable.
    val fuerza = ((r.dbm + 90f) / 60f).coerceIn(0f, 1f)
    // dBm is mapped linearly from −90..−30 to 0..1 and clamped. For example, −60 gives 0.5 and a
    // radius of 0.575·radioMax. Anything at −90 or weaker sits on the outer ring, and −30 or
    // stronger sits at 0.15·radioMax, so dots never cover the centre marker.
    val radio = radioMax * (1f - 0.85f * fuerza)
    // The angle depends only on the bssid hash, so a network keeps its direction across rescans
    // and recompositions; two networks whose hashes match modulo 360 share a direction.
    val angulo = Math.toRadians((abs(r.bssid.hashCode()) % 360).toDouble())
    return Offset(
        centro.x + (radio * cos(angulo)).toFloat(),
        centro.y + (radio * sin(angulo)).toFloat(),
    )
}

/**
 * Draws the rings, rotating sweep, network dots and centre marker, and turns taps into a selection
 * of the nearest dot.
 */
@Composable
private fun Radar(
    redes: List<RedWifi>,
    seleccionada: RedWifi?,
    onSelect: (RedWifi) -> Unit,
) {
    val transicion = rememberInfiniteTransition(label = "radar")
    // Linear easing with Restart gives one even full turn every 3500 ms with no pause or reversal.
    val giro by transicion.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(3500, easing = LinearEasing), RepeatMode.Restart),
        label = "giro",
    )

    Canvas(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1f)
            .clip(RoundedCornerShape(20.dp))
            .background(BrirovanSurface)
            .pointerInput(redes) {
                // Keyed on redes, so the gesture detector restarts with each new list instead of
                // hit-testing against one captured earlier.
                detectTapGestures { toque ->
                    val centro = Offset(size.width / 2f, size.height / 2f)
                    // Uses the width, while drawing uses minDimension; aspectRatio(1f) keeps the
                    // canvas square so both give the same radius.
                    val radioMax = size.width / 2f * 0.92f
                    // Picks the closest dot to the touch; an empty list gives null and nothing is
                    // selected.
                    redes.minByOrNull { (posicion(it, centro, radioMax) - toque).getDistance() }
                        ?.let { cercana ->
                            if ((posicion(cercana, centro, radioMax) - toque).getDistance() < 70f) {
                                // Only fires within 70 pixels of a dot's centre, so a tap on empty
                                // space keeps the current selection.
                                onSelect(cercana)
                            }
                        }
                }
            },
    ) {
        val centro = Offset(size.width / 2f, size.height / 2f)
        // The 0.92 factor leaves a margin so dots on the outer ring, with their 20-pixel halo,
        // stay mostly inside the clipped canvas.
        val radioMax = size.minDimension / 2f * 0.92f

        // Anillos (cerca → lejos) y cruz de referencia.
        listOf(0.33f, 0.66f, 1f).forEach {
            // Rings at a third, two thirds and the full radius, drawn as 2-pixel outlines.
            drawCircle(BrirovanBorder, radioMax * it, centro, style = Stroke(width = 2f))
        }
        drawLine(BrirovanBorder, Offset(centro.x - radioMax, centro.y), Offset(centro.x + radioMax, centro.y), strokeWidth = 1f)
        drawLine(BrirovanBorder, Offset(centro.x, centro.y - radioMax), Offset(centro.x, centro.y + radioMax), strokeWidth = 1f)

        // Barrido que gira (efecto "radar").
        withTransform({ rotate(giro, centro) }) {
            // The gradient fades from transparent to translucent blue around the circle; rotating
            // the whole circle by giro makes that edge sweep.
            drawCircle(
                brush = Brush.sweepGradient(listOf(Color.Transparent, BrirovanBlueEnd.copy(alpha = 0.35f)), centro),
                radius = radioMax,
                center = centro,
            )
        }

        // Las redes: punto del color de su nivel; borde blanco si está
        // seleccionada.
        redes.forEach { r ->
            val p = posicion(r, centro, radioMax)
            val color = colorDe(r.nivel)
            // The white outline is drawn first, with the same radius as the halo, so the halo and
            // dot paint over its inner half.
            if (r.bssid == seleccionada?.bssid) {
                drawCircle(Color.White, radius = 20f, center = p, style = Stroke(width = 3f))
            }
            // A translucent 20-pixel halo under a solid 10-pixel dot, both in the level's colour.
            drawCircle(color.copy(alpha = 0.25f), radius = 20f, center = p)
            drawCircle(color, radius = 10f, center = p)
        }

        // Tú (el centro).
        drawCircle(BrirovanBlueEnd.copy(alpha = 0.3f), radius = 22f, center = centro)
        // The centre marker is drawn last, so it stays on top of any dot that lands near it.
        drawCircle(BrirovanBlueEnd, radius = 10f, center = centro)
    }
}

/**
 * Card for one network: name and level label on one row, security, signal and connection state
 * below, and the reasons when they apply.
 */
@Composable
private fun TarjetaRed(red: RedWifi, destacada: Boolean, onClick: () -> Unit) {
    val color = colorDe(red.nivel)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(BrirovanSurface)
            .border(1.dp, if (destacada) color else Color.Transparent, RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
            .padding(14.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = red.ssid,
                modifier = Modifier.weight(1f),
                color = BrirovanTextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold,
            )
            Text(textoDe(red.nivel), color = color, fontSize = 11.sp, fontWeight = FontWeight.Bold)
        }
        Text(
            text = "${red.seguridad} · ${red.dbm} dBm" + if (red.conectada) " · conectada" else "",
            color = BrirovanTextSecondary, fontSize = 11.sp,
        )
        // Reasons appear for every PRECAUCION or RIESGOSA network, but for a SEGURA one only while
        // it is highlighted.
        if (destacada || red.nivel != NivelWifi.SEGURA) {
            Spacer(Modifier.height(6.dp))
            red.motivos.forEach {
                Text("- $it", color = BrirovanTextSecondary, fontSize = 12.sp)
            }
        }
    }
}
