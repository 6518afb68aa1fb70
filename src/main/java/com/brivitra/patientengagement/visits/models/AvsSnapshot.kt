/*
 * Gson-mapped record of one after-visit summary document: its identifiers, file reference and file
 * token, title and read state. Every field is nullable, so an absent JSON key leaves it null.
 */
package com.brivitra.patientengagement.visits.models

import com.google.gson.annotations.SerializedName

data class AvsSnapshot(
    @SerializedName("DcsID") val dcsID: String?,
    @SerializedName("OrgID") val orgID: String?,
    @SerializedName("File") val file: String?,
    @SerializedName("FileToken") val fileToken: String?,
    @SerializedName("FileTokenUserID") val fileTokenUserID: String?,
    @SerializedName("Title") val title: String?,
    @SerializedName("IsUnread") val isUnread: Boolean?
)
