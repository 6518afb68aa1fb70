/*
 * Wraps a deep link URL together with a parameter map and a set of launch options, and derives
 * routing data from the URL. The feature string is the URL with its scheme, query and bracketed
 * suffix cut off. isCustomSchemeLink uses that feature to decide whether query parameters are
 * gathered into a case-insensitive map. Accessors such as wprId and getOrgId read an explicit
 * param first and fall back to that map. The feature and the map are each computed lazily, once
 * per instance, and DeepLinkRouter supplies feature types, activity identifiers and query
 * parameters. Copies and links built from other links keep the same params map and options set as
 * their source.
 */
package epic.mychart.android.library.general

import com.brivitra.patientengagement.core.deeplink.DeepLinkContext
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.deeplink.IDeepLinkLoader
import com.brivitra.patientengagement.core.model.IOrganizationInfo
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.WebUtil
import com.brivitra.patientengagement.core.utilities.guard
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier
import epic.mychart.android.library.api.interfaces.IWPDeepLink
import epic.mychart.android.library.api.interfaces.IWPPerson
import epic.mychart.android.library.api.interfaces.WPAPIDeepLinkOption
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.springboard.BaseFeatureType
import epic.mychart.android.library.utilities.TextUtil
import epic.mychart.android.library.webapp.Parameter
import java.io.Serializable
import java.util.EnumMap
import java.util.Locale
import java.util.TreeMap

class WebPortalDeepLink(private var link: String = "", private var paramMap: MutableMap<DeepLinkParam, Serializable> = EnumMap(DeepLinkParam::class.java), private var options: MutableSet<DeepLinkOption> = HashSet()): IWPDeepLink, IDeepLink, Serializable {
    override fun getUrl(): String = link
    override fun getParams(): MutableMap<DeepLinkParam, Serializable> = paramMap
    override fun setParams(params: MutableMap<DeepLinkParam, Serializable>) { paramMap = params }
    /**
     * Keeps the source link's params map and options set, so later changes through either link
     * show in both.
     */
    constructor(deeplink: IDeepLink) : this(deeplink.url.trim(), deeplink.params, deeplink.launchOptions as MutableSet<DeepLinkOption>)
    fun isFromFeatureExternal(): Boolean {
        // When the guard on FromFeatureAndCodeModule yields a non-null value, the result is false
        // without asking DeepLinkRouter.
        val isFromCode = guard(launchOptions.contains(DeepLinkOption.FromFeatureAndCodeModule)) != null
        return if(isFromCode) {
            false
        } else {
            // Otherwise only the OPEN_URL and EXTERNAL_PAYMENT_WINDOW feature types count.
            when(DeepLinkRouter.getFeatureType(this)) {
                BaseFeatureType.OPEN_URL,
                BaseFeatureType.EXTERNAL_PAYMENT_WINDOW -> true
                else -> false
            }
        }
    }

    fun isExternalDeepLink(): Boolean {
        // Same pattern as isFromFeatureExternal, but keyed on the ExternalDeepLink option.
        val isExternalDeepLink = guard(launchOptions.contains(DeepLinkOption.ExternalDeepLink)) != null
        return if(isExternalDeepLink) {
            false
        } else {
            when(DeepLinkRouter.getFeatureType(this)) {
                BaseFeatureType.OPEN_URL,
                BaseFeatureType.EXTERNAL_PAYMENT_WINDOW -> true
                else -> false
            }
        }
    }

    /**
     * Return feature type for this deeplink
     */
    val featureType: BaseFeatureType
        get() = DeepLinkRouter.getFeatureType(this)

    /**
     * Add a param and value to the current deeplinks query params
     * @param param Name of the query param
     * @param value Value to put into query param
     * @return This deep link with the newly added query param
     */
    fun addQueryParam(param: String?, value: String?): WebPortalDeepLink {
        // Passes true for override.
        return this.addQueryParam(param, value, true)
    }

    /**
     * Add a param and value to the current deeplinks query params
     * @param param Name of the query param
     * @param value Value to put into query param
     * @param override Passed on to WebUtil.addQueryParamToUrl
     * @return This deep link with the newly added query param
     */
    fun addQueryParam(param: String?, value: String?, override: Boolean): WebPortalDeepLink {
        // A null or empty name or value leaves the link unchanged.
        if (TextUtil.isEmpty(param) || TextUtil.isEmpty(value)) return this

        // The cached derivedParams and normalizedFeature are not recomputed after this change.
        link = WebUtil.addQueryParamToUrl(url, param, value, override)
        return this
    }

    /**
     * Compares deep link with a String ignoring the scheme.
     * @param rhs The string to compare with
     * @param caseSensitive Case sensitive or not
     * @return True if the strings are equal ignoring the scheme
     */
    fun equalsIgnoringScheme(rhs: String, caseSensitive: Boolean): Boolean = StringUtils.schemeInsensitiveCompare(url, rhs, caseSensitive)

    /**
     * Built on first read and then kept, so later URL or param changes are not reflected here.
     */
    private val derivedParams: Map<String, String> by lazy { buildNormalizedParams() }

    /**
     * Renames the generated getter so it does not clash on the JVM with the public
     * getNormalizedFeature().
     */
    @get:JvmName("cachedNormalizedFeature")
    private val normalizedFeature: String by lazy { computeFeature() }

    /**
     * Read once when the instance is constructed.
     */
    private val universalLinkDomains: List<String> = MyChartManager.getUniversalLinkDomains()


    override fun setOptions(options: MutableSet<DeepLinkOption>) {
        this.options = options
    }

    override fun getOptions(): MutableSet<WPAPIDeepLinkOption> {
        // Only SwitchPersonContext has an API counterpart; every other option is dropped from the
        // result.
        return this.options.mapNotNull {
            when (it) {
                DeepLinkOption.SwitchPersonContext -> WPAPIDeepLinkOption.SwitchPersonContext
                else -> null
            }
        }.toMutableSet()
    }

    override fun getApiActivity(): WPAPIActivityIdentifier {
        return DeepLinkRouter.getApiActivityIdentifier(this)
    }

    /**
     * Null when there is no wprId, no user context, or no person with a matching identifier.
     */
    override fun getPerson(): IWPPerson? = wprId?.let { wprId ->
        val context = ProxyUser.getUserContext()
        context?.personList?.firstOrNull { wpPerson ->
            wpPerson.identifier == wprId
        } as? IWPPerson
    }

    override fun copyWithNewUrl(url: String): IDeepLink {
        // The copy gets the same params map and options set, not new ones.
        return WebPortalDeepLink(url, params, launchOptions)
    }

    override fun getLaunchOptions(): MutableSet<DeepLinkOption> {
        return options
    }

    fun isCustomSchemeLink(): Boolean {
        // A push notification context with an empty id rules the link out before the URL is looked
        // at.
        pushNotificationContext?.let {
            if (TextUtil.isEmpty(it.id)) return false
            // Without a url the link only counts if its data can be loaded from the server
            if (TextUtil.isEmpty(url)) {
                // Both the option and a DataLoader of the loader type are required.
                return launchOptions.contains(DeepLinkOption.RetrieveExtraDataFromServer)
                    && params[DeepLinkParam.DataLoader] is IDeepLinkLoader
            }
        }
        val idxOfSeparator = url.indexOf('&')
        if (idxOfSeparator > -1) {
            val idxOfQuestionMark = url.indexOf('?')
            if (idxOfQuestionMark < 0 || idxOfQuestionMark > idxOfSeparator) return false
        }

        return url.contains("://")
            && !url.startsWith("http://")
            && !url.startsWith("https://")
            && !TextUtil.isEmpty(normalizedFeature)
    }

    fun hasUniversalLinkDomain(): Boolean {
        // An empty domain list gives false.
        for (domain in universalLinkDomains) {
            if (WebUtil.doesURLStringContainHost(url, domain)) {
                return true
            }
        }

        return false
    }

    fun buildNormalizedParams(): MutableMap<String, String>  {
        // Keys compare without case, so query names "OrgId" and "orgid" end up as one entry, with
        // the later value winning.
        val normalizedParams: MutableMap<String, String> = TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER)
        // Links that are not custom-scheme links give an empty map.
        val isCustomSchemeLink = isCustomSchemeLink()
        if(isCustomSchemeLink) {
            for(param in DeepLinkRouter.getQueryParameters(this)) {
                if ("h2g_org_id".equals(param.name,  ignoreCase = true)) {
                    // Any casing of this name is stored under the canonical key, so the lookups
                    // below find it.
                    normalizedParams["h2g_org_id"] = param.value
                }
                else if ("remoteOrgName".equals(param.name, ignoreCase = true)) {
                    val orgName = param.value
                    // A '+' is turned into a space, e.g. "North+Clinic" becomes "North Clinic".
                    normalizedParams["remoteOrgName"] = orgName.replace("+", " ")
                }
                else {
                    normalizedParams[param.name] = param.value
                }
            }
            (params[DeepLinkParam.RemoteOrgId] as? String)?.let { normalizedParams["h2g_org_id"] = it}
            (params[DeepLinkParam.RemoteOrgName] as? String)?.let { normalizedParams["remoteOrgName"] = it}
            (params[DeepLinkParam.RemoteOrgImageUrl] as? String)?.let {  normalizedParams["remoteOrgLogoUrl"] = it}
            // Links whose feature starts with "url" keep the whole tail of the URL as the value,
            // since that value may hold '&' and '?' of its own.
            if (TextUtil.toLowerCaseUs(normalizedFeature).startsWith("url")) {
                val urlValue = url
                val lowerCaseUrl = TextUtil.toLowerCaseUs(urlValue)
                if (lowerCaseUrl.contains("url=")) {
                    // The search ignores case like the check above, so "URL=" is found as well.
                    val paramIndex = urlValue.indexOf("url=", ignoreCase = true)
                    val paramValue = urlValue.substring(paramIndex + 4)
                    normalizedParams["url"] = paramValue
                }
            }
        }
        return normalizedParams
    }

    private fun computeFeature(): String {
        var linkPart = withoutScheme().url

        // Capitalization-safe
        linkPart = linkPart.lowercase(Locale.US)
        // Only the part before the first '?' is kept.
        linkPart = linkPart.split(Regex("\\?")).toTypedArray()[0]

        // Cut off a bracketed suffix
        linkPart = linkPart.split(Regex("\\[")).toTypedArray()[0]
        // Any path below the org select feature maps to that feature alone.
        if (linkPart.startsWith(DeepLinkFeatureIdentifier.ORG_SELECT.featureString + "/")) {
            return DeepLinkFeatureIdentifier.ORG_SELECT.featureString
        }

        // Allow for nested bracket at the end of the link
        val index = linkPart.indexOf('[')
        if (index != -1) {
            linkPart = linkPart.substring(0, index)
        }

        // Only '/' and space are trimmed from both ends.
        return linkPart.trim { it == '/' || it == ' ' }
    }

    /**
     * Returns a copy of the url with the scheme removed. If there's no scheme,
     * the url will not be changed. Does not modify this instance.
     */
    fun withoutScheme(): WebPortalDeepLink {
        // The copy shares params and options with this link, and only its URL string differs.
        val copy = WebPortalDeepLink(url, params, launchOptions)
        val start = copy.url.indexOf("://")
        // With no "://" the copy keeps the URL as it is.
        if (start == -1) return copy
        copy.link = copy.url.substring(start + 3) // strip off the scheme
        return copy
    }

    val encryptedAccountId: String?
        get() = params[DeepLinkParam.EncryptedAccountId] as? String ?: derivedParams["eAccountId"]

    val pushNotificationWebsiteName: String?
        get() = pushNotificationContext?.websiteName

    fun getNormalizedFeature(): String {
        return normalizedFeature
    }

    val pushNotificationContext: DeepLinkContext.PushNotification?
        get() = context as? DeepLinkContext.PushNotification

    val context: DeepLinkContext?
        get() = params[DeepLinkParam.Context] as? DeepLinkContext

    fun getOrgId(): String? {
        // An explicit OrgId param wins over an "orgid" query value, which is matched in any
        // casing.
        return params[DeepLinkParam.OrgId] as? String ?: derivedParams["orgid"]
    }

    val wprId: String?
        get() = params[DeepLinkParam.WprId] as? String ?: derivedParams["wprid"]

    fun toParameterList(): ArrayList<Parameter> {
        val parameterList = ArrayList<Parameter>()
        if (isCustomSchemeLink()) {
            // Builds a fresh map instead of reading the cached one, so the list follows the
            // current URL. Entries come out in case-insensitive key order.
            val params = buildNormalizedParams()
            for(key in params.keys){
                parameterList.add(Parameter(key, params[key]))

            }
        }
        return parameterList
    }

    override fun setExternalOrgInfo(externalOrgInfo: IOrganizationInfo?) {
        // Only external organizations with a non-empty ID are recorded. A null name or logo URL is
        // stored as an empty string.
        if (externalOrgInfo != null && !TextUtil.isEmpty(externalOrgInfo.organizationID) && externalOrgInfo.isExternal) {
            params[DeepLinkParam.RemoteOrgId] = externalOrgInfo.organizationID
            params[DeepLinkParam.RemoteOrgName] = externalOrgInfo.organizationName ?: ""
            params[DeepLinkParam.RemoteOrgImageUrl] = externalOrgInfo.logoUrl ?: ""
        }
    }


    companion object DeepLinkFactory : Any() {

        fun create(
            url: String?,
            params: MutableMap<DeepLinkParam, Serializable>?,
            options: MutableSet<DeepLinkOption>?
        ): WebPortalDeepLink {
            // A null URL becomes an empty string, and missing params or options become new empty
            // collections.
            val trimmedUrl: String = url?.trim().orEmpty()
            val paramMap: MutableMap<DeepLinkParam, Serializable> = params ?: EnumMap(DeepLinkParam::class.java)
            val optionSet: MutableSet<DeepLinkOption> = options ?: HashSet()
            return WebPortalDeepLink(trimmedUrl, paramMap, optionSet)
        }

        @JvmStatic
        fun fromLinkOrNull(deepLink: IDeepLink?): WebPortalDeepLink? {
            return deepLink?.let { fromLink(it) }
        }

        fun fromLink(deepLink: IDeepLink): WebPortalDeepLink {
            // Trims the URL but keeps the source's params map and options set.
            return WebPortalDeepLink(deepLink.url.trim(), deepLink.params, deepLink.launchOptions as MutableSet<DeepLinkOption>)
        }

        internal fun fromWPLink(deepLink: IWPDeepLink): WebPortalDeepLink {
            return if(deepLink is IDeepLink) {
                fromLink(deepLink)
            } else {
                // A link that is not an IDeepLink starts with empty params. Options are converted
                // by name, and valueOf throws IllegalArgumentException if no DeepLinkOption has
                // that name.
                WebPortalDeepLink(deepLink.url, options = deepLink.options.map { DeepLinkOption.valueOf(it.name) }.toMutableSet())
            }
        }

        @JvmStatic
        fun fromWPLinkOrNull(deepLink: IWPDeepLink?): WebPortalDeepLink? {
            return deepLink?.let { fromWPLink(deepLink) }
        }
    }

    /**
     * Uses the same three values as equals. Because all three can change, a link's hash changes
     * once it is mutated.
     */
    override fun hashCode(): Int = 31 * (31 * url.hashCode() + params.hashCode()) + options.hashCode()
    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other !is WebPortalDeepLink -> false
        this.url != other.url -> false
        this.params != other.params -> false
        this.options != other.options -> false
        else -> true
    }
    /**
     * A null value gives an empty URL, and params and options start out empty.
     */
    constructor(value: String?): this(value?.trim().orEmpty(), EnumMap(DeepLinkParam::class.java), HashSet())
    override fun toString(): String = "DeepLink(url=${this.url}, params=${this.params}, options=${this.options})"
}
