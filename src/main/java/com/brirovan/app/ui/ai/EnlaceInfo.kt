package com.brirovan.app.ui.ai

/** Resultado de revisar un enlace sin abrirlo. */
data class EnlaceInfo(val url: String, val alertas: List<String>)
