/*
 * Resolves icon identifiers to Android drawable resource ids and drawables. Callers pass either an
 * IconId or a name string. Names go through IconId.fromIcon and then the iconResourceIds table.
 * getDrawable loads the drawable through ContextCompat for a name. getResourceIdWithPlaceholder
 * turns any failed or null lookup into the placeholder drawable id. No state changes after
 * initialization.
 */
package edu.alrizo.alrizo.utility.icons

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.alrizo.patient.R

object IconManager {
    @JvmField
    val iconResourceIds = mapOf(
        IconId.BEAKER to R.drawable.alrizo_universal_general_icon_beaker,
        IconId.BELL to R.drawable.alrizo_universal_general_icon_alert_bell,
        IconId.CALCULATOR to R.drawable.alrizo_universal_general_icon_calculator,
        IconId.CALENDAR to R.drawable.alrizo_universal_general_icon_calendar,
        IconId.CALENDAR_DATE_RANGE to R.drawable.alrizo_universal_general_icon_calendar_date_range,
        IconId.CAUTION to R.drawable.alrizo_universal_general_icon_caution,
        IconId.CHAT to R.drawable.alrizo_universal_general_icon_chat_message,
        IconId.CHECK to R.drawable.alrizo_universal_general_icon_check,
        IconId.CHEVRON_DOWN to R.drawable.alrizo_universal_general_icon_chevron_down,
        IconId.CHEVRON_LEFT to R.drawable.alrizo_universal_general_icon_chevron_left,
        IconId.CHEVRON_RIGHT to R.drawable.alrizo_universal_general_icon_chevron_right,
        IconId.CHEVRON_RIGHT_16PX to R.drawable.alrizo_universal_general_icon_chevron_right_16px,
        IconId.CHEVRON_RIGHT_24PX to R.drawable.alrizo_universal_general_icon_chevron_right_24px,
        IconId.CHEVRON_UP to R.drawable.alrizo_universal_general_icon_chevron_up,
        IconId.CLIPBOARD_ALT to R.drawable.alrizo_universal_general_icon_clipboard_alt,
        IconId.CLIPBOARD_MEDICAL_CROSS to R.drawable.alrizo_universal_general_icon_clipboard_medical_cross,
        IconId.CLOSE to R.drawable.alrizo_universal_general_icon_close,
        IconId.DATA to R.drawable.alrizo_universal_general_icon_data,
        IconId.DOCUMENT_BILLING to R.drawable.alrizo_universal_general_icon_document_billing,
        IconId.DOCUMENTS to R.drawable.alrizo_universal_general_icon_documents,
        IconId.DOCUMENTS_CHECK to R.drawable.alrizo_universal_general_icon_documents_check,
        IconId.EXTERNAL_LINK to R.drawable.ic_alrizo_universal_general_icon_external_link,
        IconId.EXTERNAL_LINK_24PX to R.drawable.alrizo_universal_general_icon_external_link_24px,
        IconId.EXTERNAL_LINK_ICON to R.drawable.ic_alrizo_universal_general_icon_external_link,
        IconId.GIVING_CHARITY to R.drawable.alrizo_universal_general_icon_giving_charity,
        IconId.INFO to R.drawable.alrizo_universal_general_icon_info,
        IconId.INFO_OUTLINE to R.drawable.alrizo_universal_general_icon_caution,
        IconId.INSURANCE to R.drawable.alrizo_universal_general_icon_insurance,
        IconId.LOCATION to R.drawable.alrizo_universal_general_icon_location_new,
        IconId.LOGO to R.drawable.alrizo_masterbrand_stacked_black_rgb,
        IconId.LOGO_WHITE to R.drawable.alrizo_masterbrand_stacked_white_rgb,
        IconId.LOGO_SMALL to R.drawable.alrizo_masterbrand_stacked_black_rgb_sm,
        IconId.MAIL to R.drawable.alrizo_universal_general_icon_mail,
        IconId.MEDICAL_CHART to R.drawable.alrizo_universal_general_icon_medical_chart,
        IconId.MEDICATION to R.drawable.alrizo_universal_general_icon_medication,
        IconId.MESSAGES to R.drawable.alrizo_universal_general_icon_chat_message,
        IconId.MICROSCOPE to R.drawable.alrizo_universal_general_icon_microscope,
        IconId.MONEY_COIN to R.drawable.alrizo_universal_general_icon_money_coin,
        IconId.PEOPLE to R.drawable.alrizo_universal_general_icon_people,
        IconId.PERSON_PHYSICIAN to R.drawable.alrizo_universal_general_icon_person_physician,
        IconId.PERSON_PLUS to R.drawable.alrizo_universal_general_icon_person_plus,
        IconId.PRESCRIPTION to R.drawable.alrizo_universal_general_icon_prescription,
        IconId.PHONE to R.drawable.alrizo_universal_general_icon_phone_outline,
        IconId.PLACEHOLDER to R.drawable.alrizo_universal_general_icon_placeholder,
        IconId.PROCESS to R.drawable.alrizo_universal_general_icon_process,
        IconId.QUESTION to R.drawable.alrizo_universal_general_icon_question,
        IconId.SEARCH_24PX to R.drawable.alrizo_universal_general_icon_search_24px,
        IconId.SYMPTOM_CHECKER to R.drawable.alrizo_universal_general_icon_clipboard_check,
        IconId.TABLET_CLINICAL to R.drawable.alrizo_universal_general_icon_tablet_clinical,
        IconId.TEST_TUBE to R.drawable.alrizo_universal_general_icon_test_tube,
        IconId.TEST_TUBE_POUR to R.drawable.alrizo_universal_general_icon_test_tube_pour,
        IconId.TIMELAPSE to R.drawable.alrizo_universal_general_icon_timelapse,
        IconId.VIRUS to R.drawable.alrizo_universal_general_icon_virus,
        IconId.WARN to R.drawable.alrizo_universal_general_icon_warn,
        IconId.SELECTED to R.drawable.selected_icon
    )

    /**
     * Evaluated on each access, it gives the same resource as the PLACEHOLDER entry in
     * iconResourceIds.
     */
    val placeholderResourceId: Int
        get() = R.drawable.alrizo_universal_general_icon_placeholder

    /**
     * Only name strings are accepted here, so the drawable is loaded only when the name resolves
     * through fromIcon and the table. Any other name returns null without touching the context.
     */
    fun getDrawable(context: Context, key: String): Drawable? {
        return getResourceId(key)?.let {
            ContextCompat.getDrawable(context, it)
        }
    }

    // Returns the resource ID on success, or null on failure:
    // 1. If a String is passed, we attempt to use IconId.fromIcon
    // 2. If an IconId is passed, we return value from iconResourceIds or null
    fun getResourceId(icon: Any?): Int? {
        // The branch is chosen by runtime type: a raw Int resource id, null or any other object
        // falls to else and yields null, even if it is a valid drawable id.
        return when (icon) {
            is String -> IconId.fromIcon(icon)?.let { iconId -> iconResourceIds[iconId] }
            is IconId -> iconResourceIds[icon]
            else -> null
        }
    }

    /**
     * The result is never null. A null icon hits the outer elvis, and a failed lookup hits the
     * inner one. For example, "bell" gives the alert_bell drawable, while "nope", 42 or null all
     * give placeholderResourceId.
     */
    fun getResourceIdWithPlaceholder(icon: Any? = null) =
        icon?.let { getResourceId(it) ?: placeholderResourceId } ?: placeholderResourceId
}
