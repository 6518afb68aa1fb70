/*
 * Backs the onboarding welcome screen for either a first-time onboarding or a document-update
 * workflow. The factory builds the view model from a Workflow that must be supplied through extras
 * made by createExtras, because the key is private. Each present document gets a DocumentState
 * holding its own consent flow. The init collectors watch those flows and recompute the screen
 * state, so the complete button turns on only when every present document has consent.
 */
package com.brivitra.patientengagement.onboarding.ui

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.brivitra.patientengagement.core.component.util.applicationApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class OnboardingWelcomeViewModel(workflowModel: Workflow) : ViewModel() {
  data class OnboardingWelcomeUiState(
    /** Flag indicating the workflow is a document update. */
    val isDocumentUpdate: Boolean,
    val backgroundDisplayMode: BackgroundDisplayMode,
    val isWorkflowCompleteButtonEnabled: Boolean = false,
  )

  /**
   * The background is Static only when applicationApi exists and reports a branded app; a null
   * applicationApi falls back to Animated.
   */
  private val uiStateFlow: MutableStateFlow<OnboardingWelcomeUiState> =
    MutableStateFlow(
      OnboardingWelcomeUiState(
        workflowModel is Workflow.DocumentUpdate,
        if (applicationApi?.isBrandedApp() == true) BackgroundDisplayMode.Static
        else BackgroundDisplayMode.Animated),
    )

  val uiState: StateFlow<OnboardingWelcomeUiState> = uiStateFlow.asStateFlow()

  val firstDocument: DocumentState? = workflowModel.eulaModel?.let { DocumentState(it) }

  val secondDocument: DocumentState? = workflowModel.privacyPolicyModel?.let { DocumentState(it) }

  // The button is enabled once every present document has the user's consent.
  private fun updateWorkflowCompleteButton() {
    // An absent document counts as consented because null != false. For example, with no EULA and
    // privacy consent true, the button is enabled.
    uiStateFlow.update {
      it.copy(
        isWorkflowCompleteButtonEnabled =
          (firstDocument?.uiStateFlow?.value?.hasUserConsent != false) &&
            (secondDocument?.uiStateFlow?.value?.hasUserConsent != false),
      )
    }
  }

  sealed interface Workflow {
    data class FirstTimeOnboarding(
      override val eulaModel: DocumentModel?,
      override val privacyPolicyModel: DocumentModel,
    ) : Workflow

    data class DocumentUpdate(
      override val eulaModel: DocumentModel?,
      override val privacyPolicyModel: DocumentModel?,
    ) : Workflow

    val eulaModel: DocumentModel?

    val privacyPolicyModel: DocumentModel?
  }

  data class DocumentModel(val uri: Uri, val updateLastConsentInstant: () -> Unit)

  enum class BackgroundDisplayMode {
    Static,
    Animated,
  }

  companion object {
    private val workflowKey = object : CreationExtras.Key<Workflow> {}

    val FACTORY: ViewModelProvider.Factory =
      viewModelFactory() {
        // requireNotNull throws IllegalArgumentException when the extras lack a workflow, for
        // instance when no createExtras result was passed.
        initializer {
          OnboardingWelcomeViewModel(
            requireNotNull(this[workflowKey]) { "Workflow is required" },
          )
        }
      }

    fun createExtras(workflow: Workflow): CreationExtras {
      val extras = MutableCreationExtras()
      extras.set(workflowKey, workflow)
      return extras
    }
  }

  class DocumentState(val uri: Uri, val updateLastConsentInstant: () -> Unit) {

    constructor(documentModel: DocumentModel) : this(documentModel.uri, documentModel.updateLastConsentInstant)

    data class DocumentUiState(val hasUserConsent: Boolean = false)

    private val mutableUiStateFlow: MutableStateFlow<DocumentUiState> = MutableStateFlow(DocumentUiState())

    val uiStateFlow: StateFlow<DocumentUiState> = mutableUiStateFlow.asStateFlow()

    /**
     * StateFlow drops values equal to the current one, so repeating the same consent does not
     * trigger a recompute.
     */
    fun setUserConsent(consent: Boolean) {
      mutableUiStateFlow.update { it.copy(hasUserConsent = consent) }
    }
  }

  /**
   * Collecting a StateFlow delivers its current value at once, so the button is computed right
   * after construction, and collection lasts until viewModelScope is cancelled. If both documents
   * are null, neither collector starts and the button keeps its default, disabled.
   */
  init {
    viewModelScope.launch {
      val firstDocument = firstDocument ?: return@launch
      firstDocument.uiStateFlow.collect { updateWorkflowCompleteButton() }
    }

    viewModelScope.launch {
      val secondDocument = secondDocument ?: return@launch
      secondDocument.uiStateFlow.collect { updateWorkflowCompleteButton() }
    }
  }
}
