package mayo.mobile.cyclone.http

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks

import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection

import mayo.mobile.cyclone.CycloneLogger

/**
 * Real HttpUrlConnection class
 *
 */
class RealCall : Call {

    private var client: CycloneClient
    private var request: Request

    constructor(cycloneClient: CycloneClient, request: Request) {
        this.client = cycloneClient
        this.request = request
    }


    @Volatile
    private var canceled = false
    @Volatile
    private var connection: HttpURLConnection? = null

    /**
     * Disconnects a running call, failing its read; a call canceled before it runs is not sent.
     */
    override fun cancel() {
        canceled = true
        connection?.disconnect()
    }

    fun executeRequest(request: Request?): Response {
        val response = Response()
        // A null connection means the request had no url, opening it failed or the call was
        // canceled; the Response is then returned without code or body.
        val urlConnection: HttpURLConnection? = openConnection3(request)
        if (urlConnection != null) {
            try {
                InstrumentationCallbacks.requestAboutToBeSent(urlConnection)
                val responseCode: Int = try {
                    // Reading responseCode is what sends the request and waits for the reply; an
                    // IOException here is reported before it is rethrown.
                    urlConnection.responseCode.also {
                        InstrumentationCallbacks.requestHarvestable(urlConnection)
                    }
                } catch (e: IOException) {
                    InstrumentationCallbacks.networkError(urlConnection, e)
                    throw e //NOSONAR
                }
                // Read the response here.
                response.code = responseCode
                val contentType = request?.contentType
                // No content (204, 205) and a redirect not followed leave the body null.
                val hasBody = response.code >= 400 || response.code in 200..299 && response.code != 204 && response.code != 205
                if (contentType != null && hasBody) {
                    // The error stream is read for error codes (400 and above); other replies are
                    // read from the input stream. The charset comes from the request's
                    // content type, not from the response.
                    response.body = ResponseBody.create(contentType,
                        if (response.code >= 400) InputStreamReader(InstrumentationCallbacks.getErrorStream(
                            urlConnection
                        ), contentType.charset) else
                            InputStreamReader(
                                InstrumentationCallbacks.getInputStream(urlConnection),
                                contentType.charset
                            ))
                }
            } catch (e: Exception) {

                CycloneLogger.logException(e.message)
                e.printStackTrace()
            }
        }

        return response
    }

    fun openConnection3(request: Request?): HttpURLConnection? {

        // Without a url there is nothing to open, so null is returned and the caller treats that
        // as a failed request.
        val url = request?.url ?: return null

        try {

            // An https url opens an HttpsURLConnection and a plain http one an HttpURLConnection.
            val urlConnection: HttpURLConnection = url.url().openConnection() as HttpURLConnection
            connection = urlConnection
            if (canceled) return null
            urlConnection.let { conn ->
                conn.requestMethod = request.methodType.value
                conn.instanceFollowRedirects = client.followRedirects
                conn.connectTimeout = client.connectTimeout
                conn.readTimeout = client.readTimeOut

                // Add content headers
                request.headers?.forEach { (key, value) ->
                    conn.addRequestProperty(key, value)
                }
                val mediaType = request.contentType
                // Compares only the type part case-insensitively, so "multipart/form-data" counts;
                // with no content type the result is false.
                var isMultipart = mediaType?.type.equals("Multipart", true)

                conn.apply {
                    if (isMultipart) {
                        // Multipart bodies report length -1, so chunked streaming in 4096-byte
                        // chunks sends them without buffering the whole body.
                        setChunkedStreamingMode(0x1000)
                        doInput = true
                        useCaches = false
                        addRequestProperty("Connection", "Keep-Alive")
                    }
                }

                val body = request.body

                // add body here if not null
                when (body != null && (body.contentLength() > 0 || isMultipart)) {
                    true -> {
                        conn.apply {
                            // this is mandatory to allow appending body data
                            doOutput = true
                            // write the body to the output stream
                            InstrumentationCallbacks.requestAboutToBeSent(conn)
                            try {
                                // Getting outputStream opens the connection, so errors there are
                                // reported as network errors.
                                outputStream.also {
                                    InstrumentationCallbacks.requestSent(conn)
                                }
                            } catch (e: IOException) {
                                InstrumentationCallbacks.networkError(conn, e)
                                throw e
                            }.use { outputStream ->
                                body?.writeTo(outputStream)
                            }
                        }
                    }

                    false -> {

                    }
                }
            }
            // The body, if any, has already been written by now; executeRequest then reads the
            // reply from this connection.
            return urlConnection
        }
        catch (e: Exception) {
            CycloneLogger.logException(e.message)
            e.printStackTrace()

        }
        return null
    }

    override fun execute(): Response {
        return executeRequest(request)
    }

    override fun isCanceled(): Boolean = canceled

    override fun isExecuted(): Boolean {
        TODO("not implemented")
    }

    override fun request(): Request {
        return request
    }

    companion object {
        fun newRealCall(cycloneClient: CycloneClient, request: Request): RealCall {
            return RealCall(cycloneClient, request)
        }
    }
}
