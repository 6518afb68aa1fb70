/*
 * Builds the text of a reportable issue: a header line and a block of labeled fields. Each part
 * comes from string resources, which are English unless the caller asks for the device locale.
 */
package com.brivitra.patientengagement.core.model

import android.content.Context
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.utilities.LocaleUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import java.text.DateFormat
import java.util.Date
import java.util.Locale

fun ReportableIssue.getHeader(context: Context, shouldUseLocaleResources: Boolean = false): String {
    val resources = if (shouldUseLocaleResources) {
        context.resources
    } else {
        LocaleUtil.getEnglishResources(context)
    }
    return resources.getString(R.string.wp_reportable_issue_header_do_not_delete)
}

/**
 * Formats the current moment as a short date with a long time in the default locale, so the time
 * shown is when the text is built.
 */
private fun getLocalTime(): String {
    val shortDateFormat = DateFormat.SHORT
    val longTimeFormat = DateFormat.LONG
    val date = Date()
    val locale = Locale.getDefault()
    return DateFormat.getDateTimeInstance(shortDateFormat, longTimeFormat, locale)
        .format(date)
}

/**
 * Each pair is a label resource that takes the value as its format argument. A negative status
 * code becomes an empty string, so its line is dropped.
 */
fun ReportableIssue.toString(context: Context, shouldUseLocaleResources: Boolean = false): String {
    val formattedData = listOf(
        Pair(R.string.wp_reportable_issue_data_label_time, getLocalTime()),
        Pair(R.string.wp_reportable_issue_data_label_org_id, orgID),
        Pair(R.string.wp_reportable_issue_data_label_org_name, orgName),
        Pair(
            R.string.wp_reportable_issue_data_label_http_code,
            if (statusCode >= 0) statusCode.toString() else "",
        ),
        Pair(R.string.wp_reportable_issue_data_label_device_model, deviceModel),
        Pair(R.string.wp_reportable_issue_data_label_os_version, osVersion),
        Pair(R.string.wp_reportable_issue_data_label_app_version, appVersion),
        Pair(R.string.wp_reportable_issue_data_label_app_id, appID),
        Pair(R.string.wp_reportable_issue_data_label_url, url),
    )
    val resources = if (shouldUseLocaleResources) {
        context.resources
    } else {
        LocaleUtil.getEnglishResources(context)
    }
    // Null, empty or whitespace values are skipped, so only present fields get a line; e.g. with
    // orgName and url missing and statusCode -1, six lines are joined by newlines.
    return formattedData.mapNotNull {
        if (!StringUtils.isNullOrWhiteSpace(it.second)) {
            resources.getString(it.first, it.second)
        } else {
            null
        }
    }.joinToString("\n")
}
