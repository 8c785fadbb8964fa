/*
 * Holds per-label counts in three categories, with total as their sum.
 */
package com.brirovan.app.ui.components

internal data class DiaStats(
    val etiqueta: String,
    val seguros: Int,
    val sospechosos: Int,
    val peligrosos: Int
) {
    val total get() = seguros + sospechosos + peligrosos
}
