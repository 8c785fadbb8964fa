/*
 * Defines exactly two constants, ALERTA and CHECK, with no further data.
 */
package com.brirovan.app.ui.components

enum class IconoEscudo { ALERTA, CHECK }
