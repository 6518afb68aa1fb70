package epic.mychart.android.library.general

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2019
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2024
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.utilities.StringUtils

import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier
import epic.mychart.android.library.api.interfaces.IWPDeepLink
import epic.mychart.android.library.healthsummary.HealthSummaryType
import epic.mychart.android.library.springboard.BaseFeatureType
import epic.mychart.android.library.utilities.TextUtil
import epic.mychart.android.library.webapp.Parameter
import epic.mychart.android.library.webapp.WebAppHelper

/**
 * Stateless deep link router that handles feature type resolution from web portal deep links.
 */
class DeepLinkRouter {
    companion object {
        /**
         * Merges parameter one into parameter group, replacing the first equally-named parameter and appending otherwise.
         */
        private fun mergeParameter(parameterGroup: MutableList<Parameter>, parameterOne: Parameter) {
            // Names compare ignoring case, so "Tab" and "tab" are one parameter. Only the first
            // match gets the new value, and it keeps its original name casing.
            var hadAnyWithName = false
            for (parameter in parameterGroup) {
                if (parameter.name.equals(parameterOne.name, true)) {
                    parameter.value = parameterOne.value
                    hadAnyWithName = true
                    break
                }
            }

            if (!hadAnyWithName) {
                parameterGroup.add(parameterOne)
            }
        }

        /**
         * Gets the feature type for a given [WebPortalDeepLink] object.
         *
         * @param deepLink A deep link object constructed with a full url.
         * @return The corresponding [BaseFeatureType] for the deep link, defaulting to [BaseFeatureType.UNSUPPORTED] when one cannot be found.
         */
        fun getFeatureType(deepLink: WebPortalDeepLink): BaseFeatureType {
            // Links without the custom scheme are never routed, so any other URL resolves to
            // UNSUPPORTED before the identifier lookup runs.
            if (!deepLink.isCustomSchemeLink()) {
                return BaseFeatureType.UNSUPPORTED
            }

            val activityIdentifier = getActivityIdentifiers(deepLink)
            // A null identifier is treated as UNSUPPORTED, which can still become a generic web
            // jump in getBaseFeatureType.
            var featureType =
                getBaseFeatureType(activityIdentifier ?: MyChartActivityIdentifiers.UNSUPPORTED)

            when (featureType) {
                BaseFeatureType.GET_CUSTOMER_SERVICE -> {
                    val uri = Uri.parse(deepLink.url)
                    var hasAccountId = false
                    var hasMessageInfo = false
                    var isFromBilling = false
                    val queryParameters = uri?.queryParameterNames

                    if (uri != null && queryParameters != null) {
                        for (queryParam in queryParameters) {
                            val value = uri.getQueryParameter(queryParam)
                            // Check each relevant parameter
                            if (queryParam.lowercase().equals("account")
                                && !StringUtils.isNullOrWhiteSpace(value)
                            ) {
                                hasAccountId = true
                            }
                            if (queryParam.lowercase().equals("messageinfo")
                                && !StringUtils.isNullOrWhiteSpace(value)
                            ) {
                                hasMessageInfo = true
                            }
                            if (queryParam.lowercase()
                                    .equals("from") && "billing".equals(value, ignoreCase = true)
                            ) {
                                isFromBilling = true
                            }
                        }

                        // Billing customer service is chosen when a non-blank account is given, or
                        // when non-blank message info comes with from=billing. For example,
                        // "?messageinfo=x&from=billing" is billing, while "?messageinfo=x" alone
                        // stays general customer service. Parameter names here are compared after
                        // lowercasing.
                        featureType = if (hasAccountId || (hasMessageInfo && isFromBilling)) {
                            BaseFeatureType.GET_BILLING_CUSTOMER_SERVICE
                        } else {
                            BaseFeatureType.GET_CUSTOMER_SERVICE
                        }
                    }
                }

                BaseFeatureType.WEB_SCHEDULE_APPOINTMENT -> {
                    val uri = Uri.parse(deepLink.url)
                    val queryParameters = uri?.queryParameterNames
                    var hasWorkflowTicket = false
                    var hasTicketId = false
                    var hasCsn = false

                    if (uri != null && queryParameters != null) {
                        for (queryParam in queryParameters) {
                            val value = uri.getQueryParameter(queryParam)

                            if (queryParam == "workflow" && ("ticket" == (value ?: ""))) {
                                hasWorkflowTicket = true
                            } else if (queryParam == "tktId") {
                                hasTicketId = true
                            } else if (queryParam == "csn") {
                                hasCsn = true
                            }
                        }

                        // Precedence is tktId, then workflow=ticket, then csn. A link carrying
                        // both tktId and csn goes to ticket scheduling. These names are compared
                        // with exact case. tktId and csn count even when their values are empty.
                        featureType = if (hasTicketId) {
                            BaseFeatureType.APPOINTMENT_TICKET_SCHEDULING
                        } else if (hasWorkflowTicket) {
                            BaseFeatureType.SCHEDULING_TICKETS
                        } else if (hasCsn) {
                            BaseFeatureType.RESCHEDULING
                        } else {
                            BaseFeatureType.WEB_SCHEDULE_APPOINTMENT
                        }
                    } else {
                        featureType = BaseFeatureType.WEB_SCHEDULE_APPOINTMENT
                    }
                }

                BaseFeatureType.ALLERGIES, BaseFeatureType.IMMUNIZATIONS, BaseFeatureType.HEALTH_ISSUES -> {
                    // The three health summary sections keep their own feature only when the
                    // server offers the mobile health summary and the active person holds the
                    // HEALTHSUMMARY security point. Otherwise they fall back to the combined
                    // health summary.
                    featureType =
                        if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2024.MO_HEALTH_SUMMARY) &&
                            MyChartPerson.hasSecurityPoint(
                                "HEALTHSUMMARY",
                                ProxyUser.getActivePerson()
                            )
                        ) {
                            featureType
                        } else {
                            BaseFeatureType.HEALTH_SUMMARY
                        }
                }

                BaseFeatureType.DOCUMENT_HUB, BaseFeatureType.MY_DOCUMENTS -> {
                    // When MyChart Central is available, document links become a generic
                    // mobile-optimized jump instead of the native document features.
                    if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2024.MYCHART_CENTRAL)) {
                        featureType = BaseFeatureType.GENERIC_MO_JUMP
                    }
                }

                BaseFeatureType.TRACK_MY_HEALTH -> {
                    val uri = Uri.parse(deepLink.url)
                    // Only workflow=connection-list switches to health connections. A missing
                    // query or any other workflow keeps TRACK_MY_HEALTH.
                    if (uri != null && !uri.query.isNullOrEmpty() && uri.getQueryParameter("workflow") == "connection-list") {
                        featureType = BaseFeatureType.HEALTH_CONNECTIONS
                    }
                }

                else -> {
                    // Do nothing
                }
            }

            return featureType
        }

        fun getFeatureTypeFromDeepLink(deepLink: IWPDeepLink): BaseFeatureType {
            return getFeatureType(WebPortalDeepLink.fromWPLink(deepLink))
        }


        /**
         * Gets the feature type for a given deep link URL.
         *
         * @param deepLinkUrl The deep link URL.
         * @return The corresponding [BaseFeatureType] for the deep link, defaulting to [BaseFeatureType.UNSUPPORTED] when one cannot be found.
         */
        @JvmStatic
        fun getFeatureTypeFromUrl(deepLinkUrl: String): BaseFeatureType {
            return getFeatureType(WebPortalDeepLink(deepLinkUrl))
        }

        /**
         * Gets the [WPAPIActivityIdentifier] for a given [WebPortalDeepLink].
         */
        fun getApiActivityIdentifier(deepLink: WebPortalDeepLink): WPAPIActivityIdentifier {
            val activityIdentifier = getActivityIdentifiers(deepLink)
            if (activityIdentifier != null) {
                // An identifier with no API mapping falls through to Undefined, the same as an
                // unknown identifier.
                val apiIdentifier = activityIdentifier.getApiActivity(deepLink)
                if (apiIdentifier != null) {
                    return apiIdentifier
                }
            }

            // Do nothing for any unmapped or undefined activities
            return WPAPIActivityIdentifier.Undefined()
        }

        private fun getBaseFeatureType(activityIdentifier: MyChartActivityIdentifiers): BaseFeatureType {
            if (activityIdentifier != MyChartActivityIdentifiers.UNSUPPORTED) {
                return activityIdentifier.getBaseFeature()
            }
            // Unknown features become a generic mobile-optimized jump only when the server
            // supports it and mobile web is enabled. Otherwise they stay UNSUPPORTED.
            if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2019.GENERIC_MO_JUMP)
                && WebAppHelper.isMobileOptimizedWebEnabled()
            ) {
                return BaseFeatureType.GENERIC_MO_JUMP
            }

            return BaseFeatureType.UNSUPPORTED
        }

        /**
         * Creates an Intent for a [WebPortalDeepLink].
         *
         * @param deepLink The web portal deep link.
         * @param context Application [Context] to be given to the intent.
         * @return An Intent for the given deep link, or null when the link cannot be opened
         * for the active person.
         */
        fun createIntent(deepLink: WebPortalDeepLink, context: Context): Intent? {
            // Non-custom-scheme links, external links and a missing active person all yield a null
            // intent before any access check.
            if (!deepLink.isCustomSchemeLink()) {
                return null
            }
            if (deepLink.isExternalDeepLink() || deepLink.isFromFeatureExternal()) {
                return null
            }
            val activePerson: MyChartPerson? = ProxyUser.getActivePerson()
            if (activePerson == null) {
                return null
            }
            val deepLinkManager = DeepLinkManager.Companion
            // The feature type is resolved only after access is allowed. modifyIntent runs only
            // when the manager actually produced an intent.
            if (deepLinkManager.checkAccessForLink(deepLink, activePerson) == AccessResult.ACCESS_ALLOWED) {
                val featureType = getFeatureType(deepLink)
                val intent = deepLinkManager.createIntent(context, featureType, deepLink)
                intent?.let {
                    featureType.modifyIntent(it, context)
                }

                return intent
            }
            return null
        }

        /**
         * Checks if the given [WebPortalDeepLink] matches the given feature.
         * @param deepLink The deep link being checked.
         * @param feature The feature identified by [DeepLinkFeatureIdentifier.getFeatureString]
         */
        private fun matchesFeature(deepLink: WebPortalDeepLink, feature: String): Boolean {
            return matchesAnyFeature(deepLink, arrayOf(feature))
        }

        /**
         * Checks if the given [WebPortalDeepLink] matches any of the given features.
         * @param deepLink The deep link being checked.
         * @param features Each element is identified by [DeepLinkFeatureIdentifier.getFeatureString]
         */
        private fun matchesAnyFeature(
            deepLink: WebPortalDeepLink,
            features: Array<String>
        ): Boolean {
            for (feature in features) {
                // Matching is against the normalized feature, ignoring case.
                if (deepLink.getNormalizedFeature().equals(feature, ignoreCase = true)) {
                    return true
                }
            }
            return false
        }


        fun getDeepLinkParameters(deepLinkUrl: String): Map<String, String> {
            val deepLink = WebPortalDeepLink(deepLinkUrl)
            // The deep link's url and its normalized feature are stored under "url" and
            // "feature", replacing any parameters with those names.
            val params = deepLink.buildNormalizedParams().toMutableMap()
            params["url"] = deepLink.url
            params["feature"] = deepLink.getNormalizedFeature()

            return params
        }

        /**
         * Gets the [MyChartActivityIdentifiers] for a given [WebPortalDeepLink].
         */
        fun getActivityIdentifiers(deepLink: WebPortalDeepLink): MyChartActivityIdentifiers? {
            // Standard report links are resolved from the whole link without its scheme, rather
            // than from the normalized feature name.
            return if ("standardreport".equals(
                    deepLink.getNormalizedFeature(),
                    ignoreCase = true
                )
            ) MyChartActivityIdentifiers.getEnum(
                deepLink.withoutScheme().url
            )
            else MyChartActivityIdentifiers.getEnum(deepLink.getNormalizedFeature())
        }

        /**
         * Parses the query parameters of a deep link and returns them as a parameter group.
         *
         * @param deepLink Deep link to parse for query parameters
         * @return Query parameter group.
         */
        fun getQueryParameters(deepLink: WebPortalDeepLink): ArrayList<Parameter> {
            val uri = Uri.parse(deepLink.url)
            val params = ArrayList<Parameter>()
            // The feature type is resolved again from the URL, so the fallbacks in getFeatureType,
            // such as HEALTH_SUMMARY, decide which extra parameters are added below.
            val featureType = getFeatureTypeFromUrl(deepLink.url)

            // lowercase url, searched for health summary feature strings below
            val lowercaseUrl = TextUtil.toLowerCaseUs(deepLink.url)

            // copy every query parameter of the link
            if (uri != null) {
                val parameterNames = uri.queryParameterNames
                if (parameterNames != null) {
                    for (parameterName in parameterNames) {
                        mergeParameter(params, Parameter(parameterName, uri.getQueryParameter(parameterName)))
                    }
                }
            }

            // The section strings are checked in the order immunizations, allergies, health
            // issues, and the first one found sets the tab. This replaces any tab value already
            // copied from the query.
            if (featureType == BaseFeatureType.HEALTH_SUMMARY) {
                // check and see if the URL contains a particular feature string for health summary
                // and if it does select the matching tab
                if (lowercaseUrl.contains(MyChartActivityIdentifiers.IMMUNIZATIONS.featureString!!)) {
                    mergeParameter(params, Parameter("tab", HealthSummaryType.Immunizations.urlQueryParameter))
                } else if (lowercaseUrl.contains(MyChartActivityIdentifiers.ALLERGIES.featureString!!)) {
                    mergeParameter(params, Parameter("tab", HealthSummaryType.Allergies.urlQueryParameter))
                } else if (lowercaseUrl.contains(MyChartActivityIdentifiers.HEALTH_ISSUES.featureString!!)) {
                    mergeParameter(params, Parameter("tab", HealthSummaryType.HealthIssues.urlQueryParameter))
                }
            } else if (featureType == BaseFeatureType.PAST_APPOINTMENT &&
                matchesAnyFeature(
                    deepLink,
                    arrayOf(
                        DeepLinkFeatureIdentifier.PAST_APPOINTMENT_NOTES.featureString,
                        DeepLinkFeatureIdentifier.PAST_ADMISSION_NOTES.featureString
                    )
                )
            ) {
                // The notes submode is added only for past appointment or past admission notes
                // features. Other past appointment links get no extra parameter.
                mergeParameter(params, Parameter("submode", "notes"))
            } else if (featureType == BaseFeatureType.FUTURE_APPOINTMENT) {
                val parameterNames = uri.queryParameterNames
                for (parameterName in parameterNames) {
                    // A csn that does not parse as a Long is also passed on as ecsn, and csn
                    // itself stays in the list. For example, csn=12345 adds nothing, while csn=abc
                    // adds ecsn=abc.
                    if ("csn".equals(parameterName, ignoreCase = true)) {
                        val csn = uri.getQueryParameter(parameterName)
                        if (csn?.toLongOrNull() == null) {
                            mergeParameter(params, Parameter("ecsn", uri.getQueryParameter(parameterName)))
                        }
                    }
                }

                if (matchesFeature(
                        deepLink,
                        DeepLinkFeatureIdentifier.START_VIDEO_VISIT.featureString
                    )
                ) {
                    mergeParameter(params, Parameter("startVideoVisit", "true"))
                }
            }

            return params
        }
    }
}
