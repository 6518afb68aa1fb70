/*
 * Logs each HTTP exchange passing through an OkHttp chain, choosing how much to print from the
 * current BelnovelLog level: nothing, one start and one end line, headers, or headers plus bodies.
 * intercept logs the request, times chain.proceed, then logs the response; bodies are read from
 * copies so the request still goes out and the caller can still read the response. Header values
 * whose names are in headersToRedact are masked by logHeader, and bodyHasUnknownEncoding and
 * isPlaintext decide whether a body is printed or only its size.
 */
package com.belnovel.mobile;

import android.util.Log;

import androidx.annotation.NonNull;

import com.belnovel.common.BelnovelLog;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;

/**
 * An OkHttp Interceptor which logs request and response information, redacting sensitive headers.
 */
public final class BelnovelApiLogger implements Interceptor {
    /**
     * Copy-on-write: redactHeader builds and publishes a new case-insensitive set instead of
     * changing this one, and volatile lets intercept on other threads see the newest set.
     */
    private volatile Set<String> headersToRedact = Collections.emptySet();

    /**
     * Masks the mobile token and Authorization headers by default; names match regardless of case.
     */
    public BelnovelApiLogger() {
        redactHeader("X-Belnovel-Mobile-Token");
        redactHeader("Authorization");
    }

    /**
     * A missing header, "identity" and "gzip" count as readable, since gzip is decompressed before
     * printing; any other value, such as "br", is treated as unknown and the body is left out.
     */
    private static boolean bodyHasUnknownEncoding(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null
                && !contentEncoding.equalsIgnoreCase("identity")
                && !contentEncoding.equalsIgnoreCase("gzip");
    }

    /**
     * Decides whether a body looks like text by reading up to 16 UTF-8 code points from at most
     * the first 64 bytes; a control character other than whitespace means binary. An empty buffer
     * counts as text.
     */
    private static boolean isPlaintext(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            // copyTo leaves the source buffer unread, so the body can still be printed or sent
            // afterwards.
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }

    private void logHeader(Headers headers, int i) {
        // The redaction set compares names case-insensitively, so "authorization" is masked as
        // well as "Authorization".
        String value = headersToRedact.contains(headers.name(i)) ? "██" : headers.value(i);
        BelnovelLog.i(headers.name(i) + ": " + value);
    }

    @NonNull
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Integer.MAX_VALUE turns logging off, so the request is passed on with no extra work.
        if (BelnovelLog.getLogLevel() == Integer.MAX_VALUE) {
            return chain.proceed(request);
        }

        // Android levels rise with severity (DEBUG 3, INFO 4), so a level of VERBOSE or DEBUG logs
        // bodies and headers, INFO logs headers only, and WARN or higher logs just the start and
        // end lines.
        boolean logBody = BelnovelLog.getLogLevel() <= Log.DEBUG;
        boolean logHeaders = BelnovelLog.getLogLevel() <= Log.INFO;

        RequestBody requestBody = request.body();
        boolean hasRequestBody = requestBody != null;

        Connection connection = chain.connection();
        // The protocol is appended only when the chain has a connection.
        String requestStartMessage =
                "--> "
                        + request.method()
                        + ' '
                        + request.url()
                        + (connection != null ? " " + connection.protocol() : "");
        // Without headers, the body size goes on the start line instead; an unknown length shows
        // as -1.
        if (!logHeaders && hasRequestBody) {
            requestStartMessage += " (" + requestBody.contentLength() + "-byte body)";
        }
        BelnovelLog.i(requestStartMessage);

        if (logHeaders) {
            if (hasRequestBody) {
                // Request body headers may not be in the request headers; log them explicitly
                // (when available) so their values are known.
                if (requestBody.contentType() != null) {
                    BelnovelLog.i("Content-Type: " + requestBody.contentType());
                }
                if (requestBody.contentLength() != -1) {
                    BelnovelLog.i("Content-Length: " + requestBody.contentLength());
                }
            }

            Headers headers = request.headers();
            for (int i = 0, count = headers.size(); i < count; i++) {
                String name = headers.name(i);
                // Skip headers from the request body as they are explicitly logged above.
                if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
                    logHeader(headers, i);
                }
            }

            // Bodies are logged only at debug level and only inside the header branch.
            if (!logBody || !hasRequestBody) {
                BelnovelLog.i("--> END " + request.method());
            } else if (bodyHasUnknownEncoding(request.headers())) {
                BelnovelLog.i("--> END " + request.method() + " (encoded body omitted)");
            } else if (requestBody.isDuplex()) {
                // Duplex bodies are not written into a buffer here, so only the end line is
                // logged.
                BelnovelLog.i("--> END " + request.method() + " (duplex request body omitted)");
            } else {
                Buffer buffer = new Buffer();
                // The body is written into a separate buffer for logging; the request itself is
                // left unchanged for chain.proceed.
                requestBody.writeTo(buffer);

                Charset charset = StandardCharsets.UTF_8;
                MediaType contentType = requestBody.contentType();
                if (contentType != null) {
                    // The media type's charset parameter is used when present, otherwise UTF-8.
                    charset = contentType.charset(charset);
                }

                // Blank line separating headers from the body text.
                BelnovelLog.i("");
                if (isPlaintext(buffer)) {
                    String content = buffer.readString(charset != null ? charset : StandardCharsets.UTF_8);

                    BelnovelLog.d(content);
                    BelnovelLog.i("--> END " + request.method() + " (" + requestBody.contentLength() + "-byte body)");
                } else {
                    BelnovelLog.i(
                            "--> END "
                                    + request.method()
                                    + " (binary "
                                    + requestBody.contentLength()
                                    + "-byte body omitted)");
                }
            }
        }

        // The timer covers only chain.proceed, so tookMs is network and downstream time, not
        // logging time.
        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            // The failure is logged and rethrown unchanged, so callers see the same exception.
            BelnovelLog.e("<-- HTTP FAILED: " + e);
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        ResponseBody responseBody = response.body();
        long contentLength = responseBody != null ? responseBody.contentLength() : -1;
        String bodySize = contentLength != -1 ? contentLength + "-byte" : "unknown-length";
        BelnovelLog.i(
                "<-- "
                        + response.code()
                        + (response.message().isEmpty() ? "" : ' ' + response.message())
                        + ' '
                        + response.request().url()
                        + " ("
                        + tookMs
                        + "ms"
                        + (!logHeaders ? ", " + bodySize + " body" : "")
                        + ')');

        if (logHeaders) {
            Headers headers = response.headers();
            for (int i = 0, count = headers.size(); i < count; i++) {
                logHeader(headers, i);
            }

            // HttpHeaders.hasBody is false for responses that carry no body under HTTP rules, such
            // as replies to HEAD.
            if (!logBody || !HttpHeaders.hasBody(response)) {
                BelnovelLog.i("<-- END HTTP");
            } else if (bodyHasUnknownEncoding(response.headers())) {
                BelnovelLog.i("<-- END HTTP (encoded body omitted)");
            } else {
                if (responseBody != null) {
                    BufferedSource source = responseBody.source();
                    // Pulls the whole body into the source's own buffer; that buffer is what the
                    // caller will later read, so the code below only reads clones of it.
                    source.request(Long.MAX_VALUE); // Buffer the entire body.
                    Buffer buffer = source.getBuffer();

                    Long gzippedLength = null;
                    // For gzip, the compressed size is kept and buffer is replaced with
                    // decompressed bytes from a clone; for example 300 compressed bytes that
                    // inflate to 1200 end with "1200-byte, 300-gzipped-byte body".
                    if ("gzip".equalsIgnoreCase(headers.get("Content-Encoding"))) {
                        gzippedLength = buffer.size();
                        try (GzipSource gzippedResponseBody = new GzipSource(buffer.clone())) {
                            buffer = new Buffer();
                            buffer.writeAll(gzippedResponseBody);
                        }
                    }

                    Charset charset = StandardCharsets.UTF_8;
                    MediaType contentType = responseBody.contentType();
                    if (contentType != null) {
                        charset = contentType.charset(charset);
                    }

                    // Binary bodies log only their size; for gzip this is the decompressed size.
                    if (!isPlaintext(buffer)) {
                        BelnovelLog.i("");
                        BelnovelLog.i("<-- END HTTP (binary " + buffer.size() + "-byte body omitted)");
                        return response;
                    }

                    // A body whose declared length is 0 prints no text; an unknown length (-1)
                    // still prints.
                    if (contentLength != 0) {
                        BelnovelLog.i("");
                        // Reading from a clone leaves the source buffer full for the caller.
                        BelnovelLog.d(buffer.clone().readString(charset != null ? charset : StandardCharsets.UTF_8));
                    }

                    if (gzippedLength != null) {
                        BelnovelLog.i(
                                "<-- END HTTP ("
                                        + buffer.size()
                                        + "-byte, "
                                        + gzippedLength
                                        + "-gzipped-byte body)");
                    } else {
                        BelnovelLog.i("<-- END HTTP (" + buffer.size() + "-byte body)");
                    }
                }
            }
        }

        return response;
    }

    /**
     * Redact all instances of the specified {@code header} from logging.
     */
    public void redactHeader(String header) {
        // Rebuilds the set with case-insensitive ordering, adds the name, and publishes it with
        // one volatile write; adding a name twice has no effect.
        Set<String> newHeadersToRedact = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        newHeadersToRedact.addAll(headersToRedact);
        newHeadersToRedact.add(header);
        headersToRedact = newHeadersToRedact;
    }
}
