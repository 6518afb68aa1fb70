/*
 * Keeps two selections as Compose MutableState so any UI that reads them recomposes when they
 * change: the saved current locale and an editable draft. The allowed list is read once at
 * construction. The current value comes from AppCompat's application locales, and the unspecified
 * locale stands for the system default. confirmLocaleChange, or the Save button of the
 * unsaved-changes dialog, leads into saveLocale, which persists the draft and then copies it into
 * the current value. Saving only takes effect after setUserContext has supplied a user context
 * with an organization identifier.
 */
package epic.mychart.android.library.locales

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.core.os.LocaleListCompat
import androidx.fragment.app.FragmentManager
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.locales.PELocale
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.core.utilities.StringUtilsKt
import epic.mychart.android.library.general.GeneralTheme
import epic.mychart.android.library.utilities.LocaleHelper
import epic.mychart.android.library.utilities.LocaleUtil

/**
 * Manages the state and logic of the Language Picker, including:
 * - Fetching the allowed app languages.
 * - Persisting user selection.
 * - Showing confirmation or warning dialogs.
 * - Theme colors.
 */
open class LanguagePickerState(context: Context) {
    /** List of all locales the user may pick from. */
    private val allowedLocales: List<PELocale>
    /** Map of [PELocale] to a boolean indicating whether another allowed locale shares its language. */
    private val localeNamesLazy: Lazy<Map<PELocale, Boolean>> =
        lazy {
            // Built on first use and then fixed for the life of this object. Example: with en-US,
            // en-GB and es-US allowed, both English locales map to true and es-US maps to false.
            getAllowedLocales().associateWith { l ->
                getAllowedLocales().any { it.language == l.language && it != l }
            }
        }
    /** The current user-selected locale. */
    private val currentLocale: MutableState<PELocale>
    /** The locale being modified in the picker. */
    private val draftLocale: Lazy<MutableState<PELocale>>
    /**
     * Set through setUserContext. While it is null or has no organization identifier, saveLocale
     * changes nothing.
     */
    private var userContext: UserContext? = null
    /**
     * Resolved once at construction, falling back to GeneralTheme when the current organization
     * supplies none.
     */
    private val theme: IPETheme = ContextProvider.getThemeForCurrentOrganization() ?: GeneralTheme()
    /**
     * Built on first read through getTheme(), so a subclass that overrides getTheme also changes
     * this color.
     */
    private val brandColorLazy: Lazy<Color> =
        lazy { Color(getTheme().getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR)) }
    /**
     * Must be assigned before it is read, or Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var scaffoldState: ScaffoldState

    init {
        allowedLocales = LocaleUtil.getAllowedLocales(context)
        // Only the first application locale is used. When AppCompat holds none, index 0 is null
        // and the picker starts on the system default entry.
        val current = AppCompatDelegate.getApplicationLocales()[0]?.let { PELocale.fromLocale(it) } ?: LanguagePickerFragment.unspecifiedLocale
        currentLocale = mutableStateOf(current)
        // The draft starts as a copy of the current value when first read. It then changes on its
        // own until saveLocale copies it back.
        draftLocale = lazy { mutableStateOf(getCurrentLocale().value) }
    }

    fun setUserContext(context: UserContext?) {
        userContext = context
    }

    fun getUserContext() = userContext

    open fun getAllowedLocales() = allowedLocales

    open fun getCurrentLocale() = currentLocale

    open fun getTheme() = theme

    open fun getBrandColor(): Color = brandColorLazy.value

    private fun getSharedLanguageMap(): Map<PELocale, Boolean> = localeNamesLazy.value

    fun getDraftLocale(): MutableState<PELocale> = draftLocale.value

    /**
     * Becomes true once the user picks a row other than the saved one, and false again after a
     * save that ran.
     */
    fun hasUnsavedChanges(): Boolean = getDraftLocale().value != getCurrentLocale().value

    fun getLocaleDisplayName(
        context: Context,
        pelocale: PELocale,
    ): String {
        if (pelocale == LanguagePickerFragment.unspecifiedLocale) return context.getString(R.string.wp_language_picker_system_default_row_primary_text)
        // A locale missing from the map counts as not sharing its language, so it gets the short
        // form.
        val renderLongForm = getSharedLanguageMap()[pelocale] ?: false
        val locale = pelocale.toLocale()
        // The title names the locale in its own language. Example: en-GB beside en-US reads
        // "English (United Kingdom)", while es-US alone reads "español".
        return if (renderLongForm) {
            locale.getDisplayName(locale)
        } else {
            locale.getDisplayLanguage(locale)
        }
    }

    fun getLocaleSubtitle(
        context: Context,
        pelocale: PELocale,
    ): String {
        if (pelocale == LanguagePickerFragment.unspecifiedLocale) return context.getString(R.string.wp_language_picker_system_default_row_secondary_text)
        val renderLongForm = getSharedLanguageMap()[pelocale] ?: false
        val locale = pelocale.toLocale()
        // The subtitle instead names the locale in the app's current language, using
        // LocaleUtil.currentLocale while the system default is saved. Example: with fr-FR saved,
        // es-US alone reads "espagnol".
        return if (getCurrentLocale().value == LanguagePickerFragment.unspecifiedLocale) {
            if (renderLongForm) {
                locale.getDisplayName(LocaleUtil.currentLocale)
            } else {
                locale.getDisplayLanguage(LocaleUtil.currentLocale)
            }
        } else {
            if (renderLongForm) {
                locale.getDisplayName(getCurrentLocale().value.toLocale())
            } else {
                locale.getDisplayLanguage(getCurrentLocale().value.toLocale())
            }
        }
    }

    /**
     * Decides whether to apply changes immediately or ask for confirmation.
     * Triggers a disclaimer if the selected language is not translated.
     */
    fun confirmLocaleChange(
        context: Context,
        fragmentManager: FragmentManager,
    ) {
        // Picking the system default never shows the disclaimer.
        if (getDraftLocale().value == LanguagePickerFragment.unspecifiedLocale) {
            saveLocale(context)
            return
        }

        // A draft counts as translated when a translated locale matches its language and script;
        // the region may differ.
        val matchedLocale = PELocale.getTranslatedLocales().firstOrNull { it.languageAndScriptMatch(getDraftLocale().value) }
        if (matchedLocale != null) {
            saveLocale(context)
        } else {
            // Here saving waits for the dialog's confirm button; cancelling leaves the draft
            // unsaved.
            showCustomLocaleDisclaimer(context, fragmentManager)
        }
    }

    private fun showCustomLocaleDisclaimer(
        context: Context,
        fragmentManager: FragmentManager,
    ) {
        // Title, body and confirm button all embed the draft's subtitle, which names the language
        // in the current app language.
        val dialogTitle =
            context.getString(
                R.string.wp_language_picker_custom_locale_disclaimer_dialog_title,
                userContext?.organization?.myChartBrandName,
                getLocaleSubtitle(context, getDraftLocale().value),
            )
        val dialogText =
            context.getString(
                R.string.wp_language_picker_custom_locale_disclaimer_dialog_text,
                userContext?.organization?.myChartBrandName,
                getLocaleSubtitle(context, getDraftLocale().value),
            )
        val customLocaleDisclaimerDialog =
            AlertUtil.makeAlertFragment(context, getTheme(), dialogTitle, dialogText, true)

        val onPositiveClick =
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                // Saving runs only after the user accepts the disclaimer.
                saveLocale(context)
            }

        val onNegativeClick =
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
            }

        customLocaleDisclaimerDialog.addPositiveButton(
            context.getString(R.string.wp_language_picker_custom_locale_disclaimer_dialog_confirm_button, getLocaleSubtitle(context, getDraftLocale().value)),
            onPositiveClick,
        )
        customLocaleDisclaimerDialog.addNegativeButton(context.getString(R.string.wp_generic_cancel), onNegativeClick)
        customLocaleDisclaimerDialog.show(fragmentManager, null)
    }

    private fun saveLocale(context: Context) {
        // Without an organization identifier this whole block is skipped. Nothing is stored and
        // the current locale keeps its old value.
        userContext?.organization?.identifier?.let { orgId ->
            val pelocale = getDraftLocale().value

            if (pelocale == LanguagePickerFragment.unspecifiedLocale) {
                // Clears the stored value; clearStoredLocale also resets the application locales
                // set by AppCompatDelegate, so the system language applies.
                LocaleHelper.clearStoredLocale(context, orgId)
            } else {
                // Sets the app-wide locale first, then stores the same code under the organization
                // identifier through LocaleHelper.
                val appLocales = LocaleListCompat.forLanguageTags(pelocale.code)
                AppCompatDelegate.setApplicationLocales(appLocales)
                LocaleHelper.storeLocale(orgId, pelocale.code)
            }
            // Copying the draft into the current value last makes hasUnsavedChanges false and
            // refreshes UI that reads the current state.
            getCurrentLocale().value = getDraftLocale().value
        }
    }

    fun showUnsavedChangesDialog(
        context: Context,
        fragmentManager: FragmentManager,
        host: IComponentHost?,
        componentFragmentId: Int,
    ) {
        // A draft equal to PELocale.Unspecified gets a generic message. Any other draft is named
        // in bold inside the message.
        val messageBodyText: CharSequence =
            if (getDraftLocale().value == PELocale.Unspecified) {
                context.getString(R.string.wp_language_picker_unsaved_changes_dialog_text_default)
            } else {
                // The lambda receives the styled placeholder and places it in the string resource;
                // the subtitle is wrapped in the given bold tags.
                StringUtilsKt.getStringWithStyledParameterHtml(
                    { placeholder -> context.getString(R.string.wp_language_picker_unsaved_changes_dialog_text, placeholder) },
                    getLocaleSubtitle(context, getDraftLocale().value),
                    "<b>",
                    "</b>",
                )
            }

        val unsavedChangesDialog =
            AlertUtil.makeAlertFragment(
                context,
                getTheme(),
                context.getString(R.string.wp_language_picker_unsaved_changes_dialog_title),
                messageBodyText,
                true,
            )

        // Saves, then closes the component. If saveLocale is skipped for lack of an organization
        // identifier, the component still closes.
        val onPositiveClick =
            DialogInterface.OnClickListener { dialog, _ ->
                saveLocale(context)
                host?.closeComponentFragment(componentFragmentId)
                dialog.dismiss()
            }
        // Discards the draft by closing the component without saving.
        val onNegativeClick =
            DialogInterface.OnClickListener { dialog, _ ->
                host?.closeComponentFragment(componentFragmentId)
                dialog.dismiss()
            }

        unsavedChangesDialog.addPositiveButton(context.getString(R.string.wp_generic_save), onPositiveClick)
        unsavedChangesDialog.addNegativeButton(
            context.getString(R.string.wp_language_picker_unsaved_changes_dialog_negative_button),
            onNegativeClick,
        )
        unsavedChangesDialog.show(fragmentManager, null)
    }
}
