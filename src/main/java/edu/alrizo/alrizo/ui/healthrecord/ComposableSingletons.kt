/*
 * Keeps two composable lambdas as fields of a single object, so each lambda is created once rather
 * than on every use. lambda_1 builds a fixed list of eight health record menu options and shows
 * them with HealthRecordScreenComposable, using a click handler that does nothing. Each option has
 * a title, an icon resource id from IconManager and a FeaturePathId path. lambda_2 shows lambda_1
 * as the content of a Material 3 Surface.
 */
package edu.alrizo.alrizo.ui.healthrecord

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import edu.alrizo.alrizo.utility.icons.IconId
import edu.alrizo.alrizo.utility.icons.IconManager
import edu.alrizo.alrizo.utility.navigation.FeaturePathId

/**
 * Static singletons used for JVM static field backing for lambda expressions.
 */
public object `ComposableSingletons$HealthRecordsScreenComposableKt` {
  /**
   * The menu list is rebuilt on every run, and the screen receives the options in the order
   * written here.
   */
  internal val lambda_1: @Composable () -> Unit = {
      val menuItems = listOf(MhrMenuOption(
          title="Check Symptoms",
          iconResourceId=IconManager.getResourceIdWithPlaceholder(IconId.SYMPTOM_CHECKER),
          path=FeaturePathId.CHECKSYMPTOMS.path
      ),
        MhrMenuOption(
        title="Test results",
        iconResourceId=IconManager.getResourceIdWithPlaceholder(IconId.BEAKER),
        path=FeaturePathId.TESTRESULTS.path
        ),
        MhrMenuOption(
        title="Clinical notes & documents",
        iconResourceId=IconManager.getResourceIdWithPlaceholder(IconId.DOCUMENTS_CHECK),
        path=FeaturePathId.NOTESANDDOCUMENTS.path
        ),
        MhrMenuOption(
        title="Medications & prescriptions",
        iconResourceId=IconManager.getResourceIdWithPlaceholder(IconId.MEDICATION),
        path=FeaturePathId.MEDICATIONS.path
        ),
        MhrMenuOption(
        title="Health profile",
        iconResourceId=IconManager.getResourceIdWithPlaceholder(IconId.MEDICAL_CHART),
        path=FeaturePathId.HEALTHPROFILE.path
        ),
        MhrMenuOption(
        title="Care plans",
        iconResourceId=IconManager.getResourceIdWithPlaceholder(IconId.GIVING_CHARITY),
        path=FeaturePathId.CAREPLANS.path
        ),
        MhrMenuOption(
        title="Manage health records",
        iconResourceId=IconManager.getResourceIdWithPlaceholder(IconId.CLIPBOARD_MEDICAL_CROSS),
        path=FeaturePathId.MANAGEHEALTHRECORDS.path
        ),
        MhrMenuOption(
        title="Research studies",
        iconResourceId=IconManager.getResourceIdWithPlaceholder(IconId.MICROSCOPE),
        path=FeaturePathId.RESEARCHSTUDIES.path
        ),
        )
        HealthRecordScreenComposable(
          mhrMenu = menuItems,
          onClick = { })
  }

  /**
   * The Surface gives lambda_1 its default background and content colours.
   */
  internal val lambda_2: @Composable () -> Unit = {
      Surface(content = lambda_1)
  }
}
