package com.brivitra.patientengagement.authentication.login.utilities

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IComponentAPI
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI

/**
 * Uses the MyChartRef key, the same one [myChartRefApi] uses, and casts to the hosting-application
 * interface. If the registered object does not implement it, this throws ClassCastException.
 */
val authHostingApi: IAuthenticationComponentHostingApplication?
    get() = ComponentAPIProvider.get(ComponentAPIKey.MyChartRef, IComponentAPI::class.java) as IAuthenticationComponentHostingApplication?

val deepLinkManager: IDeepLinkComponentAPI?
    get() = ComponentAPIProvider.get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI::class.java)

val myChartRefApi: IMyChartRefComponentAPI?
    get() = ComponentAPIProvider.get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)

/** Function form of [authHostingApi]. */
@JvmName("fetchAuthHostingApi")
fun getAuthHostingApi(): IAuthenticationComponentHostingApplication? = authHostingApi

/** Function form of [myChartRefApi]. */
@JvmName("fetchMyChartRefApi")
fun getMyChartRefApi(): IMyChartRefComponentAPI? = myChartRefApi
