/*
 * Turns date text into a Date with a caller-supplied formatter; any parse failure is printed and
 * gives null.
 */
package mayo.mobile.cyclone.converter.json

import java.text.SimpleDateFormat
import java.util.Date

abstract class DateTime {
    companion object {
        fun convertStringToDate(dateTimeString: String, formatter: SimpleDateFormat): Date? {
            return try {
                formatter.parse(dateTimeString)
            } catch (ex: Exception) {
                ex.printStackTrace()
                null
            }
        }
    }
}
