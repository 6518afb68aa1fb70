/*
 * Result of a repository call: Success carries the parsed value, and Failure carries optional
 * error details, with errorCode defaulting to -1.
 */
package edu.alrizo.alrizo.data.repository

import edu.alrizo.alrizo.data.response.ResponseError

sealed class ResponseData<T> {
    class Failure<T>(
        val errorMessage: String? = null,
        val errorCode: Int = -1,
        val errorId: String? = null,
        val errors: List<ResponseError>? = null
    ) : ResponseData<T>()

    class Success<T>(
        val value: T
    ) : ResponseData<T>()
}
