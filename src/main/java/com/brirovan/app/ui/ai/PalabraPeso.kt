package com.brirovan.app.ui.ai

/**
 * explicar returns these ordered by absolute peso, strongest first.
 */
data class PalabraPeso(
    val palabra: String,   // ngrama amigable (con "enlace" y "número" en lugar de las etiquetas)
    val peso: Double       // >0 empuja a SPAM, <0 empuja a APTO
)
