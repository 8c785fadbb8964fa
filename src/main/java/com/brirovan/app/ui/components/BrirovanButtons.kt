/*
 * Three full-width buttons that share one 16 dp rounded shape and a bold label, and differ only in
 * fill: a blue horizontal gradient, a solid primary blue, or a thin border with a blue label. Each
 * takes only a label and a click callback, so callers cannot change size or colours. FormaBoton is
 * the one place that sets the corner radius for all three.
 */
package com.brirovan.app.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brirovan.app.ui.theme.BrirovanBlueEnd
import com.brirovan.app.ui.theme.BrirovanBlueStart
import com.brirovan.app.ui.theme.BrirovanBorder
import com.brirovan.app.ui.theme.BrirovanTextPrimary

/**
 * Used by every button here both as the button shape and as the clip for the gradient, so the
 * ripple and the painted background round the same corners.
 */
private val FormaBoton = RoundedCornerShape(16.dp)

/** Botón principal de llamada a la acción: ancho completo, degradado azul. */
@Composable
fun BrirovanCtaButton(text: String, onClick: () -> Unit) {
    // buttonColors takes only a solid Color, so the container is made transparent and the gradient
    // is painted by the modifier instead. clip must come before background; otherwise the gradient
    // fills the square corners outside the rounded shape.
    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .height(54.dp)
            .clip(FormaBoton)
            .background(Brush.horizontalGradient(listOf(BrirovanBlueStart, BrirovanBlueEnd))),
        shape = FormaBoton,
        colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent, contentColor = BrirovanTextPrimary),
    ) {
        Text(text, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }
}

/** Botón relleno con el azul primario, a todo el ancho. */
@Composable
fun BrirovanPrimaryButton(text: String, onClick: () -> Unit) {
    // Like the CTA, but 52 dp tall and filled with BrirovanBlueStart alone, which is the first
    // stop of the CTA gradient.
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().height(52.dp),
        shape = FormaBoton,
        colors = ButtonDefaults.buttonColors(containerColor = BrirovanBlueStart, contentColor = BrirovanTextPrimary),
    ) {
        Text(text, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }
}

/** Botón secundario con borde, a todo el ancho. */
@Composable
fun BrirovanOutlineButton(text: String, onClick: () -> Unit) {
    // Only the content colour is set, so the container keeps the outlined default; the 1 dp border
    // colour comes from BrirovanBorder.
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().height(52.dp),
        shape = FormaBoton,
        border = BorderStroke(1.dp, BrirovanBorder),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = BrirovanBlueEnd),
    ) {
        Text(text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    }
}
