/*
 * Holds eight values: two Boolean flags, an Int sequenceId and five strings, all made Parcelable
 * by Parcelize.
 */
package edu.alrizo.alrizo.data.model.graphql.generic.connectedDevices

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SubNavigation(val displayTitle: String, val icon: String, val isAuthorized: Boolean, val isExternal: Boolean, val path: String, val sequenceId: Int, val type: String, val typename: String) :
    Parcelable {
}
