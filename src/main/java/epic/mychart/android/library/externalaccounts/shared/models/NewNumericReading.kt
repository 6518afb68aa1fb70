/*
 * A numeric reading, serialized under NumericValue; assigning a value that is not a Number changes
 * nothing.
 */
package epic.mychart.android.library.externalaccounts.shared.models

import com.google.gson.annotations.SerializedName

internal class NewNumericReading(
    @SerializedName(value = "NumericValue") private var numericValue: Double) : NewFlowsheetReading() {

    override var value: Any
        get() = numericValue
        set(value) {
            when (value) {
                is Number -> {
                    // For example, assigning 98.6f is stored as a Double.
                    this.numericValue = value.toDouble()
                }
            }
        }
}
