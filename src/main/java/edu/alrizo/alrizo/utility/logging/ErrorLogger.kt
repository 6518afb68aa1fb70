/*
 * Entry point for reporting handled errors; both arguments default to null.
 */
package edu.alrizo.alrizo.utility.logging

object ErrorLogger {
    fun logHandledError(throwable: Throwable? = null, message: String? = null) {
    }
}
