/*
 * Comparator that orders Record objects by ascending timestamp using compareValues. Any argument
 * that is not a Record fails with ClassCastException at the cast.
 */
package edu.alrizo.alrizo.ui.connecteddevices.read

import com.belnovel.mobile.record.Record
import java.util.Comparator
import kotlin.comparisons.compareValues

class ReadingInstructionViewModelTakeReadingInvokeSuspendLambdaInlinedCompareByClosure1x2x1<T> : Comparator<Any> {
    override fun compare(a: Any, b: Any): Int {
        return compareValues((a as Record).timestamp, (b as Record).timestamp)
    }
}
