package epic.mychart.android.library.externalaccounts.healthconnect

import android.content.Context
import epic.mychart.android.library.externalaccounts.shared.supportclasses.HealthMetricMapper

/**
 * Orders row types by their metric names as resolved for the given context.
 */
class ContextRowTypeComparator(private val context: Context) : Comparator<Int> {
    /**
     * Names are looked up per comparison, so sorting n types resolves about 2n log n names; a null
     * name sorts before any non-null name.
     */
    override fun compare(a: Int, b: Int): Int {
        val nameA = HealthMetricMapper.getMetricName(a, context)
        val nameB = HealthMetricMapper.getMetricName(b, context)
        return compareValues(nameA, nameB)
    }
}
