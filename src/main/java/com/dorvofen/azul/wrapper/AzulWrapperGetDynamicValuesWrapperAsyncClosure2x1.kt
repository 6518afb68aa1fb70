/*
 * Coroutine body for getDynamicValuesWrapperAsync; returns the interned native dynamic-values
 * string, read on the algorithm thread.
 */
package com.dorvofen.azul.wrapper

import kotlinx.coroutines.CoroutineScope

internal class AzulWrapperGetDynamicValuesWrapperAsyncClosure2x1(
        private val wrapper: AzulWrapper
) : suspend (CoroutineScope) -> String {

    override suspend fun invoke(scope: CoroutineScope): String {
        return wrapper.toStringDynamicValues()
            .intern()
    }
}
