/*
 * A string reading, serialized under StringValue; its value setter accepts only a String and
 * ignores anything else, such as a Number.
 */
package epic.mychart.android.library.externalaccounts.shared.models

import com.google.gson.annotations.SerializedName

internal class NewStringReading(
    @SerializedName(value = "StringValue") private var stringValue: String) : NewFlowsheetReading() {
    override var value: Any
        get() = stringValue
        set(value) {
            when (value) {
                is String -> {
                    this.stringValue = value
                }
            }
        }
}
