package com.brirovan.app.ui.screens

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brirovan.app.ui.components.BrirovanLogo
import com.brirovan.app.ui.theme.BrirovanBackground
import com.brirovan.app.ui.theme.BrirovanGreen
import com.brirovan.app.ui.theme.BrirovanTextPrimary
import com.brirovan.app.ui.theme.BrirovanTextSecondary

import kotlinx.coroutines.delay

// Splash screen inicial. Muestra el logo grande y, pasados unos
// segundos, llama a `onFinished` para pasar a la app.
@Composable
fun SplashScreen(onFinished: () -> Unit) {
    // Estado que controla el texto del pie: al principio muestra
    // 'Cargando...' y tras 1200 ms cambia a 'Bienvenido'
    var showWelcome by remember { mutableStateOf(false) }

    // Keyed on Unit, so the timer starts once when the splash enters composition. Leaving
    // composition cancels it, and then onFinished is never called.
    LaunchedEffect(Unit) {
        delay(1200L)
        showWelcome = true
        // The text swaps at 1200 ms and the app moves on at 1200 + 1800 = 3000 ms.
        delay(1800L)
        onFinished()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(BrirovanBackground),
        contentAlignment = Alignment.Center
    ) {
        // The Box centres this column as one block on screen.
        Column(
                horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            BrirovanLogo(size = 170.dp)
            
            Spacer(modifier = Modifier.height(24.dp))
            
            Text(
                text = "BRIROVAN",
                fontSize = 36.sp,
                fontWeight = FontWeight.Bold,
                color = BrirovanTextPrimary
            )
            Spacer(modifier = Modifier.height(10.dp))

                    // Fades between the two footer texts rather than swapping them at once. While
                    // showWelcome is false it shows 'Cargando...'; once true it shows
                    // 'Bienvenido'.
                    Crossfade(targetState = showWelcome, label = "splash") { welcome ->
                if (!welcome) {
                    Text(
                        text = "Cargando...",
                        fontSize = 18.sp,
                        color = BrirovanTextSecondary,
                        fontWeight = FontWeight.SemiBold
                    )
                } else {
                    Text(
                        text = "Bienvenido",
                        fontSize = 18.sp,
                        color = BrirovanGreen,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}
