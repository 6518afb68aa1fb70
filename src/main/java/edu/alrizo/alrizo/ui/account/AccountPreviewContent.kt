/*
 * Builds a fixed sample account menu and renders it through AccountComposable with a click handler
 * that does nothing. AccountPreviewSurface reaches this code through lambda_1 of the singleton
 * holder, which wraps INSTANCE. On each call the code either skips, when the composer allows it,
 * or builds the list, fetches the remembered callback and composes. Trace start and end calls
 * surround that work only while tracing is active.
 */
package edu.alrizo.alrizo.ui.account

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.alrizo.patient.R
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.utility.icons.IconManager

class AccountPreviewContent : Function2<Composer, Int, Unit> {
  @Composable
  @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
  override fun invoke(composer: Composer, changed: Int) {
    // When changed is 2 and the composer is skipping, nothing is recomposed; when changed is 3, or
    // the composer cannot skip, the body runs.
    if ((changed and 3) == 2 && composer.skipping) {
      composer.skipToGroupEnd()
    } else {
      if (isTraceInProgress()) {
        // This key equals the one given to composableLambdaInstance for lambda_1.
        traceEventStart(867073357, changed, -1, "edu.alrizo.alrizo.ui.account.ComposableSingletons\$AccountComposableKt.lambda-1.<anonymous> (AccountComposable.kt:227)")
      }

      // One header cell, six menu options and a logout cell, in display order.
      val testData = listOf(
          AccountHeaderCell("TM", "Testy McTesterson",
              VarArgResourceString(R.string.account_mcn_formatted_id, "11-123-000"),
              VarArgResourceString(R.string.account_proxy_count_format, 9),
              VarArgResourceString(R.string.account_switch_button_label), true),
          AccountMenuOption("Switch Patient", IconManager.getResourceIdWithPlaceholder("beaker")),
          AccountMenuOption("Billing", IconManager.getResourceIdWithPlaceholder("documentBilling")),
          AccountMenuOption("Insurance on file", IconManager.getResourceIdWithPlaceholder("insurance")),
          AccountMenuOption("Account settings", IconManager.getResourceIdWithPlaceholder("data")),
          AccountMenuOption("Caregiver access", IconManager.getResourceIdWithPlaceholder("personPlus")),
          AccountMenuOption("Support", IconManager.getResourceIdWithPlaceholder("givingCharity")),
          AccountLogoutCell(VarArgResourceString(R.string.dialog_patient_logout_confirmation_text))
      )
      composer.startReplaceGroup(718756067)
      var remembered: Any? = composer.rememberedValue()
      // The value is Empty only the first time this slot is composed, so the no-op handler is
      // created once and the same instance is read back afterwards.
      if (remembered == Composer.Companion.Empty) {
        remembered = { _: Any -> }
        composer.updateRememberedValue(remembered)
      }

      @Suppress("UNCHECKED_CAST")
      val onOptionClick = remembered as (Any) -> Unit
      composer.endReplaceGroup()
      AccountComposable(testData, onOptionClick)
      if (isTraceInProgress()) {
        traceEventEnd()
      }

    }
  }

  companion object {
    val INSTANCE: AccountPreviewContent = AccountPreviewContent()
  }
}
