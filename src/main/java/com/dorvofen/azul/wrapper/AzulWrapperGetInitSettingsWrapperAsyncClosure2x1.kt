/*
 * Coroutine body for getInitSettingsWrapperAsync; returns the interned native init-settings
 * string, read on the algorithm thread.
 */
package com.dorvofen.azul.wrapper

import kotlinx.coroutines.CoroutineScope

internal class AzulWrapperGetInitSettingsWrapperAsyncClosure2x1(
        private val wrapper: AzulWrapper
) : suspend (CoroutineScope) -> String {

    override suspend fun invoke(scope: CoroutineScope): String {
        return wrapper.toStringInitSettings()
            .intern()
    }
}
