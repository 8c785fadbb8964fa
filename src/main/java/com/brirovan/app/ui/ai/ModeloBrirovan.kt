package com.brirovan.app.ui.ai

/** Modelo de regresión logística cargado en runtime desde assets/brirovan_modelo.json. */
class ModeloBrirovan(
    val intercepto: Double,
    val terminos: Map<String, TerminoBrirovan>,   // ngrama -> (idf, coef) del modelo
    val reglas: List<Pair<String, Regex>>      // (razón, patrón compilado)
)
