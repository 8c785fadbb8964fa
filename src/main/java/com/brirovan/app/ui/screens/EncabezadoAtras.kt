package com.brirovan.app.ui.screens

import androidx.compose.runtime.Composable
import com.brirovan.app.ui.components.BotonInicio

/** Cabecera de las pantallas secundarias: el control de volver con [titulo] como texto. */
@Composable
fun EncabezadoAtras(titulo: String, onBack: () -> Unit) {
    BotonInicio(texto = titulo, onClick = onBack)
}
