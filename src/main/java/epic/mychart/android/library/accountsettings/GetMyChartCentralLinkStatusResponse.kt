/*
 * A Gson model for a link-status reply, where each property reads the JSON key named in the
 * SerializedName on its backing field.
 */
package epic.mychart.android.library.accountsettings

import com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts.LinkedOrganization
import com.google.gson.annotations.SerializedName

/**
 * Only the linked authority is mutable and nullable, and it stays null when that key is absent.
 */
data class GetMyChartCentralLinkStatusResponse(
    @field:SerializedName("IsLinkedToMyChartCentral")
    val isLinkedToMyChartCentral: Boolean,

    @field:SerializedName("MyChartCentralLinkedAuthority")
    var mychartCentralLinkedAuthority: LinkedOrganization? = null,

    @field:SerializedName("IsActivatedWithMyChartCentral")
    val isActivatedWithMyChartCentral: Boolean,
)
