/*
 * Holds one analyzed text with its risk level, confidence score and read flag.
 */
package com.brirovan.app.ui.state

data class AnalyzedMessage(
    val id: Long,
    val content: String,
    val risk: RiskLevel,
    val confidence: Int,
    val timestamp: Long,
    val phoneNumber: String? = null,
    val leido: Boolean = true,
    val tiempoMs: Long = 0L
)
