/*
 * Three risk levels, safest to riskiest; leerRedes picks one from score thresholds 30 and 60.
 */
package com.brirovan.app.wifi

enum class NivelWifi { SEGURA, PRECAUCION, RIESGOSA }
