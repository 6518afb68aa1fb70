/*
 * Carries a consent dialog's title, text pieces, link target and button labels, with onAction
 * taking the user's choice as a Boolean.
 */
package edu.alrizo.alrizo.ui.gdpr.models

import edu.alrizo.alrizo.ui.model.VarArgResourceString

/**
 * Only title, hyperLinkUri and the two button labels are plain Strings; all other text is
 * VarArgResourceString.
 */
data class GDPRModalModel (
    val title: String,
    val body: VarArgResourceString,
    val linkPrimer: VarArgResourceString,
    val hyperLinkPre: VarArgResourceString,
    val hyperLink: VarArgResourceString,
    val hyperLinkPost: VarArgResourceString,
    val hyperLinkUri: String,
    val ctaPositiveLabel: String,
    val ctaNegativeLabel: String,
    val onAction: (hasConsent: Boolean) -> Unit
)
