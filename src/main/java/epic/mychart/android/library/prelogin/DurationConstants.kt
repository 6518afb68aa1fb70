/*
 * Holds a one-second kotlin.time.Duration as a named constant.
 */
package epic.mychart.android.library.prelogin

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

object DurationConstants {
    val oneSecond: Duration = 1.seconds
}
