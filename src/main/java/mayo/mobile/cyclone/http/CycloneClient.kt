package mayo.mobile.cyclone.http

/**
 * Makes the calls that send requests over HttpURLConnection (HttpsURLConnection for https) with
 * these settings; timeouts are in milliseconds.
 */
class CycloneClient : Call.Factory {
    var followRedirects: Boolean = true
    var connectTimeout: Int = 10_000
    var readTimeOut: Int = 10_000

    override fun newCall(request: Request): Call = RealCall.newRealCall(this, request)
}
