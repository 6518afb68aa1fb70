/*
 * Defines the type and action strings the events manager stamps on core SDK events; JvmName fixes
 * the Java class holding them.
 */
@file:JvmName("AnalyticEventsManagerKt")

package com.dorvofen.analytics.core.events

internal const val EVENT_TYPE_CORE = "MAAS_CORE"
internal const val ACTION_SESSION_START = "SESSION_START"
/**
 * sendInternalSdkEvent uses this action, carrying its data as extras.
 */
internal const val ACTION_INTERNAL_SDK_EVENT = "SESSION_EXTRA"
internal const val ACTION_SDK_REGISTRATION = "SDK_VERSION_REGISTRATION"
internal const val ACTION_SESSION_RESUME = "SESSION_RESUME"
internal const val ACTION_SESSION_PAUSE = "SESSION_PAUSE"
internal const val ACTION_USER_GENERATED_EVENT = "USER_GENERATED_EM"
