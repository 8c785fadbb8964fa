/*
 * Shows the detail screen for one analyzed message, found by id in the view model's history.
 * DetalleMensajeScreen looks up the message, marks it read, picks a background accent from its
 * risk and hands the message to DetalleContenido. DetalleContenido computes the reasons, link
 * checks and link ranges once per message id. It then lays out, top to bottom, the verdict, an
 * animated risk bar, reasons, links, the highlighted text, advice and actions. MotivoCard, Seccion
 * and BarraRiesgo are layout helpers, and compartirAlerta builds the plain-text share intent.
 */
package com.brirovan.app.ui.screens

import android.content.Context
import android.content.Intent
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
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
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brirovan.app.ui.ai.AnalizadorExtra
import com.brirovan.app.ui.ai.MessageClassifier
import com.brirovan.app.ui.components.Aparecer
import com.brirovan.app.ui.components.EscudoNeon
import com.brirovan.app.ui.components.FondoTech
import com.brirovan.app.ui.components.IconoEscudo
import com.brirovan.app.ui.components.TarjetaNeon
import com.brirovan.app.ui.components.BrirovanOutlineButton
import com.brirovan.app.ui.components.BrirovanPrimaryButton
import com.brirovan.app.ui.components.contadorAnimado
import com.brirovan.app.ui.components.FuenteTecnica
import com.brirovan.app.ui.components.FuenteTitulo
import com.brirovan.app.ui.state.AnalyzedMessage
import com.brirovan.app.ui.state.RiskLevel
import com.brirovan.app.ui.state.BrirovanViewModel
import com.brirovan.app.ui.theme.BrirovanBlueEnd
import com.brirovan.app.ui.theme.BrirovanBlueStart
import com.brirovan.app.ui.theme.BrirovanBorder
import com.brirovan.app.ui.theme.BrirovanGreen
import com.brirovan.app.ui.theme.BrirovanOrange
import com.brirovan.app.ui.theme.BrirovanRed
import com.brirovan.app.ui.theme.BrirovanTextPrimary
import com.brirovan.app.ui.theme.BrirovanTextSecondary
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun DetalleMensajeScreen(
    viewModel: BrirovanViewModel,
    id: Long,
    onBack: () -> Unit
) {
    // Linear search over the current history on every recomposition. The result is null when no
    // entry carries this id, for example after the entry was removed, and that case selects the
    // fallback text below.
    val mensaje = viewModel.historial.value.find { it.id == id }

    // Abrir significa leer: se marca como leído al entrar.
    LaunchedEffect(id) { viewModel.marcarLeido(id) }

    // The accent only tints the background; a missing message falls back to blue instead of a risk
    // color.
    val acento = when (mensaje?.risk) {
        RiskLevel.ALTO_RIESGO -> BrirovanRed
        RiskLevel.SOSPECHOSO -> BrirovanOrange
        RiskLevel.SEGURO -> BrirovanGreen
        null -> BrirovanBlueStart
    }

    FondoTech(modifier = Modifier.fillMaxSize(), acento = acento) {
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 16.dp)
        ) {
            EncabezadoAtras(titulo = "Resultado del análisis", onBack = onBack)
            Spacer(Modifier.height(16.dp))

            if (mensaje == null) {
                Text("Este mensaje ya no está en el historial.", color = BrirovanTextSecondary, fontSize = 14.sp)
            } else {
                DetalleContenido(viewModel, mensaje, onBack)
            }
        }
    }
}

@Composable
private fun ColumnScope.DetalleContenido(viewModel: BrirovanViewModel, mensaje: AnalyzedMessage, onBack: () -> Unit) {
    val context = LocalContext.current
    // Used as a value, so the when must cover every RiskLevel; a new level needs its own branch
    // here. The positional arguments are read below as icono, color, titulo, nivel and consejo, in
    // that order.
    val visual = when (mensaje.risk) {
        RiskLevel.ALTO_RIESGO -> Visual(
            IconoEscudo.ALERTA, BrirovanRed, "Mensaje peligroso", "RIESGO ALTO",
            "No abras enlaces ni respondas. Borra el mensaje. Si dice ser de tu banco, llama al número oficial que aparece en tu tarjeta."
        )
        RiskLevel.SOSPECHOSO -> Visual(
            IconoEscudo.ALERTA, BrirovanOrange, "Mensaje sospechoso", "RIESGO MEDIO",
            "Ten cuidado. No toques enlaces ni des datos hasta confirmar con la empresa por un canal oficial."
        )
        RiskLevel.SEGURO -> Visual(
            IconoEscudo.CHECK, BrirovanGreen, "Mensaje seguro", "RIESGO BAJO",
            "No encontramos señales de fraude. Aun así, nunca compartas claves ni códigos con nadie."
        )
    }

    // Remembered without a key, so one classifier is built for this composition and reused even if
    // a different message is shown later.
    val clasificador = remember { MessageClassifier(context) }
    // Keyed on mensaje.id rather than content. If the content of the same id changed, these
    // reasons, link checks and ranges would stay as first computed.
    val razones = remember(mensaje.id) { clasificador.razones(mensaje.content) }
    val enlaces = remember(mensaje.id) { AnalizadorExtra.revisarEnlaces(mensaje.content) }
    val rangosEnlaces = remember(mensaje.id) { AnalizadorExtra.rangosEnlaces(mensaje.content) }
    // Locale "es" gives Spanish month abbreviations for MMM. The pattern uses 24-hour HH, and the
    // value is recomputed only when the timestamp changes.
    val fecha = remember(mensaje.timestamp) {
        SimpleDateFormat("dd MMM yyyy, HH:mm", Locale("es")).format(Date(mensaje.timestamp))
    }
    val numero = mensaje.phoneNumber
    // Read from the view model on each recomposition. The message counts as blocked only when its
    // number has a restricted entry whose bloqueado flag is true. It is false whenever there is no
    // sender number.
    val yaBloqueado = numero != null && viewModel.restrictedNumbers.value
        .any { it.phoneNumber == numero && it.bloqueado }

    // La barra se anima desde 0 hasta la confianza del análisis al entrar.
    val riesgo = contadorAnimado(mensaje.confidence)
    // Starts false and is flipped by the effect below after the first composition. The target
    // therefore jumps from 0f, and the animation runs over 1000 ms instead of starting full.
    var barraLista by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { barraLista = true }
    // Confidence is treated as a percentage. For example, 55 gives 0.55 and 150 clamps to 1f. A
    // confidence of 0 becomes 0.02, so a sliver of the bar always shows once animated.
    val fraccion by animateFloatAsState(
        targetValue = if (barraLista) (mensaje.confidence / 100f).coerceIn(0.02f, 1f) else 0f,
        animationSpec = tween(durationMillis = 1000), label = "barra"
    )

    // ── Veredicto con escudo neón ──
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        EscudoNeon(color = visual.color, icono = visual.icono, tamano = 180.dp)
    }
    Text(
        text = visual.titulo, color = visual.color, fontSize = 30.sp,
        fontWeight = FontWeight.Black, fontFamily = FuenteTitulo, letterSpacing = 1.sp,
        textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth()
    )
    Spacer(Modifier.height(12.dp))
    Box(
        modifier = Modifier.align(Alignment.CenterHorizontally).clip(RoundedCornerShape(20.dp))
            .background(visual.color.copy(alpha = 0.12f))
            .border(1.dp, visual.color.copy(alpha = 0.7f), RoundedCornerShape(20.dp))
            .padding(horizontal = 16.dp, vertical = 7.dp)
    ) {
        // Reads like "RIESGO MEDIO — 42%", with the number taken from the animated counter rather
        // than the raw confidence.
        Text(
            "${visual.nivel} — $riesgo%", color = visual.color, fontSize = 13.sp,
            fontWeight = FontWeight.Bold, fontFamily = FuenteTecnica, letterSpacing = 2.sp
        )
    }
    // Shown only when a positive analysis time was recorded; zero or negative values hide the
    // whole row.
    if (mensaje.tiempoMs > 0) {
        Spacer(Modifier.height(10.dp))
        Row(Modifier.align(Alignment.CenterHorizontally), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.Speed, null, tint = BrirovanBlueEnd, modifier = Modifier.size(14.dp))
            Spacer(Modifier.width(4.dp))
            Text(
                "Analizado en ${mensaje.tiempoMs} ms o menos, sin internet",
                color = BrirovanBlueEnd, fontSize = 11.sp, fontFamily = FuenteTecnica, letterSpacing = 0.5.sp
            )
        }
    }
    Spacer(Modifier.height(14.dp))
    BarraRiesgo(fraccion, visual.color)

    // ── ¿Por qué? ──
    Spacer(Modifier.height(22.dp))
    Text("¿Por qué?", color = BrirovanTextPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
    Spacer(Modifier.height(10.dp))
    // With no reasons, a safe message gets a green check card. Any other level gets a generic
    // warning in the verdict color, so the section is never empty.
    if (razones.isEmpty()) {
        val seguro = mensaje.risk == RiskLevel.SEGURO
        Aparecer(retardoMs = 250) {
            MotivoCard(
                texto = if (seguro) "No encontramos señales de fraude en el mensaje."
                else "El patrón del texto coincide con mensajes fraudulentos conocidos.",
                color = if (seguro) BrirovanGreen else visual.color,
                icono = if (seguro) Icons.Filled.CheckCircle else Icons.Filled.Warning
            )
        }
    } else {
        // Cada motivo aparece con un retraso escalonado.
        razones.forEachIndexed { i, motivo ->
            Aparecer(retardoMs = 250 + i * 120) {
                // Delay grows by 120 ms per reason, so the first appears at 250 ms and the third
                // at 490 ms. Reasons on a safe message use blue Info icons instead of warnings.
                MotivoCard(
                    motivo,
                    if (mensaje.risk == RiskLevel.SEGURO) BrirovanBlueEnd else visual.color,
                    if (mensaje.risk == RiskLevel.SEGURO) Icons.Filled.Info else Icons.Filled.Warning
                )
            }
            // Added after every reason, including the last, and outside Aparecer, so spacing is
            // present before the cards fade in.
            Spacer(Modifier.height(8.dp))
        }
    }

    Spacer(Modifier.height(12.dp))
    Seccion("Enlaces encontrados") {
        if (enlaces.isEmpty()) {
            Text("El mensaje no contiene enlaces.", color = BrirovanTextSecondary, fontSize = 12.sp)
        } else {
            // Each link lists its own alerts; a link with an empty alert list gets a single green
            // line instead.
            enlaces.forEach { item ->
                Column(Modifier.padding(vertical = 4.dp)) {
                    Text(item.url, color = BrirovanTextPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = FuenteTecnica)
                    if (item.alertas.isEmpty()) {
                        Text("Sin alertas visibles en el enlace", color = BrirovanGreen, fontSize = 12.sp)
                    } else {
                        item.alertas.forEach { alerta ->
                            Text("- $alerta", color = BrirovanOrange, fontSize = 12.sp)
                        }
                    }
                }
            }
        }
    }

    // Mensaje analizado: los enlaces del texto se resaltan en naranja y subrayados.
    Spacer(Modifier.height(12.dp))
    Seccion("Mensaje analizado") {
        // Rebuilt only when the message id changes, matching the keys of the ranges it uses.
        val texto = remember(mensaje.id) {
            // The ranges are read as inclusive index ranges in ascending, non-overlapping order.
            // For content of length 20 with one range 5..9, this appends 0..4 plain, then 5..9
            // styled, sets the cursor to 10 and appends 10..19 plain.
            buildAnnotatedString {
                var cursor = 0
                rangosEnlaces.forEach { rango ->
                    if (rango.first > cursor) append(mensaje.content.substring(cursor, rango.first))
                    withStyle(SpanStyle(color = BrirovanOrange, textDecoration = TextDecoration.Underline)) {
                        append(mensaje.content.substring(rango.first, rango.last + 1))
                    }
                    cursor = rango.last + 1
                }
                // Appends whatever follows the last link. With no ranges at all, this appends the
                // entire content unstyled.
                if (cursor < mensaje.content.length) append(mensaje.content.substring(cursor))
            }
        }
        Text(texto, color = BrirovanTextPrimary, fontSize = 14.sp, lineHeight = 20.sp)
        Spacer(Modifier.height(10.dp))
        // The sender line appears only when the message has a phone number; the received date is
        // always shown.
        if (numero != null) {
            Text("Remitente: $numero", color = BrirovanTextSecondary, fontSize = 11.sp, fontFamily = FuenteTecnica)
        }
        Text("Recibido: $fecha", color = BrirovanTextSecondary, fontSize = 11.sp, fontFamily = FuenteTecnica)
    }

    // ── Qué hacer ──
    Spacer(Modifier.height(12.dp))
    TarjetaNeon(color = visual.color) {
        Row(verticalAlignment = Alignment.Top) {
            Icon(Icons.Filled.Info, null, tint = visual.color, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
            Column {
                Text("QUÉ HACER", color = visual.color, fontSize = 10.sp, fontFamily = FuenteTecnica, letterSpacing = 1.5.sp)
                Spacer(Modifier.height(4.dp))
                Text(visual.consejo, color = BrirovanTextPrimary, fontSize = 13.sp)
            }
        }
    }

    // ── Acciones ──
    Spacer(Modifier.height(20.dp))
    // Sharing is offered only for suspicious or high-risk messages. The share text embeds the
    // lowercased verdict title.
    if (mensaje.risk != RiskLevel.SEGURO) {
        BrirovanOutlineButton(text = "Compartir alerta", onClick = { compartirAlerta(context, mensaje, visual.titulo) })
        Spacer(Modifier.height(10.dp))
    }
    // Blocking needs both a sender number and a non-safe verdict. After bloquearNumero, the button
    // turns into the "already blocked" text only once restrictedNumbers contains a blocked entry
    // for the number.
    if (numero != null && mensaje.risk != RiskLevel.SEGURO) {
        if (yaBloqueado) {
            Text("Este número ya está bloqueado.", color = BrirovanTextSecondary, fontSize = 12.sp,
                textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
        } else {
            BrirovanOutlineButton(text = "Bloquear este número", onClick = { viewModel.bloquearNumero(numero) })
        }
        Spacer(Modifier.height(10.dp))
    }
    // Uses the same callback as the header's back action, so both leave the screen the same way.
    BrirovanPrimaryButton(text = "Entendido", onClick = onBack)
    Spacer(Modifier.height(24.dp))
}

/** Una explicación con el color del riesgo y un ícono que lo refuerza por forma. */
@Composable
private fun MotivoCard(texto: String, color: Color, icono: ImageVector) {
    TarjetaNeon(color = color) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(icono, null, tint = color, modifier = Modifier.size(22.dp))
            Spacer(Modifier.width(12.dp))
            Text(texto, color = BrirovanTextPrimary, fontSize = 15.sp)
        }
    }
}

/**
 * Wraps content in a blue card under an uppercased title. The lambda runs inside the card's
 * Column, so callers can use ColumnScope modifiers.
 */
@Composable
private fun Seccion(titulo: String, contenido: @Composable ColumnScope.() -> Unit) {
    TarjetaNeon(color = BrirovanBlueStart) {
        Column {
            Text(
                titulo.uppercase(), color = BrirovanBlueEnd, fontSize = 10.sp,
                fontFamily = FuenteTecnica, letterSpacing = 1.5.sp
            )
            Spacer(Modifier.height(10.dp))
            contenido()
        }
    }
}

/** Barra de riesgo: la fracción se rellena con el color del nivel, con las etiquetas de los umbrales debajo. */
@Composable
private fun BarraRiesgo(fraccion: Float, color: Color) {
    // The track is the full width in the border color, with the filled portion drawn on top from
    // the left edge. The three labels are fixed text spread across the width and are not computed
    // from the fraction.
    Column(Modifier.fillMaxWidth()) {
        Box(
            Modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(4.dp)).background(BrirovanBorder)
        ) {
            // Width is the given fraction of the track width, for example 0.55 on a 300 dp track
            // fills 165 dp. Rounded clipping keeps the fill inside the track's corners.
            Box(
                Modifier.fillMaxWidth(fraccion).height(8.dp)
                    .clip(RoundedCornerShape(4.dp)).background(color)
            )
        }
        Spacer(Modifier.height(4.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Text("Seguro", color = BrirovanTextSecondary, fontSize = 10.sp, fontFamily = FuenteTecnica)
            Text("Sospechoso desde 35%", color = BrirovanTextSecondary, fontSize = 10.sp, fontFamily = FuenteTecnica)
            Text("Peligroso desde 70%", color = BrirovanTextSecondary, fontSize = 10.sp, fontFamily = FuenteTecnica)
        }
    }
}

private fun compartirAlerta(context: Context, mensaje: AnalyzedMessage, titulo: String) {
    // Los mensajes largos se recortan a 240 caracteres.
    val recorte = if (mensaje.content.length > 240) mensaje.content.take(240) + "..." else mensaje.content
    // The title is lowercased to fit the sentence, so "Mensaje sospechoso" reads as "detectó un
    // mensaje sospechoso". A 300-character message is cut to its first 240 characters plus "...",
    // while one of exactly 240 is kept whole.
    val tipo = titulo.lowercase()
    // Shows the raw confidence, not the animated counter, followed by the quoted excerpt and a
    // fixed warning line.
    val texto = "BRIROVAN detectó un $tipo (riesgo ${mensaje.confidence}%).\n\n" +
        "\"$recorte\"\n\n" +
        "No abras enlaces ni respondas. Si dice ser de tu banco, llama al número oficial que aparece en tu tarjeta."
    // ACTION_SEND with text/plain lets any app that accepts plain text receive the subject and
    // body extras.
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_SUBJECT, "Alerta de BRIROVAN")
        putExtra(Intent.EXTRA_TEXT, texto)
    }
    // Wrapped in a chooser, so the user picks the target app each time and no default is
    // remembered.
    context.startActivity(Intent.createChooser(intent, "Compartir alerta"))
}
