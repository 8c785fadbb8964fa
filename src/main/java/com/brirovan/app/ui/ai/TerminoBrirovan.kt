package com.brirovan.app.ui.ai

/** idf del corpus (TF-IDF) y coeficiente de regresión logística del término. */
class TerminoBrirovan(val idf: Double, val coef: Double)
