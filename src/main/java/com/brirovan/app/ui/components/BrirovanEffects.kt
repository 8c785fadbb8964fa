/*
 * Shared Compose visual effects: a delayed fade-and-rise wrapper, a number that counts up from
 * zero, an animated background with a drifting glow and a grid, neon cards, a back button, and a
 * canvas-drawn shield. Two animation patterns appear. One-shot entries keep a remembered flag that
 * starts false and is flipped in a LaunchedEffect, so the animate*AsState target changes after the
 * first frame. Looping effects use rememberInfiniteTransition values read inside draw lambdas.
 * Decorations are drawn behind or beneath the content, and the only shared inputs are the theme
 * colours and FuenteTecnica.
 */
package com.brirovan.app.ui.components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.animateIntAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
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
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brirovan.app.ui.theme.BrirovanBackground
import com.brirovan.app.ui.theme.BrirovanBlueEnd
import com.brirovan.app.ui.theme.BrirovanBlueStart
import com.brirovan.app.ui.theme.BrirovanBorder
import com.brirovan.app.ui.theme.BrirovanSurface
import com.brirovan.app.ui.theme.BrirovanSurfaceLight
import kotlinx.coroutines.delay

/** Fuentes temáticas: sans definida para títulos; monoespaciada para datos/etiquetas. */
val FuenteTitulo: FontFamily = FontFamily.SansSerif
/**
 * BotonInicio uses this family for its label text.
 */
val FuenteTecnica: FontFamily = FontFamily.Monospace

/** Fundido suave: el contenido entra con fade + subida al aparecer, tras [retardoMs]. */
@Composable
fun Aparecer(
    retardoMs: Int = 0,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // The first frame is composed with progreso at 0, fully transparent and shifted down. If the
    // target started at 1 there would be nothing to animate.
    var listo by remember { mutableStateOf(false) }
    // Unit as the key runs this once per entry into composition, so recompositions do not restart
    // the delay. A non-positive retardoMs makes delay return immediately.
    LaunchedEffect(Unit) {
        delay(retardoMs.toLong())
        listo = true
    }
    val progreso by animateFloatAsState(
        targetValue = if (listo) 1f else 0f,
        animationSpec = tween(durationMillis = 500, easing = FastOutSlowInEasing),
        label = "aparecer",
    )
    Box(
        modifier = modifier.graphicsLayer {
            alpha = progreso
            // The offset shrinks with progress: at progreso 0.5 the content sits 12 dp below its
            // place, and at 1 it sits at 0. This is a layer transform, so layout position and size
            // never change.
            translationY = (1f - progreso) * 24.dp.toPx()
        },
    ) { content() }
}

/** Contador que sube desde 0 hasta [objetivo] al aparecer la pantalla. */
@Composable
fun contadorAnimado(objetivo: Int): Int {
    // Same flag pattern as Aparecer. Each recomposition returns the current animated value, so
    // callers recompose for about 900 ms while it climbs. A later change of objetivo animates from
    // the current value, and a negative objetivo counts down from 0.
    var listo by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { listo = true }
    val valor by animateIntAsState(
        targetValue = if (listo) objetivo else 0,
        animationSpec = tween(durationMillis = 900),
        label = "contador",
    )
    return valor
}

/** Fondo con "mesh gradient": acento en un punto que va y viene, fondo oscuro y retícula. */
@Composable
fun FondoTech(
    modifier: Modifier = Modifier,
    acento: Color = BrirovanBlueStart,
    content: @Composable BoxScope.() -> Unit,
) {
    val transicion = rememberInfiniteTransition(label = "fondo")
    // With Reverse, fase sweeps 0→1 in 8 s and then back, giving a full 16 s cycle. Reading it
    // inside drawBehind redraws only the draw phase each frame, grid included.
    val fase by transicion.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 8000, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "fase",
    )
    Box(
        modifier = modifier
            .background(BrirovanBackground)
            .drawBehind {
                val w = size.width
                val h = size.height
                // Punto de luz (mesh gradient) que se desplaza suavemente por la pantalla.
                val foco = Offset(x = w * (0.15f + 0.7f * fase), y = h * 0.10f)
                // The circle radius equals the gradient radius, so the glow fades to transparent
                // exactly at the circle's edge.
                drawCircle(
                    brush = Brush.radialGradient(
                        colors = listOf(acento.copy(alpha = 0.28f), Color.Transparent),
                        center = foco,
                        radius = w * 0.8f,
                    ),
                    radius = w * 0.8f,
                    center = foco,
                )
                // Retícula tenue.
                val paso = 38.dp.toPx()
                val linea = BrirovanBorder.copy(alpha = 0.22f)
                // Lines start at 0 and continue while x ≤ w, giving floor(w/paso)+1 lines. For
                // example, w=1080 px with paso=99.75 px gives 11 lines. A zero width still draws
                // one line at 0.
                var x = 0f
                while (x <= w) {
                    drawLine(linea, Offset(x, 0f), Offset(x, h), strokeWidth = 1f)
                    x += paso
                }
                var y = 0f
                while (y <= h) {
                    drawLine(linea, Offset(0f, y), Offset(w, y), strokeWidth = 1f)
                    y += paso
                }
            },
    ) { content() }
}

/** Tarjeta con borde neón suave y fondo translúcido del color de acento. */
@Composable
fun TarjetaNeon(
    color: Color,
    modifier: Modifier = Modifier,
    radio: Dp = 14.dp,
    onClick: (() -> Unit)? = null,
    content: @Composable BoxScope.() -> Unit,
) {
    // The same shape feeds clip and border so the outline follows the rounded corners.
    val forma = RoundedCornerShape(radio)
    // The caller's modifier comes first, so its size and padding apply outside the card. The fill
    // fades from 16% to 4% alpha left to right.
    var base = modifier
        .fillMaxWidth()
        .clip(forma)
        .background(
            Brush.horizontalGradient(
                listOf(color.copy(alpha = 0.16f), color.copy(alpha = 0.04f)),
            ),
        )
        .border(
            width = 1.dp,
            brush = Brush.linearGradient(
                listOf(color.copy(alpha = 0.75f), color.copy(alpha = 0.12f)),
            ),
            shape = forma,
        )
    // Added after clip, so the ripple stays inside the rounded shape. When onClick is null the
    // card has no click handling at all.
    if (onClick != null) base = base.clickable { onClick() }
    // Padding comes last, so it sits inside the border and inside the clickable area.
    Box(modifier = base.padding(14.dp)) { content() }
}

/** Tarjeta con borde "anillo luminoso" que recorre el contorno. */
@Composable
fun BordeNeon(
    modifier: Modifier = Modifier,
    color: Color = BrirovanBlueEnd,
    radio: Dp = 20.dp,
    content: @Composable BoxScope.() -> Unit,
) {
    val t = rememberInfiniteTransition(label = "borde")
    // giro runs 0→360 in 4.5 s and restarts, so the rotation looks continuous because 360° equals
    // 0°.
    val giro by t.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(durationMillis = 4500, easing = LinearEasing)),
        label = "giro",
    )
    // The outer box paints the border colour plus the rotating glow. The 1.5 dp padding and the
    // inner opaque box then cover everything except a thin ring.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(radio))
            .background(BrirovanBorder)
            .drawBehind {
                // Brillo que gira (pincel barrido con transparente en ambos extremos).
                val centro = center
                // The rotation changes the shared canvas transform. Restoring in finally keeps
                // later drawing, including the content, unrotated even if drawCircle throws, and
                // the captured size is put back as well.
                val tamanoOriginal = drawContext.size
                drawContext.canvas.save()
                try {
                    drawContext.transform.rotate(giro, centro)
                    // The brightest point is halfway round the sweep and fades to transparent at
                    // both ends, giving one lit arc. A radius of maxDimension keeps the rotated
                    // circle covering every corner.
                    drawCircle(
                        brush = Brush.sweepGradient(
                            listOf(
                                Color.Transparent,
                                color,
                                Color.Transparent,
                            ),
                            centro,
                        ),
                        radius = size.maxDimension,
                        center = centro,
                    )
                } finally {
                    drawContext.canvas.restore()
                    drawContext.size = tamanoOriginal
                }
            }
            .padding(1.5.dp),
    ) {
        // Its BrirovanSurface background hides the sweep everywhere except the ring left by the
        // outer padding.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(radio - 1.dp))
                .background(BrirovanSurface),
        ) { content() }
    }
}

/** Botón superior discreto para volver al inicio. */
@Composable
fun BotonInicio(texto: String = "Inicio", onClick: () -> Unit) {
    val forma = RoundedCornerShape(20.dp)
    // clickable comes before padding, so the whole pill, padding included, is tappable, and after
    // clip, so the ripple keeps the pill shape.
    Row(
        modifier = Modifier
            .clip(forma)
            .background(BrirovanSurfaceLight)
            .border(1.dp, BrirovanBorder, forma)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Filled.ArrowBack,
            contentDescription = "Volver",
            modifier = Modifier.size(18.dp),
            tint = BrirovanBlueEnd,
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = texto,
            color = BrirovanBlueEnd,
            fontSize = 13.sp,
            fontFamily = FuenteTecnica,
            letterSpacing = 1.sp,
        )
    }
}

/** Escudo neón dibujado con Canvas: borde con glow pulsante y símbolo central. */
@Composable
fun EscudoNeon(
    color: Color,
    icono: IconoEscudo,
    modifier: Modifier = Modifier,
    tamano: Dp = 170.dp,
) {
    val transicion = rememberInfiniteTransition(label = "escudo")
    // brillo pulses between 0.6 and 1, taking 1.5 s each way. It scales the aura and the halo
    // opacities.
    val brillo by transicion.animateFloat(
        initialValue = 0.6f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1500, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "brillo",
    )
    Canvas(modifier = modifier.size(tamano)) {
        val bw = size.width
        val bh = size.height
        // Auréola difusa detrás del escudo.
        drawCircle(
            brush = Brush.radialGradient(
                colors = listOf(color.copy(alpha = 0.4f * brillo), Color.Transparent),
                center = center,
                radius = bw * 0.55f,
            ),
            radius = bw * 0.55f,
            center = center,
        )
        // The shield's bounding box is 56% of the width and 70% of the height, centred by ox and
        // oy. For a 170 px canvas: w=95.2, h=119, ox=37.4, oy=25.5.
        val w = bw * 0.56f
        val h = bh * 0.70f
        val ox = (bw - w) / 2f
        val oy = (bh - h) / 2f
        // The outline starts at the top centre and slopes to the shoulders at 14% height. Straight
        // sides run down to 55%, and two mirrored cubics meet at the bottom point. close() draws
        // the line back from the left shoulder.
        val escudo = Path().apply {
            moveTo(ox + w * 0.5f, oy)
            lineTo(ox + w, oy + h * 0.14f)
            lineTo(ox + w, oy + h * 0.55f)
            cubicTo(ox + w, oy + h * 0.80f, ox + w * 0.75f, oy + h * 0.93f, ox + w * 0.5f, oy + h)
            cubicTo(ox + w * 0.25f, oy + h * 0.93f, ox, oy + h * 0.80f, ox, oy + h * 0.55f)
            lineTo(ox, oy + h * 0.14f)
            close()
        }
        drawPath(escudo, color.copy(alpha = 0.10f))
        // Borde con glow (halos de varios anchos con baja opacidad).
        for (i in 3 downTo 1) {
            drawPath(
                escudo,
                color.copy(alpha = 0.07f * brillo * (4 - i)),
                style = Stroke(width = (i * 5 + 3).dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round),
            )
        }
        drawPath(
            escudo,
            color,
            style = Stroke(width = 3.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round),
        )
        // Símbolo central.
        val cx = ox + w / 2f
        val cy = oy + h * 0.46f
        val s = w * 0.27f
        val sym = Stroke(width = 3.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round)
        // Only ALERTA draws the triangle; every other IconoEscudo value falls to the check mark.
        when (icono) {
            IconoEscudo.ALERTA -> {
                // Triángulo de alerta
                val triangulo = Path().apply {
                    // The apex is at cy−s and the base at cy+0.8s, 2.1s wide. The exclamation bar
                    // spans −0.22s to 0.28s and the dot sits at 0.55s, all inside the base.
                    moveTo(cx, cy - s)
                    lineTo(cx + s * 1.05f, cy + s * 0.8f)
                    lineTo(cx - s * 1.05f, cy + s * 0.8f)
                    close()
                }
                drawPath(triangulo, color, style = sym)
                // Exclamación
                drawLine(color, Offset(cx, cy - s * 0.22f), Offset(cx, cy + s * 0.28f),
                    strokeWidth = 3.dp.toPx(), cap = StrokeCap.Round)
                drawCircle(color, radius = 2.2.dp.toPx(), center = Offset(cx, cy + s * 0.55f))
            }
            else -> {
                // Marca de verificación
                val check = Path().apply {
                    // The path is left open, so the stroke draws only the two check segments and
                    // no closing edge.
                    moveTo(cx - s * 0.7f, cy + s * 0.05f)
                    lineTo(cx - s * 0.15f, cy + s * 0.6f)
                    lineTo(cx + s * 0.8f, cy - s * 0.55f)
                }
                drawPath(check, color, style = sym)
            }
        }
    }
}
