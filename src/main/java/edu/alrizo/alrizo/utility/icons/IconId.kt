/*
 * Lists the icon identifiers the app knows, each with the name string used to look it up. Incoming
 * names are matched case-insensitively by fromIcon, and IconManager maps each constant to a
 * drawable resource.
 */
package edu.alrizo.alrizo.utility.icons

import java.util.Locale

/**
 * iconName is the lookup key; most are camelCase, but LOGO_WHITE and LOGO_SMALL use all-lowercase
 * names, which still match camelCase input because comparison ignores case.
 */
enum class IconId(val iconName: String) {
    BEAKER("beaker"),
    BELL("bell"),
    CALCULATOR("calculator"),
    CALENDAR("calendar"),
    CALENDAR_DATE_RANGE("calendarDateRange"),
    CAUTION("caution"),
    CHAT("chat"),
    CHECK("check"),
    CHEVRON_DOWN("chevronDown"),
    CHEVRON_LEFT("chevronLeft"),
    CHEVRON_RIGHT("chevronRight"),
    CHEVRON_RIGHT_16PX("chevronRight16px"),
    CHEVRON_RIGHT_24PX("chevronRight24px"),
    CHEVRON_UP("chevronUp"),
    CLIPBOARD_ALT("clipboardAlt"),
    CLIPBOARD_MEDICAL_CROSS("clipboardMedicalCross"),
    CLOSE("close"),
    DATA("data"),
    DOCUMENT_BILLING("documentBilling"),
    DOCUMENTS("documents"),
    DOCUMENTS_CHECK("documentsCheck"),
    EXTERNAL_LINK("externalLink"),
    EXTERNAL_LINK_24PX("externalLink24px"),
    EXTERNAL_LINK_ICON("externalLinkIcon"),
    GIVING_CHARITY("givingCharity"),
    INFO("info"),
    INFO_OUTLINE("infoOutline"),
    INSURANCE("insurance"),
    LOCATION("location"),
    LOGO("logo"),
    LOGO_WHITE("logowhite"),
    LOGO_SMALL("logosmall"),
    MAIL("mail"),
    MEDICAL_CHART("medicalChart"),
    MEDICATION("medication"),
    MESSAGES("messages"),
    MICROSCOPE("microscope"),
    MONEY_COIN("moneyCoin"),
    PEOPLE("people"),
    PERSON_PHYSICIAN("personPhysician"),
    PERSON_PLUS("personPlus"),
    PRESCRIPTION("prescription"),
    PHONE("phone"),
    PLACEHOLDER("placeholder"),
    PROCESS("process"),
    QUESTION("question"),
    SEARCH_24PX("search24px"),
    SYMPTOM_CHECKER("symptomChecker"),
    TABLET_CLINICAL("tabletClinical"),
    TEST_TUBE("testTube"),
    TEST_TUBE_POUR("testTubePour"),
    TIMELAPSE("timelapse"),
    VIRUS("virus"),
    WARN("warn"),

    SELECTED("selected");

    companion object {
        /**
         * Both sides are lowercased with Locale.ROOT, so results do not depend on the device
         * language; "ChevronDown" and "CHEVRONDOWN" both give CHEVRON_DOWN, "logoWhite" gives
         * LOGO_WHITE, and an unknown or empty name gives null.
         */
        fun fromIcon(icon: String): IconId? {
            // Scans entries in declaration order on every call and returns the first match, so two
            // names differing only in case would leave the later one unreachable.
            return entries.firstOrNull { it.iconName.lowercase(Locale.ROOT) == icon.lowercase(Locale.ROOT) }
        }
    }
}
