/*
 * Qualifier names for @Named bindings; a provider and each point where it is injected must use the
 * same constant to match.
 */
package com.dorvofen.analytics.core.common.di

const val APPLICATION_ID: String = "ApplicationId"

const val ACCESS_KEY: String = "AccessKey"

const val COROUTINE_IO_DISPATCHER = "IoDispatcher"

const val COROUTINE_MAIN_DISPATCHER = "MainDispatcher"

const val ENVIRONMENT: String = "Environment"

const val BASE_URL: String = "BaseUrl"

const val LAAS_URL: String = "LaasUrl"
