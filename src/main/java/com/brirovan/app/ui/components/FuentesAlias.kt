package com.brirovan.app.ui.components

import androidx.compose.ui.text.font.FontFamily

// Spelling used by several screens; the same fonts as BrirovanEffects.kt (kept in their own file,
// whose JVM class differs, because the getters of both spellings share one JVM name).
val fuenteTitulo: FontFamily = FuenteTitulo
val fuenteTecnica: FontFamily = FuenteTecnica
