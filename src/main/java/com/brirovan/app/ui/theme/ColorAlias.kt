package com.brirovan.app.ui.theme

// Spelling used by most screens; the same colours as Color.kt (kept in their own file, whose
// JVM class differs, because the getters of both spellings share one JVM name).
val brirovanBackground = BrirovanBackground
val brirovanSurface = BrirovanSurface
val brirovanSurfaceLight = BrirovanSurfaceLight
val brirovanBlueStart = BrirovanBlueStart
val brirovanBlueEnd = BrirovanBlueEnd
val brirovanOrange = BrirovanOrange
val brirovanGreen = BrirovanGreen
val brirovanTextPrimary = BrirovanTextPrimary
val brirovanTextSecondary = BrirovanTextSecondary
val brirovanBorder = BrirovanBorder
val brirovanRed = BrirovanRed

/** Verde del "Bienvenido" del splash. */
val brirovanSafeGreen = BrirovanGreen
/** Fondo tenue del círculo detrás del escudo verde de Inicio. */
val BrirovanGreenDim = BrirovanGreen.copy(alpha = 0.15f)
