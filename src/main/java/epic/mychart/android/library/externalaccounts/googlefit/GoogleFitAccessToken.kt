package epic.mychart.android.library.externalaccounts.googlefit

/**
 * An OAuth access token for the Google Fit REST API, as the token endpoint gave it.
 *
 * @property token The access token, sent as the bearer of the Fit requests.
 * @property expirationTime The lifetime of the token in seconds ("expires_in"); 0 when none was given.
 */
class GoogleFitAccessToken(val token: String?, val expirationTime: Long)
