/*
 * Extension on SupportOptionsFragment that builds one encoded text block for a support issue: a
 * newline, the issue header, a newline, the issue body and a closing newline.
 */
package com.brivitra.patientengagement.authentication.login.fragments

import com.brivitra.patientengagement.core.model.ReportableIssue
import com.brivitra.patientengagement.core.model.getHeader
import com.brivitra.patientengagement.core.model.toString
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

/**
 * URL-encodes the header and details of the current reportable issue.
 */
fun SupportOptionsFragment.issueInfoMnemonic(hasPHI: Boolean = false): String {
    // With no attached context the result is an empty string.
    val context = context ?: return ""
    // Without a stored issue, a fresh ReportableIssue is built from the context and the
    // organization's phonebook entry, which may be null.
    val issue = reportableIssue
            ?: ReportableIssue(context, organization?.phonebookEntry)
    // URLEncoder applies form encoding, so spaces become + and each newline becomes %0A.
    val encodedHeader = URLEncoder.encode("\n" +
            issue.getHeader(context, hasPHI) + "\n" +
            issue.toString(context, hasPHI) + "\n",
            StandardCharsets.UTF_8.toString())
    return encodedHeader
}
