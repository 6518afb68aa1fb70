/*
 * Supplies preview content for the secondary account screen by passing one fixed header and six
 * menu entries to AccountSecondaryComposable. lambda1 caches this object so the Surface wrapper
 * can draw it.
 */
package edu.alrizo.alrizo.ui.account.secondary

import androidx.compose.runtime.Composable
import edu.alrizo.alrizo.utility.navigation.FeaturePathId

// Preview content with sample menu options.
internal object AccountSecondaryPreviewContent : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The arguments are the header label with its identity text, the options in display order,
        // and an empty click callback, so tapping an entry in the preview does nothing. Each
        // option pairs its text with a FeaturePathId path.
        AccountSecondaryComposable(
            AccountLabelAndIdentity("Billing", "Jordan (MCN: 123-456-78)"),
            listOf(
                AccountSecondaryMenuOption(
                    "Pay my bill",
                    FeaturePathId.CHECKSYMPTOMS.path,
                ),
                AccountSecondaryMenuOption(
                    "Estimates",
                    FeaturePathId.TESTRESULTS.path,
                ),
                AccountSecondaryMenuOption(
                    "Apply for financial assistance",
                    FeaturePathId.NOTESANDDOCUMENTS.path,
                ),
                AccountSecondaryMenuOption(
                    "Referral Status",
                    FeaturePathId.MEDICATIONS.path,
                ),
                AccountSecondaryMenuOption(
                    "Billing and insurance questions",
                    FeaturePathId.HEALTHPROFILE.path,
                ),
                AccountSecondaryMenuOption(
                    "Financial Counseling Appointment",
                    FeaturePathId.FINANCIALCOUNSELING.path,
                ),
            ),
            {},
        )
    }
}
