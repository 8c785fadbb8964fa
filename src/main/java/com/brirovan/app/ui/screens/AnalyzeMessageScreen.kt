/*
 * Compose screen where the user types, pastes or picks a sample message and submits it for
 * analysis through the view model. Two remembered values drive it: the message text and an
 * optional error string. The text field and the sample chips write the message and clear the
 * error, and the character counter reads it. The action button either sets an error for blank
 * input or calls viewModel.analizar with the context and the message, then passes the returned id
 * to onAnalyzed. A thrown exception becomes the error text instead, so onAnalyzed runs only after
 * a successful call, while onBack is wired to the home button.
 */
package com.brirovan.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brirovan.app.ui.components.Aparecer
import com.brirovan.app.ui.components.BotonInicio
import com.brirovan.app.ui.components.FondoTech
import com.brirovan.app.ui.components.BrirovanCtaButton
import com.brirovan.app.ui.components.FuenteTecnica
import com.brirovan.app.ui.state.BrirovanViewModel
import com.brirovan.app.ui.theme.BrirovanBlueEnd
import com.brirovan.app.ui.theme.BrirovanBorder
import com.brirovan.app.ui.theme.BrirovanGreen
import com.brirovan.app.ui.theme.BrirovanOrange
import com.brirovan.app.ui.theme.BrirovanSurface
import com.brirovan.app.ui.theme.BrirovanSurfaceLight
import com.brirovan.app.ui.theme.BrirovanTextPrimary
import com.brirovan.app.ui.theme.BrirovanTextSecondary

// Ejemplos listos para probar sin tener que escribir nada.

private val EJEMPLOS = listOf(
    Ejemplo(
        "Banco",
        "BANCO NACIONAL: Su cuenta ha sido bloqueada temporalmente por un " +
            "inicio de sesión sospechoso. Para evitar la suspensión definitiva, " +
            "verifique sus datos de inmediato en el siguiente enlace: bit.ly . " +
            "Tiene 12 horas."
    ),
    Ejemplo(
        "Premio",
        "Felicidades! Has ganado un iPhone 15. Haz clic aquí para " +
            "reclamar tu premio: http://premio-gratis.xyz"
    ),
    Ejemplo(
        "Seguro",
        "Hola mamá, ya llegué a casa. Nos vemos mañana en la escuela."
    )
)

/** El usuario escribe/pega el mensaje sospechoso y lo manda a analizar. */
@Composable
fun AnalyzeMessageScreen(
    viewModel: BrirovanViewModel,
    onBack: () -> Unit,
    onAnalyzed: (Long) -> Unit
) {
    // remember keeps the text across recompositions only; it is not saved when the activity is
    // recreated, for example on rotation.
    var message by remember { mutableStateOf("") }
    // Null means no error is shown; any non-null value is rendered in orange above the button.
    // Every edit and every sample pick resets it to null.
    var error by remember { mutableStateOf<String?>(null) }
    // Read here during composition because the click lambda below is not composable and cannot
    // read CompositionLocals itself; it is passed on to analizar.
    val context = LocalContext.current
    // Used in the click handler so the text field gives up focus before the analysis call runs.
    val focus = LocalFocusManager.current

    Box(modifier = Modifier.fillMaxSize()) {
        FondoTech(modifier = Modifier.fillMaxSize()) {
            // imePadding comes before verticalScroll so the scrollable area shrinks above the
            // keyboard and the field and button can still be scrolled into view; the padding after
            // verticalScroll belongs to the scrolled content.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .imePadding()
                    .verticalScroll(rememberScrollState())
                    .padding(20.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    BotonInicio("Inicio", onBack)
                    // Weighted spacer takes all free width, pushing the lock icon and its label to
                    // the right end of the row.
                    Spacer(modifier = Modifier.weight(1f))
                    // contentDescription is null because the neighbouring label already carries
                    // the meaning, so accessibility services skip the icon.
                    Icon(
                        imageVector = Icons.Filled.Lock,
                        contentDescription = null,
                        tint = BrirovanGreen,
                        modifier = Modifier.size(14.dp)
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(
                        "IA LOCAL", color = BrirovanGreen, fontSize = 10.sp,
                        fontFamily = FuenteTecnica, letterSpacing = 1.5.sp
                    )
                }

                Spacer(modifier = Modifier.height(20.dp))
                Aparecer(retardoMs = 0) {
                    Column {
                        Text(
                            text = "FASE 01 — CAPTURA",
                            color = BrirovanBlueEnd,
                            fontSize = 11.sp,
                            fontFamily = FuenteTecnica,
                            letterSpacing = 2.sp
                        )
                        Spacer(modifier = Modifier.height(14.dp))
                        Text(
                            text = "Analizar mensaje",
                            color = BrirovanTextPrimary,
                            fontSize = 28.sp,
                            fontWeight = FontWeight.ExtraBold
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            text = "Pega o escribe el mensaje sospechoso. El análisis se " +
                                "hace aquí mismo, en tu teléfono: no se envía a internet " +
                                "ni a ningún servidor.",
                            color = BrirovanTextSecondary,
                            fontSize = 13.sp
                        )
                    }
                }

                Spacer(modifier = Modifier.height(22.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        "CONTENIDO DEL MENSAJE SMS",
                        color = BrirovanBlueEnd, fontSize = 10.sp,
                        fontFamily = FuenteTecnica, letterSpacing = 1.sp
                    )
                    // Recomposes on every keystroke because it reads message; length counts UTF-16
                    // units, so "hola" shows 4 while a single emoji can show 2.
                    Text(
                        "${message.length} caracteres",
                        color = BrirovanTextSecondary, fontSize = 10.sp,
                        fontFamily = FuenteTecnica
                    )
                }
                Spacer(modifier = Modifier.height(8.dp))
                // The field has a fixed 170.dp height, so longer text scrolls inside the field
                // rather than growing the page.
                OutlinedTextField(
                    value = message,
                    onValueChange = { message = it; error = null },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(170.dp),
                    placeholder = {
                        Text(
                            "Escribe o pega aquí el mensaje sospechoso...",
                            color = BrirovanTextSecondary
                        )
                    },
                    shape = RoundedCornerShape(16.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = BrirovanTextPrimary,
                        unfocusedTextColor = BrirovanTextPrimary,
                        focusedContainerColor = BrirovanSurface,
                        unfocusedContainerColor = BrirovanSurface,
                        focusedBorderColor = BrirovanBlueEnd,
                        unfocusedBorderColor = BrirovanBorder
                    )
                )

                Spacer(modifier = Modifier.height(12.dp))
                Text(
                    "PROBAR CON UN EJEMPLO",
                    color = BrirovanTextSecondary, fontSize = 10.sp,
                    fontFamily = FuenteTecnica, letterSpacing = 1.sp
                )
                Spacer(modifier = Modifier.height(8.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // One chip per EJEMPLOS entry, laid out in list order, so the three samples
                    // appear as Banco, Premio, Seguro.
                    EJEMPLOS.forEach { ejemplo ->
                        val forma = RoundedCornerShape(20.dp)
                        // clip comes before background and clickable so both the fill and the
                        // ripple follow the rounded shape; padding comes after clickable so the
                        // whole padded area is tappable.
                        Box(
                            modifier = Modifier
                                .clip(forma)
                                .background(BrirovanSurfaceLight)
                                .border(1.dp, BrirovanBorder, forma)
                                .clickable {
                                    // Replaces whatever was typed instead of appending, so the
                                    // counter jumps straight to the sample's length.
                                    message = ejemplo.texto
                                    error = null
                                }
                                .padding(horizontal = 14.dp, vertical = 8.dp)
                        ) {
                            Text(
                                text = ejemplo.etiqueta,
                                color = BrirovanBlueEnd,
                                fontSize = 12.sp,
                                fontFamily = FuenteTecnica
                            )
                        }
                    }
                }

                // The condition and the elvis below are both needed because error is a delegated
                // property, which Kotlin cannot smart-cast to non-null.
                if (error != null) {
                    Spacer(modifier = Modifier.height(10.dp))
                    Text(error ?: "", color = BrirovanOrange, fontSize = 12.sp)
                }

                Spacer(modifier = Modifier.height(22.dp))
                // Analysis runs only from this button; editing the text never triggers it.
                BrirovanCtaButton(
                    text = "Analizar mensaje",
                    onClick = {
                        if (message.isBlank()) {
                            // isBlank treats whitespace-only input, such as three spaces, as
                            // empty, so it never reaches analizar.
                            error = "Escribe o pega un mensaje primero."
                        } else {
                            // The try covers both the analysis and the navigation callback, so an
                            // exception from either ends up as the on-screen error.
                            try {
                                focus.clearFocus()
                                // Called directly inside the click handler; its result is used
                                // immediately, with nothing awaited.
                                val resultado = viewModel.analizar(context, message)
                                // Only reached when analizar returned without throwing; the screen
                                // hands over just the result's Long id.
                                onAnalyzed(resultado.id)
                            } catch (e: Exception) {
                                // If the exception has no message, string interpolation prints the
                                // text "null" at the end of this line.
                                error = "No se pudo analizar el mensaje: ${e.message}"
                            }
                        }
                    }
                )
                Spacer(modifier = Modifier.height(12.dp))
                // Static footer text; its wording is not tied to any check in this screen's code.
                Text(
                    "El análisis se hace dentro de tu teléfono. Nada se envía a internet.",
                    color = BrirovanTextSecondary, fontSize = 10.sp,
                    fontFamily = FuenteTecnica
                )
                // Trailing spacer keeps the footer clear of the bottom edge when the column is
                // scrolled to its end.
                Spacer(modifier = Modifier.height(12.dp))
            }
        }
    }
}
