package com.brivitra.patientengagement.authentication.login.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.activities.PreloginActivity
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin
import com.brivitra.patientengagement.core.extensions.labeledWith
import com.brivitra.patientengagement.core.extensions.prepending
import com.brivitra.patientengagement.core.locales.PELocale
import com.brivitra.patientengagement.core.model.ReportableIssue
import com.brivitra.patientengagement.core.model.getHeader
import com.brivitra.patientengagement.core.model.toString
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.core.utilities.LocaleUtil
import com.brivitra.patientengagement.core.utilities.WebUtil
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

/* Support email related extensions */
private const val EPIC_SUPPORT_EMAIL = "appsupport@vendor.example"

/**
 * Generate the body of the email
 */
val LoginFragment.emailEpicBody: String
    get() {
        // Returns an empty body when the fragment is detached, since the header and org list both
        // need a context.
        val ctx = context ?: return ""
        val issue = ReportableIssue()
        // URLEncoder does form encoding, which turns spaces into "+"; mail clients read a mailto
        // body as a URI, so "+" is swapped for "%20" to keep the spaces.
        return URLEncoder.encode(
                _emailEpicContent
                        + "\n\n" + issue.getHeader(ctx)
                        + "\n" + labeledListOfFavoriteOrgs
                        + "\n" + issue.toString(ctx),
                StandardCharsets.UTF_8.toString()
        ).replace("+", "%20")
    }

/**
 * Generate the list of favorite organizations for the email body.
 */
val LoginFragment.labeledListOfFavoriteOrgs: String
    get() {
        val ctx = context ?: return ""

        val orgs = _loginModel.favoriteOrgs
        // The no-favorites text and the label come from English resources, so support always gets
        // the list in one language whatever the device locale.
        val str = if (orgs.isEmpty()) LocaleUtil.getEnglishResources(ctx).getString(R.string.wp_login_email_help_no_favorite_orgs) else {
            // Each org becomes "Name(id)", indented as "    - " bullets, with a leading newline so
            // the list starts under its label.
            orgs.joinToString("\n") { "${it.orgName}(${it.orgId})" }
                    .prependIndent("    - ")
                    .prepending("\n")
                    .labeledWith(ctx, R.string.wp_login_email_help_favorite_orgs_label, PELocale.EnglishUS)
        }

        return str
    }

/**
 * Launch process for emailing support.
 */
fun LoginFragment.launchEmailEpic() {

    // Load the support email content.
    loadEmailEpicContent()

    // Show content to the user
    val content =
        """
        ${getString(R.string.wp_login_email_popup_message_p1)}
         • ${getString(R.string.wp_login_email_popup_topic_login)}
         • ${getString(R.string.wp_login_email_popup_topic_userpass)}
         • ${getString(R.string.wp_login_email_popup_topic_signup)}
         • ${getString(R.string.wp_login_email_popup_topic_proxyaccess)}
         • ${getString(R.string.wp_login_email_popup_topic_visibleinfo)}
         
         ${getString(R.string.wp_login_email_popup_message_p2)}
    """.trimIndent()


    // The alert is built with requireContext(), so this must only run while the fragment is
    // attached.
    val popup = AlertUtil.makeAlertFragment(
        requireContext(),
        emailEpicAlertDialogTheme,
        null,
        content,
        true
    )

    // Add action for FAQ
    popup.addPositiveButton(getString(R.string.wp_login_email_popup_FAQ_button)) { _, _ ->
        WebUtil.launchInternalBrowser(requireContext(), "https://vendor.example/Help", defaultTheme)
    }

    // Add action for Email
    popup.addNegativeButton(getString(R.string.wp_login_email_popup_email_button)) { _, _ ->

        // Compose Email
        val to = "mailto:$EPIC_SUPPORT_EMAIL"
        // The subject also uses English resources. The body has already been URL-encoded, so it is
        // appended to the mailto URI as it is.
        val subject = "?subject=${LocaleUtil.getEnglishResources(requireContext()).getString(R.string.wp_login_email_help_subject, "MyChart")}"
        val body = "&body=${emailEpicBody}"


        // ACTION_VIEW on a mailto URI lets the user pick a mail app. If no app can handle it,
        // startActivity throws.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(to + subject + body))
        try {
            requireContext().startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // No mail app is available, so there is nothing to launch.
        }
    }

    // Add action for cancel
    popup.addNeutralButton(getString(R.string.wp_login_email_popup_back_button), null)

    popup.show(childFragmentManager, null)
}

/**
 * Set or reset the status bar color based on the login theme.
 * @param login (Optional) Login theme that could provide an extra tint; null will prompt to use the default tint [IPETheme]
 */
fun LoginFragment.setStatusBarColor(login: OrganizationLogin?) {
    // Change color of status bar
    val prelogin  = activity as? PreloginActivity ?: return

    // A login theme, when given, supplies the status bar tint; otherwise the default theme's tint
    // is used.
    prelogin.setStatusBarColor(
        if (login != null)
            login.getLoginTheme(requireContext()).getBrandedColor(
                requireContext(),
                IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR
            )
        else
            defaultTheme.getBrandedColor(
                requireContext(),
                IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR
            )
    )
}
