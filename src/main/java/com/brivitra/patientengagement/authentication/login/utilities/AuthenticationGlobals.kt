package com.brivitra.patientengagement.authentication.login.utilities

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IComponentAPI
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI

/**
 * Uses the MyChartRef key, the same one [getMyChartRefApi] uses, and casts to the
 * hosting-application interface. If the registered object does not implement it, this throws
 * ClassCastException.
 */
fun getAuthHostingApi(): IAuthenticationComponentHostingApplication? =
    ComponentAPIProvider.get(ComponentAPIKey.MyChartRef, IComponentAPI::class.java) as IAuthenticationComponentHostingApplication?

fun getDeepLinkManager(): IDeepLinkComponentAPI? =
    ComponentAPIProvider.get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI::class.java)

fun getMyChartRefApi(): IMyChartRefComponentAPI? =
    ComponentAPIProvider.get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)

/** Property form of [getAuthHostingApi]. */
val authHostingApi: IAuthenticationComponentHostingApplication?
    @JvmName("authHostingApi") get() = getAuthHostingApi()

/** Property form of [getMyChartRefApi]. */
val myChartRefApi: IMyChartRefComponentAPI?
    @JvmName("myChartRefApi") get() = getMyChartRefApi()
