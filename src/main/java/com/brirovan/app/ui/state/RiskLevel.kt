/*
 * Three risk grades, from safe through suspicious to high risk.
 */
package com.brirovan.app.ui.state

enum class RiskLevel { SEGURO, SOSPECHOSO, ALTO_RIESGO }
