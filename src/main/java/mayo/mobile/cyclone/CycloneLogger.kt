/*
 * Filters and writes Android log output for HTTP traffic, errors and timings according to a bit
 * mask. The companion holds global state: loggingTypeValue selects which kinds are enabled, tag
 * and level feed every Log call, and executionTimeUnit is the default unit for timing. Most
 * specialized methods funnel through logIfEnabled, which tests the mask and then hands off to
 * logMap for header maps or to logAtLevel for plain text. Nothing passes the mask until
 * loggingTypeValue is changed, because it starts at NONE.
 */
package mayo.mobile.cyclone

import android.util.Log
import mayo.mobile.cyclone.CycloneLogger.LogType.*
import mayo.mobile.cyclone.http.Request
import java.util.concurrent.TimeUnit

class CycloneLogger {
    // Bit flags; combine values to enable several kinds of logging at once
    enum class LogType(val value: Int) {
        NONE(0b000_0000),
        EXCEPTION(0b000_0001),
        URL(0b000_0010),
        REQUEST_BODY(0b000_0100),
        REQUEST_HEADER(0b000_1000),
        RESPONSE_BODY(0b001_0000),
        RESPONSE_HEADER(0b010_0000),
        ERROR(0b100_0000),
        EXECUTION_TIME(0b1000_0000),
        /**
         * RESPONSES is 0b011_0000 (48) and REQUESTS is 0b000_1100 (12), so either one enables both
         * header and body logging.
         */
        RESPONSES(RESPONSE_HEADER.value or RESPONSE_BODY.value),
        REQUESTS(REQUEST_HEADER.value or REQUEST_BODY.value),
        /**
         * 1 + 2 + 48 + 12 + 64 + 128 gives 255, which is every single-bit flag.
         */
        ALL(EXCEPTION.value or URL.value or RESPONSES.value or REQUESTS.value or ERROR.value or EXECUTION_TIME.value);

    }

    companion object {
        var tag: String = "mayo.mobile.cyclone"
        /**
         * Mask of enabled kinds; for example, URL.value or ERROR.value (66) logs only URLs and
         * errors.
         */
        var loggingTypeValue = NONE.value
        var level: Int = Log.DEBUG
        var executionTimeUnit: TimeUnit = TimeUnit.MILLISECONDS
        val isLoggingTime get() = (loggingTypeValue and EXECUTION_TIME.value) != 0
        /**
         * A kind passes when any of its bits overlap the mask, so REQUESTS (12) passes with a mask
         * of 8. A non-null map wins and the message becomes its prefix; if both are null, nothing
         * is written.
         */
        fun logIfEnabled(loggingType: Int, message: String?, map: Map<String, String>?, logLevel: Int = level) {
            if ((loggingType and loggingTypeValue) != 0) {
                map?.let {
                    logMap(message, it, logLevel = logLevel)
                    return
                }
                message?.let {
                    logAtLevel(it, logLevel)
                    return
                }
            }
        }

        fun logAtLevel(message: String, logLevel: Int = level) {
            // An unknown level still writes a line, but at error level and with a fixed text in
            // place of the message.
            when (logLevel) {
                Log.VERBOSE -> Log.v(tag, message)
                Log.DEBUG -> Log.d(tag, message)
                Log.INFO -> Log.i(tag, message)
                Log.WARN -> Log.w(tag, message)
                Log.ERROR -> Log.e(tag, message)
                else -> Log.e(tag, "Invalid Logging Level")
            }
        }

        /**
         * Unlike logIfEnabled, this method does not check the mask.
         */
        fun logMap(message: String? = "", map: Map<String, String>, logLevel: Int = level) {
            var bodyPretty = "$message {\n"
            // There is a comma after every entry except the last, so {a=1, b=2} logs each pair on
            // its own indented line: "a":"1", then "b":"2".
            map.entries.forEachIndexed { index, entry ->
                bodyPretty += "    \"${entry.key}\":\"${entry.value}\"" + (if (index + 1 < map.size) ",\n" else "\n")
            }
            bodyPretty += "}"
            logAtLevel(bodyPretty, logLevel)
        }

        fun logElapsedTime(elapsedTime: Long, timeUnit: TimeUnit = TimeUnit.MILLISECONDS, logLevel: Int = level) {
            // The input is in nanoseconds and convert truncates, so 1_500_000 ns logs as 1 in
            // MILLISECONDS.
            val totalTime = timeUnit.convert(elapsedTime, TimeUnit.NANOSECONDS)
            logIfEnabled(EXECUTION_TIME.value, "EXECUTION TIME: $totalTime ${timeUnit.unitToText()}", null, logLevel)
        }

        fun logError(message: String?, logLevel: Int = level) {
            message?.let { logIfEnabled(ERROR.value, it, null, logLevel) }
        }

        fun logException(message: String?, logLevel: Int = level) {
            message?.let { logIfEnabled(EXCEPTION.value, "EXCEPTION: $message", null, logLevel) }
        }

        fun logExecutionTime(
            timeUnit: TimeUnit = executionTimeUnit,
            logLevel: Int = level,
            block: () -> Any
        ): Any {
            // The timer wraps the block only when the EXECUTION_TIME bit is set, and the block's
            // result is returned either way; if the block throws, no time is logged.
            val logGeneric = {
                val startTime = System.nanoTime()
                val response = block()
                logElapsedTime(System.nanoTime() - startTime, timeUnit, logLevel)
                response
            }

            return if (isLoggingTime) {
                logGeneric()
            } else {
                block()
            }
        }

        /**
         * Each part is gated by its own bit and skipped when null, so one request can log its URL
         * but not its body.
         */
        fun logRequest(request: Request) {
            request.url?.let {
                logIfEnabled(URL.value, "HTTP ${request.methodType.value}: ${it.url()}", null)
            }
            request.headers?.let {
                logIfEnabled(REQUEST_HEADER.value, "REQUEST HEADERS: ", it)
            }
            request.body?.let {
                logIfEnabled(REQUEST_BODY.value, "REQUEST BODY: ${prettyPrint(it.bodyToText())}", null)
            }
        }

        fun <T> logResponse(response: CycloneResponse<T>) {
            logIfEnabled(URL.value, "HTTP STATUS: ${response.code}", null)
            // Only code 200 reaches body logging; every other code is logged at ERROR under the
            // ERROR bit instead.
            if (response.code != 200) {
                logError("RESPONSE CODE: ${response.code}", Log.ERROR)
            } else {
                logIfEnabled(RESPONSE_BODY.value, "RESPONSE BODY: ${response.body.bodyToText()}", null)
            }
        }
    }

}
