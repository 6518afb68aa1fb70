package com.brivitra.patientengagement.core.compose.util

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.brivitra.patientengagement.core.component.util.applicationApi

/**
 * The name the application shows itself by; empty when no application component is registered.
 */
@Composable
fun getApplicationDisplayName(): String =
    applicationApi?.getAppDisplayName(LocalContext.current) ?: ""
