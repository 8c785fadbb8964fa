/*
 * Builds a dark Material 3 color scheme from the Brirovan palette and wraps content in
 * MaterialTheme with it and Typography.
 */
package com.brirovan.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Roles not set here keep their darkColorScheme defaults.
 */
private val BrirovanColorScheme = darkColorScheme(
    primary = BrirovanBlueStart,
    onPrimary = BrirovanTextPrimary,
    secondary = BrirovanOrange,
    background = BrirovanBackground,
    onBackground = BrirovanTextPrimary,
    surface = BrirovanSurface,
    onSurface = BrirovanTextPrimary
)

@Composable
fun BrirovanTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = BrirovanColorScheme,
        typography = Typography,
        content = content
    )
}
