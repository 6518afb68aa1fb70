/*
 * Implements the component-level deep link API by handing every request to DeepLinkManager. Each
 * execute overload funnels into executeEpicHttpDeepLink, filling in an empty EnumMap of params and
 * an empty HashSet of options where the caller gives none. Each construct overload funnels into
 * buildEpicHttpDeepLink or wraps a string in WebPortalDeepLink. The link pended for login lives in
 * DeepLinkManager.pendingDeepLink, shared state that the clear, get and org-id methods reset or
 * read; the org logout listeners set it before starting login.
 */
package epic.mychart.android.library.deeplink

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.session.IPEPerson
import epic.mychart.android.library.R
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult
import epic.mychart.android.library.dialogs.DialogUtil
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.general.ProxyUser
import epic.mychart.android.library.general.WebPortalDeepLink
import epic.mychart.android.library.utilities.TextUtil
import java.io.Serializable
import java.util.EnumMap

class DeepLinkComponentApi: IDeepLinkComponentAPI {
    override fun constructEpicHttpDeepLink(
        deepLinkFeatureId: DeepLinkFeatureIdentifier,
        params: HashMap<String, String>?,
        includeEpicHttpParam: Boolean
    ): IDeepLink {
        // includeEpicHttpParam is passed through as the externalLink flag; the two-argument
        // overload below always passes true.
        return buildEpicHttpDeepLink(deepLinkFeatureId, params, includeEpicHttpParam)
    }

    override fun execute(context: Context, url: String?): Boolean {
        // requestCode and fragment take their null defaults, so this runs the same as the
        // overloads that pass them as null.
        return executeEpicHttpDeepLink(context, url, EnumMap(DeepLinkParam::class.java), HashSet())
    }

    override fun constructEpicHttpDeepLink(
        feature: DeepLinkFeatureIdentifier,
        params: HashMap<String, String>?
    ): IDeepLink {
        return buildEpicHttpDeepLink(feature, params, true)
    }

    override fun execute(
        context: Context,
        url: String?,
        options: MutableSet<DeepLinkOption>
    ): Boolean {
        return executeEpicHttpDeepLink(context, url, EnumMap(DeepLinkParam::class.java), options, requestCode = null, fragment = null)
    }

    override fun execute(
        context: Context,
        url: String?,
        params: MutableMap<DeepLinkParam, Serializable>
    ): Boolean {
        return executeEpicHttpDeepLink(context, url, params, HashSet(), requestCode = null, fragment = null)
    }

    override fun execute(
        context: Context,
        url: String?,
        params: MutableMap<DeepLinkParam, Serializable>,
        options: MutableSet<DeepLinkOption>
    ): Boolean {
        return executeEpicHttpDeepLink(context, url, params, options, requestCode = null, fragment = null)
    }

    override fun makeIntentForActivity(
        deepLink: String,
        context: Context
    ): Intent? {
        return  DeepLinkManager.createIntentForUrl(deepLink, context)
    }

    override fun accessResultFor(
        deepLink: String,
        person: IPEPerson
    ): ComponentAccessResult {
        // The person is looked up by identifier. With no match the result is NOT_AUTHENTICATED and
        // the URL is never checked; otherwise DeepLinkManager's access check for that person is
        // mapped to its component value.
        val patient = ProxyUser.findPersonById(person.identifier)
        patient?.let {
            return DeepLinkManager.checkAccessForUrl(deepLink, it).componentValue()
        } ?: run {
            return ComponentAccessResult.NOT_AUTHENTICATED
        }
    }

    override fun execute(
        context: Context,
        link: IDeepLink?
    ): Boolean {
        // A null link still executes: its URL goes through as null with empty params and options,
        // and DeepLinkManager's result decides success.
        return executeEpicHttpDeepLink(context, link?.url, link?.params ?: EnumMap(DeepLinkParam::class.java), link?.launchOptions ?: HashSet(), requestCode = null, fragment = null)
    }

    override fun execute(
        context: Context,
        link: IDeepLink?,
        requestCode: Int?,
        fragment: Fragment?
    ): Boolean {
        return executeEpicHttpDeepLink(context, link?.url, link?.params ?: EnumMap(DeepLinkParam::class.java), link?.launchOptions ?: HashSet(), requestCode, fragment)
    }

    override fun clearDeepLinkPendedForLogin() {
        DeepLinkManager.pendingDeepLink = null
    }

    override fun getDeepLinkPendedForLogin(): IDeepLink? {
        return DeepLinkManager.pendingDeepLink
    }

    override fun getOrgIdCachePreLogin(): String? {
        // Null when nothing is pended or when the pended link gives no org id.
        return DeepLinkManager.pendingDeepLink?.getOrgId()
    }

    override fun constructDeepLinkFromUri(uri: Uri): IDeepLink {
       // The URI is passed in its full string form, the same way constructDeepLinkFromString takes
       // a raw string.
       return WebPortalDeepLink(uri.toString())
    }

    override fun constructDeepLinkFromString(deepLinkString: String): IDeepLink {
        return WebPortalDeepLink(deepLinkString)
    }


    /**
     * Returns true only for ExecuteSuccess. Any other result is turned into an error message,
     * which is shown in a generic-failure dialog only if the message is non-empty and the context
     * is an Activity that is not destroyed. From a non-Activity context, or with an empty message,
     * a failure returns false and shows no dialog.
     */
    private fun executeEpicHttpDeepLink(context: Context, url: String?, params: MutableMap<DeepLinkParam, Serializable>?, launchOptions: MutableSet<DeepLinkOption>, requestCode: Int? = null, fragment: Fragment? = null): Boolean {
        val executeResult = DeepLinkManager.executeUrlForResult(context, url, params, launchOptions, requestCode, fragment)
        if (executeResult != WPAPIDeepLinkExecuteResult.ExecuteSuccess) {
            val message = executeResult.getErrorMessage(context)
            if (!TextUtil.isEmpty(message) && context is Activity && !(context as Activity).isDestroyed) {
                DialogUtil.showMessageDialog(context, context.getString(R.string.wp_generic_failure_title), message)
            }
        }
        return (executeResult == WPAPIDeepLinkExecuteResult.ExecuteSuccess)
    }

    /**
     * Returns a new epichttp DeepLink object built from the parameters passed in.
     *
     * @param feature The deep link feature for the link to be built.
     * @param params Parameters for the deep link as a HashMap keyed by strings.
     * @param externalLink Passed on to DeepLinkManager when building the URL.
     */
    fun buildEpicHttpDeepLink(feature: DeepLinkFeatureIdentifier, params: HashMap<String, String>?, externalLink: Boolean): IDeepLink {
        val deepLinkString = DeepLinkManager.buildDeepLinkUrlWithFlag("epichttp://", feature, params, externalLink)
        return WebPortalDeepLink(deepLinkString)
    }

}
