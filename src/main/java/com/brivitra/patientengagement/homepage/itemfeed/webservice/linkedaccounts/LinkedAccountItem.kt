/*
 * Models one organization's entry on a page of the linked accounts feed cell. It is built from a
 * favorited phonebook entry or from an active or failed link, and then enriched through addActive
 * and addFailed as more links for the same organization arrive. Merging keeps the first non-null
 * image, location and organization, collects subject ids without duplicates and takes the brand
 * name from the latest link. The failed flag and the sign-up flags set by setSignUp decide which
 * redirect getSecondaryAction returns and which id getResolvedOrgId reports. updateGoToLabel reads
 * the subject list, so it reflects only subjects merged before it is called.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts

import android.content.Context
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.guard
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.auxiliary.SessionHelper
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.viewpager.ViewPagerFeedCell.PageItem
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl.ActionSource
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.Action

internal class LinkedAccountItem : PageItem, ActionSource {
    var orgId:String? = null
        private set
    /**
     * Location id matched against a link organization's ceLocationId; together with isPayvider,
     * the feed uses it as the key for deciding whether a new link merges into this item.
     */
    var dxoId:String? = null
        private set
    private var organizationId:String? = null
    private var brandName:String? = null
    var imageUrl:String?
        private set
    var loginLogoUrl:String?
        private set
    /**
     * Account ids of the subjects linked to this organization; empty for an item built only from a
     * phonebook entry.
     */
    var subjectIds = ArrayList<String>()
        private set
    private var canLogout: Boolean
    private var loginLabel:String? = null
    private var goToLabel:String? = null
    private var signUpLabel:String? = null
    var hasAlerts:Boolean
        private set
    private var canSignUp: Boolean = false
    private var isSignupAllowed = false
    var organization: LinkedOrganization?
        private set
    var isFailed:Boolean
        private set
    /**
     * Marks the second item created for a payvider organization, so the same organization can
     * appear once as a regular item and once as a payer item.
     */
    var isPayvider:Boolean
        private set

    /**
     * Takes the image and location from the organization; orgId is looked up in the cached
     * phonebook, so it stays null when no matching entry is cached.
     */
    constructor(org: LinkedOrganization, subjectId: String?) {
       organization = org
       dxoId = org.ceLocationId
       organizationId = org.organizationID
       brandName = org.organizationName
       imageUrl = org.imageURL
       loginLogoUrl = null
       hasAlerts = false
       canLogout = false
       isFailed = false
       isPayvider = false
       if (subjectId != null) {
           subjectIds.add(subjectId)
       }
       orgId = findOrgId(org)
    }

    /**
     * Favorite entries start with no linked organization or subjects, and canLogout is set to true
     * only here, so the logout action is reachable only for items that started from a phonebook
     * entry.
     */
    constructor(entry: IPEPhonebookEntry, context: Context) {
        orgId = entry.orgId
        dxoId = entry.dxoId
        organizationId  = null
        organization = null
        brandName = entry.myChartBrandName
        imageUrl = null
        loginLogoUrl = entry.orgLoginLogoUrl
        canLogout = true
        loginLabel = context.resources.getString(R.string.wp_switch_accounts_go_to_login)
        goToLabel = null
        hasAlerts = false
        isFailed = false
        isPayvider = false
    }

    /**
     * The delegated constructor needs copy.organization to be non-null, so only items holding an
     * organization can be copied. subjectIds is assigned by reference, so the copy and its source
     * share one list and a subject merged into either appears in both.
     */
    constructor(copy: LinkedAccountItem) : this(copy.organization!!, null) {
        imageUrl = copy.imageUrl
        loginLogoUrl = copy.loginLogoUrl
        isFailed = copy.isFailed
        hasAlerts = copy.hasAlerts

        subjectIds = copy.subjectIds
        orgId = copy.orgId
        dxoId = copy.dxoId
        organizationId  = copy.organizationId
        brandName = copy.brandName
        loginLabel = copy.loginLabel
        goToLabel = copy.goToLabel
        signUpLabel = copy.signUpLabel
        canSignUp = copy.canSignUp
        isSignupAllowed = copy.isSignupAllowed
        isPayvider = copy.isPayvider
    }

    constructor(active: ActiveLink, subjectId: String?) : this(active.organization, subjectId) {
        this.hasAlerts = active.hasAlerts
        this.isFailed = false
    }

    /**
     * Always starts as failed; setSignUp then decides whether a sign-up path exists.
     */
    constructor(context: Context, failed: FailedLink, subjectId: String?) : this(failed.organization, subjectId) {
        this.hasAlerts = false
        this.isFailed = true
        setSignUp(context, failed)
    }

    // Creates a copy of this item marked as the payvider entry
    fun copy(): LinkedAccountItem {
        val item = LinkedAccountItem(this)
        item.isPayvider = true
        return item
    }

    fun updateGoToLabel(context: Context, currentProxy: IPEPerson?) {
        // When guard yields a non-null result for the non-empty subject check, the label becomes
        // empty, so the home action carries an empty label.
        if (guard(subjectIds.count() > 0) != null) {
            goToLabel = ""
            return
        }
        val currentIdentifier = SessionHelper.getCurrentUserContext()?.user?.identifier
        goToLabel = context.resources.getString(R.string.wp_switch_accounts_go_to_self_account)

        // The subject label wins when the active proxy is one of this item's subjects but not the
        // signed-in user, or when the signed-in user is not among the subjects. For example,
        // subjects [A] with user U and no proxy gives the subject label, while subjects [U] with
        // proxy P outside the list keeps the self label.
        if (currentProxy != null && subjectIds.contains(currentProxy.identifier) && currentProxy.identifier != currentIdentifier) {
            goToLabel = context.resources.getString(R.string.wp_switch_accounts_go_to_subject_account)
        } else if (!subjectIds.contains(currentIdentifier)) {
            goToLabel = context.resources.getString(R.string.wp_switch_accounts_go_to_subject_account)
        }
    }

    fun addActive(active: ActiveLink, subjectId: String?) {
        merge(active.organization, subjectId)
        if (active.hasAlerts) {
            hasAlerts = true
        }
    }

    fun addFailed(context: Context, failed: FailedLink, subjectId: String?) {
        merge(failed.organization, subjectId)
        isFailed = true
        setSignUp(context, failed)
    }

    /**
     * Keeps the first non-null image, location id, organization id and organization, so later
     * links never overwrite them.
     */
    private fun merge(org: LinkedOrganization, subjectId: String?) {
       if (this.imageUrl == null) {
           imageUrl = org.imageURL
       }
       if (dxoId == null) {
           dxoId = org.ceLocationId
       }
       if(organizationId == null) {
           organizationId = org.organizationID
       }
       if (organization == null) {
           organization = org
       }
        subjectId?.let {
            if (this.subjectIds.contains(it).not()) {
                this.subjectIds.add(it)
            }
        }
        // Unlike the fields above, the brand name always takes the most recently merged
        // organization's name.
        brandName = org.organizationName
    }

    private fun setSignUp(context: Context, failed: FailedLink) {
        signUpLabel = context.resources.getString(R.string.wp_switch_accounts_go_to_sign_up)
        isSignupAllowed = failed.isSignupAllowed
        if (!isSignupAllowed) {
            canSignUp = false
            return
        } //No need to check further if sign-up isn't allowed

        // Defaults to false, so it stays false when there is no component API, no cached phonebook
        // or no entry with this orgId.
        canSignUp = false
        ComponentAPIProvider.getComponentAPIProvider()?.get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java).let { api ->
            api?.getCachedPhonebookEntries()?.let {
                val entry = it.find { entry -> entry.orgId == orgId }
                entry?.let { e ->
                    canSignUp = api.canLaunchSignUpWorkflow(e)
                }
            }
        }
    }

    override fun getPrimaryAction(): Action? = null
    
    /**
     * Branches are checked in order. An active item with an organization id goes home. A failed
     * item goes to sign-up when the workflow can launch, or else to the community manage-accounts
     * page if that feature is available. An item with a phonebook orgId and logout rights logs
     * out. For example, a favorite later marked failed with sign-up not allowed skips the first
     * three branches and returns the logout action.
     */
    override fun getSecondaryAction(): Action? {
        return if (StringUtils.isNullOrWhiteSpace(organizationId).not() && isFailed.not()) {
            Action("epichttp://home?isPayviderPayer=$isPayvider", goToLabel, Action.ActionUriType.REDIRECT)
        } else if (isFailed && canSignUp) {
            Action("epichttp://gotosignup", signUpLabel, Action.ActionUriType.REDIRECT)
        } else if (isFailed && isSignupAllowed) {
            val availableForCurrentOrg = ComponentAPIProvider
                .getComponentAPIProvider()?.get(ComponentAPIKey.HappyTogether, IH2GManageMyAccountComponentAPI::class.java)?.isCommunityManageMyAccountsFeatureAvailable()?:false
            if (availableForCurrentOrg) {
                return Action("epichttp://communitylinked", signUpLabel, Action.ActionUriType.REDIRECT)
            }
            // Returning null here hides the action instead of falling through to logout.
            null
        } else if (StringUtils.isNullOrWhiteSpace(orgId).not() && canLogout) {
            Action("epichttp://logout", loginLabel, Action.ActionUriType.REDIRECT)
        } else {
            null
        }
    }

    override fun getTertiaryAction():Action? = null
    
    /**
     * Shows the payer coverage name only for payer-only or payvider items whose organization has a
     * payer name and logo, and payerCvgName is then assumed non-null. Items without an
     * organization use the brand name.
     */
    fun getDisplayName():String? {
        return organization?.let {
            return if(isPayvider || it.isPayerOnly) {
                if (it.hasPayerNameAndLogo) {
                    it.payerCvgName!!
                } else {
                    brandName
                }
            } else {
                brandName
            }
        }?:brandName
    }

    /**
     * Follows the same order as getSecondaryAction: the link's organization id for active items,
     * null for failed items that allow sign-up but cannot launch it, and otherwise the phonebook
     * orgId if present.
     */
    fun getResolvedOrgId(): String? {
        return if (StringUtils.isNullOrWhiteSpace(organizationId).not() && isFailed.not()) {
            organizationId
        } else if ((isFailed && canSignUp.not() && isSignupAllowed)) {
            null
        } else if(StringUtils.isNullOrWhiteSpace(orgId).not()) {
            orgId
        } else {
            null
        }
    }

    fun isPayerOnlyOrPayvider(): Boolean {
        return organization?.isPayerOnly == true || isPayvider
    }

    fun hasSignUpOption(): Boolean {
        // True when sign-up is allowed even if the workflow cannot launch.
        return canSignUp or isSignupAllowed
    }

    companion object {
        /**
         * Looks up the cached phonebook entry whose dxoId equals the organization's ceLocationId,
         * then tries its fallbackCELocationId. Returns null when neither matches or when no API or
         * cache is present.
         */
        fun findOrgId(org: LinkedOrganization): String? {
            ComponentAPIProvider.getComponentAPIProvider()?.get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)?.let { api ->
                api.getCachedPhonebookEntries()?.let {
                    val entry = it.find { entry -> entry.dxoId == org.ceLocationId }
                    return (entry ?: it.find { entry -> entry.dxoId == org.fallbackCELocationId })?.orgId
                }
            }
            return null
        }
    }
}
