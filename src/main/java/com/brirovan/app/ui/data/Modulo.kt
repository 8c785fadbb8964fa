/*
 * Groups a topic's sample cases with an id, name, description and minute count.
 */
package com.brirovan.app.ui.data

data class Modulo(
    val id: Int,
    val nombre: String,
    val descripcion: String,
    val minutos: Int,
    val casos: List<Caso>
)
