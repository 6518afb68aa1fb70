package epic.mychart.android.library.externalaccounts.googlefit

import com.brivitra.patientengagement.core.utilities.StringUtils
import epic.mychart.android.library.utilities.AppPreferences

/**
 * Keeps the Google Fit page token of each row type of a link, so a sync reads only the data
 * point changes since the last one; the Google Fit counterpart of the Health Connect changes
 * token cache.
 */
object GoogleFitDataSources {

    /**
     * The page token a row starts from when none is stored: none, so the whole sync window is read.
     */
    @JvmStatic
    fun getDefaultPageToken(): String = ""

    /**
     * The stored page tokens of the given row types; rows without one are left out.
     */
    @JvmStatic
    fun getDataSourceIds(linkId: String, rowTypes: IntArray): Map<Int, String> {
        val tokens = HashMap<Int, String>()
        rowTypes.forEach {
            val token = AppPreferences.getString(buildPageTokenKey(linkId, it), "")
            if (!StringUtils.isNullOrWhiteSpace(token)) {
                tokens[it] = token
            }
        }
        return tokens
    }

    @JvmStatic
    fun setChangesToken(linkId: String, rowType: Int, token: String?) {
        AppPreferences.putString(buildPageTokenKey(linkId, rowType), token)
    }

    private fun buildPageTokenKey(linkId: String, rowType: Int) = "${linkId}GoogleFitPageToken${rowType}"
}
