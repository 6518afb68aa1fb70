/*
 * Holds fixed composable lambdas that show HealthRecordSecondaryComposable with a sample account
 * label and a list of eight menu options. Each option pairs a title with an icon resource ID
 * looked up through IconManager and a path taken from FeaturePathId. The second lambda wraps the
 * first in a Material 3 Surface. Object properties are initialized from top to bottom, so the
 * first lambda already exists when the second one is built.
 */
package edu.alrizo.alrizo.ui.healthrecord.secondary

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import edu.alrizo.alrizo.ui.account.secondary.AccountLabelAndIdentity
import edu.alrizo.alrizo.ui.healthrecord.MhrMenuOption
import edu.alrizo.alrizo.utility.icons.IconId
import edu.alrizo.alrizo.utility.icons.IconManager
import edu.alrizo.alrizo.utility.navigation.FeaturePathId

/** Composable singletons for [HealthRecordSecondaryComposableKt]. */
object ComposableSingletonsHealthRecordSecondaryComposableKt {
    /**
     * None of the eight options sets hasSubNavigation or sequenceId, so all of them keep the
     * defaults of false and 0. Because every sequenceId is the same, the list order is the only
     * order these options carry. The last argument is an empty lambda, and the account label is a
     * fixed pair of strings.
     */
    internal val `lambda-1`: @Composable () -> Unit = {
        HealthRecordSecondaryComposable(
            AccountLabelAndIdentity(
                "Billing",
                "Alex (MCN: 123-456-78)"
            ),
            listOf(
                MhrMenuOption(
                    title = "Check Symptoms",
                    iconResourceId = IconManager.getResourceIdWithPlaceholder(
                        IconId.SYMPTOM_CHECKER
                    ),
                    path = FeaturePathId.CHECKSYMPTOMS.path
                ),
                MhrMenuOption(
                    title = "Test results",
                    iconResourceId = IconManager.getResourceIdWithPlaceholder(
                        IconId.BEAKER
                    ),
                    path = FeaturePathId.TESTRESULTS.path

                ),
                MhrMenuOption(
                    title = "Clinical notes & After Visit Summaries",
                    iconResourceId = IconManager.getResourceIdWithPlaceholder(
                        IconId.DOCUMENTS_CHECK
                    ),
                    path = FeaturePathId.NOTESANDDOCUMENTS.path
                ),
                MhrMenuOption(
                    title = "Medications & prescriptions",
                    iconResourceId = IconManager.getResourceIdWithPlaceholder(
                        IconId.MEDICATION
                    ),
                    path = FeaturePathId.MEDICATIONS.path
                ),

                MhrMenuOption(
                    title = "Health profile",
                    iconResourceId = IconManager.getResourceIdWithPlaceholder(
                        IconId.MEDICAL_CHART
                    ),
                    path = FeaturePathId.HEALTHPROFILE.path
                ),
                MhrMenuOption(
                    title = "Care plans",
                    iconResourceId = IconManager.getResourceIdWithPlaceholder(
                        IconId.GIVING_CHARITY
                    ),
                    path = FeaturePathId.CAREPLANS.path
                ),
                MhrMenuOption(
                    title = "Manage health records",
                    iconResourceId = IconManager.getResourceIdWithPlaceholder(
                        IconId.CLIPBOARD_MEDICAL_CROSS
                    ),
                    path = FeaturePathId.MANAGEHEALTHRECORDS.path
                ),
                MhrMenuOption(
                    title = "Research studies",
                    iconResourceId = IconManager.getResourceIdWithPlaceholder(
                        IconId.MICROSCOPE
                    ),
                    path = FeaturePathId.RESEARCHSTUDIES.path
                )
            ),
            {}
        )
    }
    /**
     * This initializer reads `lambda-1` when it runs. It must stay below that property so the
     * value passed as the Surface content has already been set.
     */
    internal val `lambda-2`: @Composable () -> Unit = {
        Surface(content = `lambda-1`)
    }
}
