/*
 * Adapts a restricted-access session to IPEOrganization by answering organization queries from the
 * MyChartUser and phonebook entry given to the constructor. The identifier, brand, organization
 * and website names come from the phonebook entry. Allowed hosts, feature availability and
 * licensing come from the user. The theme is read from RestrictedAccessSession on each call, so it
 * reflects whatever that shared session holds at that moment rather than anything passed in.
 */
package com.brivitra.patientengagement.authentication.models

import android.content.Context
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2020
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2021
import com.brivitra.patientengagement.authentication.login.models.MyChartUser
import com.brivitra.patientengagement.authentication.utilities.RestrictedAccessSession
import com.brivitra.patientengagement.core.images.IImageLoaderListener
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.utilities.ErrorUtil

/**
 * Implements IPEOrganization using the user and phonebook entry of a restricted-access session
 */
class RestrictedAccessOrganization internal constructor(var user: MyChartUser, var phonebookEntry: IPEPhonebookEntry) : IPEOrganization {

    override fun getCustomString(context: Context, customString: IPEOrganization.OrganizationCustomString): String {
        ErrorUtil.throwInternalAppNotImplementedError()
        return ""
    }

    override fun getCustomString(context: Context, customString: IPEOrganization.OrganizationCustomString, parameters: Map<String, String>): String {
        ErrorUtil.throwInternalAppNotImplementedError()
        return ""
    }

    override fun getBaseImageUrlPath(): String? {
        ErrorUtil.throwInternalAppNotImplementedError()
        return null
    }

    override fun getBrandHeader(context: Context, listener: IImageLoaderListener) {
        ErrorUtil.throwInternalAppNotImplementedError()
    }

    override fun getBrandLogo(context: Context, listener: IImageLoaderListener, darkLogo: Boolean) {
        ErrorUtil.throwInternalAppNotImplementedError()
    }

    override fun getHasAcordexLicense(): Boolean {
        ErrorUtil.throwInternalAppNotImplementedError()
        return false
    }

    override fun shouldSuppressHomepageOnboarding(context: Context): Boolean {
        ErrorUtil.throwInternalAppNotImplementedError()
        return false
    }

    override fun getIdentifier(): String = phonebookEntry.orgId

    override fun getMyChartBrandName(): String = phonebookEntry.myChartBrandName

    /**
     * This returns a new ArrayList built from the user's allowedHosts, so a caller that adds or
     * removes entries changes only that list.
     */
    override fun getOrganizationAllowedHosts(): ArrayList<String> = ArrayList(user.allowedHosts)

    /**
     * A null organization name becomes an empty string so the non-null return type holds.
     */
    override fun getOrganizationName(): String = phonebookEntry.organizationName ?: ""

    /**
     * Each listed feature maps to one flag in one of the user's yearly service sets. Any feature
     * not listed is reported as unavailable.
     */
    override fun isFeatureAvailable(supportedFeature: SupportedFeature): Boolean {
        when (supportedFeature) {
            // All four COVID features depend on the single 2021 PRELOGIN_COVID_STATUS flag. For
            // example, a user with that flag gets true for COVID_TEST_RESULTS as well.
            SupportedFeature.PRELOGIN_COVID_STATUS, SupportedFeature.COVID_VACCINE_RECONCILIATION, SupportedFeature.COVID_STATUS_ALWAYS_ON, SupportedFeature.COVID_TEST_RESULTS -> return user.available2021Features.contains(EpicServicesAvailable2021.PRELOGIN_COVID_STATUS)
            SupportedFeature.HAPPY_TOGETHER -> return user.available2017Features.contains(EpicServicesAvailable2017.HAPPY_TOGETHER)
            SupportedFeature.COVID_STATUS -> return user.available2020Features.contains(EpicServicesAvailable2020.COVID_STATUS)
            else -> return false
        }
    }

    /**
     * Licensing follows the session's user, not the phonebook entry.
     */
    override fun isLicensedFeatureEnabled(licensedFeature: String): Boolean {
        return user.isLicensedFeatureEnabled(licensedFeature)
    }

    override fun getWebsiteName(): String? = phonebookEntry.websiteName

    /**
     * This may be null when the session holds no theme.
     */
    override fun getTheme(): IPETheme? = RestrictedAccessSession.theme
}
