package com.brirovan.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * The background and surface tones feed BrirovanColorScheme's background and surface roles.
 */
val BrirovanBackground = Color(0xFF0A0E24)
val BrirovanSurface = Color(0xFF141833)
val BrirovanSurfaceLight = Color(0xFF1B2044)

val BrirovanBlueStart = Color(0xFF2E6FF2)
val BrirovanBlueEnd = Color(0xFF5FA8FF)
val BrirovanOrange = Color(0xFFFFA726)
val BrirovanGreen = Color(0xFF3DDC84)

val BrirovanTextPrimary = Color(0xFFFFFFFF)
val BrirovanTextSecondary = Color(0xFF8B93B0)

val BrirovanBorder = Color(0xFF2A2F52)

val BrirovanRed     = Color(0xFFFF5252)

/** Fondo tenue del círculo detrás del escudo verde de Inicio. */
val BrirovanGreenDim = BrirovanGreen.copy(alpha = 0.15f)
