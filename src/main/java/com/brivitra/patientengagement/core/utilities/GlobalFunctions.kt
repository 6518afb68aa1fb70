/*
 * Returns false when any given boolean is false, and null otherwise, including when none are
 * passed.
 */
package com.brivitra.patientengagement.core.utilities

@Deprecated(
    "Use if statements for booleans and elvis operator to unwrap nullables instead. See " +
            "documentation for more information."
)
fun guard(vararg booleans: Boolean): Boolean? =
    if (booleans.any { !it }) false else null
