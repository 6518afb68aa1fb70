/*
 * Describes how a login was started: an org id, an optional website name and one Workflow case.
 * Three derived flags come from these: whether to prefer an exact org match, whether to warn on
 * switching, and whether to show a deep-link toast.
 */
package com.brivitra.patientengagement.authentication.login.models

/**
 * Data class containing the orgId (required), an optional website name and the login workflow.
 */
data class LoginWorkflowData(
    val orgId: String,
    val websiteName: String?,
    val workflow: Workflow
) {

    sealed class Workflow {
        data object Standard: Workflow()
        data object OrgSelect: Workflow()
        data object OrgSelectInternal: Workflow()
        data object PreLoginDeepLink: Workflow()
        data object SignUp: Workflow()
        data class AuthTokenLogin(val username: String?, val token: String): Workflow()
        data class OAuthTokenLogin(val token: String): Workflow()
        data class CentralAccessTokenLogin(val token: String): Workflow()
    }

    /**
     * This form sets no website name, so preferExactOrgMatch is false for Standard.
     */
    constructor(orgId: String, workflow: Workflow): this(orgId, null, workflow)

    /**
     * For example, Standard with websiteName set gives true, while Standard without one, or
     * SignUp, gives false.
     */
    val preferExactOrgMatch: Boolean
        get () = workflow is Workflow.OrgSelect || workflow == Workflow.OrgSelectInternal ||
                (workflow is Workflow.Standard && websiteName != null)

    /**
     * False for OrgSelectInternal, SignUp and the three token workflows. True for Standard,
     * OrgSelect and PreLoginDeepLink.
     */
    val shouldWarnUponSwitching: Boolean
        get () = workflow !is Workflow.OrgSelectInternal && workflow !is Workflow.AuthTokenLogin &&
                workflow !is Workflow.OAuthTokenLogin && workflow !is Workflow.CentralAccessTokenLogin &&
                workflow !is Workflow.SignUp

    val showLoginToAccessFeatureToast: Boolean
        get () = workflow is Workflow.PreLoginDeepLink
}
