/*
 * Adds a flag that is true only when errorMessage is exactly one fixed text about restricted minor
 * records; any other text gives false.
 */
@file:JvmName("BaseJsonResponseKt")

package edu.alrizo.alrizo.data.response

public val BaseJsonResponse<*>.isMinorProxyError: Boolean
  get() = errorMessage == "We're sorry.  Under State and/or Federal law, there are certain types of medical information the parent or guardian of a minor patient age twelve (12) through eighteen (18) may not view without consent of the minor patient."
