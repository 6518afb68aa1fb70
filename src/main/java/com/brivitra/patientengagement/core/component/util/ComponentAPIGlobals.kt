package com.brivitra.patientengagement.core.component.util

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI
import com.brivitra.patientengagement.core.component.IInfectionControlComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.component.IPersistentStorageComponentAPI

/**
 * Utility functions for fetching component APIs from the global [ComponentAPIProvider].
 *
 * Note that certain components will return null if they have not yet been instantiated.
 */

/**
 * The API to interact with the application component.
 */
// Returns null until the application component has been registered with the provider, so
// callers must check the result.
val applicationApi: IApplicationComponentAPI?
    get() = ComponentAPIProvider.get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)

/**
 * The API to interact with the authentication component.
 */
val authenticationApi: IAuthenticationComponentAPI?
    get() = ComponentAPIProvider.get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI::class.java)

/**
 * The API to interact with the home page component.
 */
val homePageApi: IHomePageComponentAPI?
    get() = ComponentAPIProvider.get(ComponentAPIKey.HomePage, IHomePageComponentAPI::class.java)

/**
 * The API to access infection control features.
 */
val infectionControlApi: IInfectionControlComponentAPI?
    get() = ComponentAPIProvider.get(ComponentAPIKey.InfectionControl, IInfectionControlComponentAPI::class.java)

/**
 * The API to access the Onboarding component.
 */
val onboardingApi: IOnboardingComponentAPI?
    get() = ComponentAPIProvider.get(ComponentAPIKey.Onboarding, IOnboardingComponentAPI::class.java)

/**
 * The API to access the persistent storage component.
 */
// Persistent storage is the only getter here that may not return null, because callers
// depend on it always being present.
val persistentStorage: IPersistentStorageComponentAPI
    // Failing loudly here means a startup-order mistake shows up at the first call instead
    // of as a null dereference later.
    get() = ComponentAPIProvider.get(ComponentAPIKey.PersistentStorage, IPersistentStorageComponentAPI::class.java)
        ?: throw IllegalStateException("Persistent Storage Component API is not initialized")

/**
 * The API to access the MyChart Ref features.
 */
// Returns null until the MyChart Ref component has been registered.
val refApi: IMyChartRefComponentAPI?
    get() = ComponentAPIProvider.get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)

// Kotlin callers also reach these APIs in function form; Java callers use the property getters.
@JvmName("fetchApplicationApi")
fun getApplicationApi(): IApplicationComponentAPI? = applicationApi

@JvmName("fetchAuthenticationApi")
fun getAuthenticationApi(): IAuthenticationComponentAPI? = authenticationApi

@JvmName("fetchRefApi")
fun getRefApi(): IMyChartRefComponentAPI? = refApi
