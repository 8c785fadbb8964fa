/*
 * Groups the shield icon, colour and texts shown together as one visual state.
 */
package com.brirovan.app.ui.screens

import androidx.compose.ui.graphics.Color

import com.brirovan.app.ui.components.IconoEscudo

data class Visual(
    val icono: IconoEscudo,
    val color: Color,
    val titulo: String,
    val nivel: String,
    val consejo: String
)
