/*
 * Holds one sample scam message with its warning signs and advice.
 */
package com.brirovan.app.ui.data

data class Caso(
    val titulo: String,
    val mensajeEjemplo: String,
    val senales: List<String>,
    val queHacer: String
)
