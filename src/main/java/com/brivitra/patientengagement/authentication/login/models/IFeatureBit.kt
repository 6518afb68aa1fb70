/*
 * Sealed, so only this module and package implement it; each implementer gives a Long value.
 */
package com.brivitra.patientengagement.authentication.login.models

sealed interface IFeatureBit {
    val value: Long
}
