/*
 * Keeps one process-wide Compose state slot for the home page, null until assigned.
 */
package com.brivitra.patientengagement.homepage

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * To store the HomePageState
 */
internal object HomePageStateHolder {
    @JvmStatic
    val state: MutableState<HomePageState?> = mutableStateOf<HomePageState?>(null)
}
