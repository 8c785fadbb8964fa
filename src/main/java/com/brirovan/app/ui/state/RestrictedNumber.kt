/*
 * Records a phone number's incident count, last incident time and block flag.
 */
package com.brirovan.app.ui.state

data class RestrictedNumber(
    val phoneNumber: String,
    val incidentCount: Int,
    val lastIncident: Long,
    val bloqueado: Boolean = false
)
