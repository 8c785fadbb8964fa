/*
 * Builds small stateless Compose pieces from the theme colors: a rounded pill label, a card that
 * pairs an icon tile with a title and a description, a fixed mock notification, and a status dot
 * with an animated halo. Only the dot has moving state; one infinite transition drives two values
 * that set the size and alpha of a ring drawn behind a solid core. None of them take a Modifier,
 * so callers can place them only through their parent layout. The mock notification draws its icon
 * through BrirovanLogo with a size argument.
 */
package com.brirovan.app.ui.components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brirovan.app.ui.theme.BrirovanBlueEnd
import com.brirovan.app.ui.theme.BrirovanBlueStart
import com.brirovan.app.ui.theme.BrirovanBorder
import com.brirovan.app.ui.theme.BrirovanGreen
import com.brirovan.app.ui.theme.BrirovanOrange
import com.brirovan.app.ui.theme.BrirovanSurface
import com.brirovan.app.ui.theme.BrirovanSurfaceLight
import com.brirovan.app.ui.theme.BrirovanTextPrimary
import com.brirovan.app.ui.theme.BrirovanTextSecondary

// ══════════════════════════════════════════════════════════════
// STEP BADGE
// ══════════════════════════════════════════════════════════════
@Composable
fun StepBadge(text: String) {
    // Clipping comes before background so the fill follows the 20dp corners, and the border reuses
    // the same radius so the two outlines match. Padding comes last, so it insets the text inside
    // the border rather than pushing the border outward.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(20.dp))
            .background(BrirovanSurfaceLight)
            .border(1.dp, BrirovanBorder, RoundedCornerShape(20.dp))
            .padding(horizontal = 12.dp, vertical = 6.dp)
    ) {
        Text(
            text = text,
            color = BrirovanBlueEnd,
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
            letterSpacing = 1.sp
        )
    }
}

// ══════════════════════════════════════════════════════════════
// PERMISSION CARD
// ══════════════════════════════════════════════════════════════
@Composable
fun PermissionCard(
    icon: ImageVector,
    title: String,
    description: String,
) {
    // Padding comes after background, so the 16dp margin is filled with the surface color. Top
    // alignment keeps the icon tile level with the title when the description wraps onto several
    // lines.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(BrirovanSurface)
            .padding(16.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The tile is always 44dp square, whatever the text length. It sits behind a fully tinted
        // icon on a 20% alpha wash of the start blue.
        Box(
            modifier = Modifier
                .size(44.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(BrirovanBlueStart.copy(alpha = 0.2f)),
            contentAlignment = Alignment.Center,
        ) {
            // A null content description leaves the icon out of accessibility announcements, so
            // the title text carries the meaning.
            Icon(icon, contentDescription = null, tint = BrirovanBlueEnd)
        }
        Spacer(Modifier.width(12.dp))
        Column {
            Text(title, color = BrirovanTextPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            Text(description, color = BrirovanTextSecondary, fontSize = 13.sp)
        }
    }
}

// ══════════════════════════════════════════════════════════════
// NOTIFICATION PREVIEW  (decorative)
// ══════════════════════════════════════════════════════════════
@Composable
fun NotificationPreview() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(BrirovanSurface)
            .padding(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        BrirovanLogo(size = 28.dp)
        Spacer(Modifier.width(10.dp))
        Column {
            // fillMaxWidth is what lets SpaceBetween push "ahora" to the right edge; a
            // wrap-content Row would place both texts side by side.
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Text("BRIROVAN", color = BrirovanTextPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                Text("ahora", color = BrirovanTextSecondary, fontSize = 11.sp)
            }
            Spacer(Modifier.height(2.dp))
            Text(
                buildAnnotatedString {
                    withStyle(SpanStyle(color = BrirovanOrange)) { append("■ Mensaje sospechoso") }
                    withStyle(SpanStyle(color = BrirovanTextSecondary)) { append(" detectado. Toca para ver el análisis.") }
                },
                fontSize = 12.sp
            )
        }
    }
}

// ══════════════════════════════════════════════════════════════
// PULSING STATUS DOT  —  ring expandente suave sobre núcleo sólido
// ══════════════════════════════════════════════════════════════
@Composable
fun PulsingStatusDot(
    color: Color    = BrirovanGreen,
    baseSize: Dp    = 8.dp,
) {
    // Both animated values come from this one transition, so they advance on the same frame clock
    // and stay in step.
    val anim = rememberInfiniteTransition(label = "pulse")

    // El anillo se expande de 1× a 2.4× mientras su alpha cae de 0.55 → 0
    val scale by anim.animateFloat(
        initialValue  = 1.0f,
        targetValue   = 2.4f,
        animationSpec = infiniteRepeatable(
            animation    = tween(1_100, easing = FastOutSlowInEasing),
            repeatMode   = RepeatMode.Reverse,
        ),
        label = "scale"
    )
    // Both animations run for 1100ms and reverse, so they peak together: scale reaches 2.4 just as
    // alpha reaches 0, and alpha is back at 0.55 when scale returns to 1. Scale uses FastOutSlowIn
    // easing and alpha is linear, so partway through a cycle the fade does not follow the growth
    // proportionally.
    val glowAlpha by anim.animateFloat(
        initialValue  = 0.55f,
        targetValue   = 0.0f,
        animationSpec = infiniteRepeatable(
            animation    = tween(1_100, easing = LinearEasing),
            repeatMode   = RepeatMode.Reverse,
        ),
        label = "glow"
    )

    // The ring's size is baseSize·3·min(scale, 2.2)/2.2. With the 8dp default, scale 1 gives about
    // 10.9dp and any scale from 2.2 up gives 24dp, which fills the container. The ring therefore
    // holds at full size over the last part of each swing while its alpha keeps fading. Even at
    // its smallest, the ring is wider than the 8dp core, which is drawn later and so sits on top.
    Box(
        modifier = Modifier
            .size(baseSize * 3),      // contenedor fijo a 3× para que el ring no empuje el layout
        contentAlignment = Alignment.Center,
    ) {
        // ── Anillo expandente (detrás) ────────────────────────
        Box(
            modifier = Modifier
                .size(baseSize * 3 * scale.coerceAtMost(2.2f) / 2.2f)
                .clip(CircleShape)
                .background(color.copy(alpha = glowAlpha))
        )
        // ── Núcleo sólido (frente) ────────────────────────────
        Box(
            modifier = Modifier
                .size(baseSize)
                .clip(CircleShape)
                .background(color)
        )
    }
}
