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
   * Sample menu of eight fixed entries for a preview; selecting an option does nothing.
   */
  internal val lambda_1: @Composable () -> Unit = {
      val menuItems = listOf(MhrMenuOption(
          menuTitle="Check Symptoms",
          drawableId=IconManager.getResourceIdWithPlaceholder(IconId.SYMPTOM_CHECKER),
          path=FeaturePathId.CHECKSYMPTOMS.path
      ),
        MhrMenuOption(
        menuTitle="Test results",
        drawableId=IconManager.getResourceIdWithPlaceholder(IconId.BEAKER),
        path=FeaturePathId.TESTRESULTS.path
        ),
        MhrMenuOption(
        menuTitle="Clinical notes & documents",
        drawableId=IconManager.getResourceIdWithPlaceholder(IconId.DOCUMENTS_CHECK),
        path=FeaturePathId.NOTESANDDOCUMENTS.path
        ),
        MhrMenuOption(
        menuTitle="Medications & prescriptions",
        drawableId=IconManager.getResourceIdWithPlaceholder(IconId.MEDICATION),
        path=FeaturePathId.MEDICATIONS.path
        ),
        MhrMenuOption(
        menuTitle="Health profile",
        drawableId=IconManager.getResourceIdWithPlaceholder(IconId.MEDICAL_CHART),
        path=FeaturePathId.HEALTHPROFILE.path
        ),
        MhrMenuOption(
        menuTitle="Care plans",
        drawableId=IconManager.getResourceIdWithPlaceholder(IconId.GIVING_CHARITY),
        path=FeaturePathId.CAREPLANS.path
        ),
        MhrMenuOption(
        menuTitle="Manage health records",
        drawableId=IconManager.getResourceIdWithPlaceholder(IconId.CLIPBOARD_MEDICAL_CROSS),
        path=FeaturePathId.MANAGEHEALTHRECORDS.path
        ),
        MhrMenuOption(
        menuTitle="Research studies",
        drawableId=IconManager.getResourceIdWithPlaceholder(IconId.MICROSCOPE),
        path=FeaturePathId.RESEARCHSTUDIES.path
        ),
        )
        HealthRecordScreenComposable(
          menuItems = menuItems,
          onOptionSelected = { })
  }

  /**
   * Wraps the sample menu in a Surface so it renders with a material background.
   */
  internal val lambda_2: @Composable () -> Unit = {
      Surface(content = lambda_1)
  }
}
