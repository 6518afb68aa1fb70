package com.brivitra.patientengagement.core.mychartweb

import android.net.Uri
import java.util.Locale

public object MyChartWebErrorPages {
    private const val ERROR_KEY = "error"
    private const val FOUR_O_FOUR_ERROR = "404.aspx"
    private const val FIVE_HUNDRED_ERROR = "500.aspx"
    private const val ERROR_PAGE = "err.asp"
    private const val MODE_VALUE_ERROR = ERROR_KEY
    private const val FOUR_O_FOUR_ERROR_2 = "FourOhFour"
    private const val FIVE_HUNDRED_ERROR_2 = "FiveHundred"
    private const val INSIDE_PAGE = "inside.asp"
    private const val DOTNET_ERROR_PAGE = "home/error"
    private const val INSIDE_ASP_MODE_ERROR_PAGE = "InsideAsp/Mode"

    /**
     * Indicates whether the given url points to a MyChart error page.
     */
    @JvmStatic
    public fun isMyChartWebErrorPage(url: String): Boolean {
        return isMyChartWebErrorPage(Uri.parse(url))
    }

    /**
     * Indicates whether the given Uri points to a MyChart error page.
     * Logic is as follows:
     * If the URI has a non-blank "error" query parameter and "hideCentral" is not "true",
     * it is an error page. Otherwise it is marked as an error page when:
     * the last path segment is err.asp
     * the last path segment is inside.asp and the first "mode" value is "error"
     * the path ends in /home/error
     * the path ends in /InsideAsp/Mode and the "error" query parameter is non-blank
     * the last path segment is one of 404.aspx, 500.aspx, FourOhFour or FiveHundred
     */
    @JvmStatic
    public fun isMyChartWebErrorPage(uri: Uri?): Boolean {
        if (uri == null) {
            return false
        }

        var errorQueryParam: String? = null
        var modeQueryParam: String? = null
        var hideCentralQueryParam: String? = null
        var isHideCentralTrue = false
        // Query parameters can only be read from hierarchical URIs; opaque ones such as mailto:
        // skip to the path checks with every parameter null.
        if (uri.isHierarchical) {
            errorQueryParam = uri.getQueryParameter(ERROR_KEY)
            modeQueryParam = uri.getQueryParameter("mode")
            // Lowercased with Locale.ROOT so "TRUE" or "True" also match no matter which device
            // locale is set.
            hideCentralQueryParam = uri.getQueryParameter("hideCentral")?.lowercase(Locale.ROOT)
            isHideCentralTrue = "true" == hideCentralQueryParam
        }

        // A non-blank error parameter wins over every path rule unless hideCentral is true, e.g.
        // "page?error=x&hideCentral=TRUE" falls through to the path checks.
        if (!errorQueryParam.isNullOrBlank() && !isHideCentralTrue) {
            return true
        }

        // Without a path segment none of the later rules can match.
        val lastPathSegment = uri.lastPathSegment ?: return false

        // If the last path segment is exactly the err.asp file name then that is always an error page
        if (lastPathSegment.equals(ERROR_PAGE, ignoreCase = true)) {
            return true
        }

        if (lastPathSegment.equals(INSIDE_PAGE, ignoreCase = true)) {
            if (modeQueryParam != null) {
                // The mode parameter may hold a comma-separated list; only its first value is checked
                val pageCalls = modeQueryParam.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (pageCalls.isNotEmpty() && pageCalls[0].equals(
                        MODE_VALUE_ERROR,
                        ignoreCase = true
                    )
                ) {
                    return true
                }
            }
        }

        val path = uri.path
        // Both "/home/error" and "/home/error/" match, ignoring case.
        var endsWithErrorEquivalent = !path.isNullOrBlank() && (path.endsWith(
            DOTNET_ERROR_PAGE,
            ignoreCase = true
        ) || path.endsWith("$DOTNET_ERROR_PAGE/", ignoreCase = true))

        // If the route ends in "/InsideAsp/Mode" we only treat it as an error page if the error parameter is non-empty.
        if (!endsWithErrorEquivalent && !path.isNullOrBlank() && (path.endsWith(
                INSIDE_ASP_MODE_ERROR_PAGE,
                ignoreCase = true
            ) || path.endsWith("$INSIDE_ASP_MODE_ERROR_PAGE/", ignoreCase = true))
        ) {
            // For an /InsideAsp/Mode route the error parameter alone decides; hideCentral does not
            // matter at this point.
            endsWithErrorEquivalent = !errorQueryParam.isNullOrBlank()
        }

        return endsWithErrorEquivalent || lastPathSegment.equals(
            FOUR_O_FOUR_ERROR, ignoreCase = true
        ) || lastPathSegment.equals(FIVE_HUNDRED_ERROR, ignoreCase = true) ||
                lastPathSegment.equals(FOUR_O_FOUR_ERROR_2, ignoreCase = true) ||
                lastPathSegment.equals(FIVE_HUNDRED_ERROR_2, ignoreCase = true)
    }
}
