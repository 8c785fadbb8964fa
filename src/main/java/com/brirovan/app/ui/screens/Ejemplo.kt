/*
 * Holds two strings, etiqueta and texto; as a data class it gets value equality and copy.
 */
package com.brirovan.app.ui.screens

data class Ejemplo (
    val etiqueta : String,
    val texto : String
)
