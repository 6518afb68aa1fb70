/*
 * Carries homepage text, link, image, new-tab, day-part and greeting values, every one nullable,
 * so any of them may be absent and construction still succeeds.
 */
package edu.alrizo.alrizo.data.model.graphql

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcel writing and reading from these constructor properties, in their
 * declared order.
 */
@Parcelize
data class Homepage(
    val mcsDisplayTitle: String?,
    val mcsShortDescription: String?,
    val msExternalLinkIconName: String?,
    val mcsLinkLabel: String?,
    val mcsLink: String?,
    val mcsIsExternal: Boolean?,
    val mccLink: String?,
    val mccImage: List<String>?,
    val mccNewTab: Boolean?,
    val mccAltText: String?,
    val mccLinkLabel: String?,
    val mccIsExternal: Boolean?,
    val mccDisplayTitle: String?,
    val mccShortDescription: String?,
    val pgDayParts: List<String>?,
    val pgWelcomeProxyLabel: String?,
    val pgWelcomeUserLabel: String?
) : Parcelable
