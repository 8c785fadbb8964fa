/*
 * Immutable value pairing a title string with a detail string.
 */
package com.brirovan.app.ui.ai

/**
 * Being a data class, equality compares both fields.
 */
data class Senal(
    val titulo: String,
    val detalle: String
)
