/*
 * Holds a feature's id, label and icon code, filled either from an XML element or from a Parcel.
 * parseXml reads child elements until XmlUtils.shouldContinue stops it, matching tag names without
 * regard to case. The parcel constructor and writeToParcel must keep the same field order:
 * featureId, label, icon.
 */
package epic.mychart.android.library.appointments.Models

import android.os.Parcel
import android.os.Parcelable
import epic.mychart.android.library.custominterfaces.XmlParsable
import epic.mychart.android.library.utilities.XmlUtils
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException
import java.util.Locale

/**
 * @suppress
 * Consists of feature details: id, label and icon.
 */
class FeatureDetails(featureId: String = "", label: String = "", icon: String = "") : Parcelable, XmlParsable {

    /** Id of the feature */
    var featureId: String = featureId

    /** Label of the feature */
    var label: String = label

    /** Feature icon code */
    var icon: String = icon

    /**
     * Reads fields in the order writeToParcel writes them; "!!" throws if any of them was written
     * as null.
     */
    constructor (parcel: Parcel) : this(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!)

    @Throws(IOException::class, XmlPullParserException::class)
    override fun parseXml(parser: XmlPullParser, containingTag: String?) {
        var eventType = parser.next()
        while (XmlUtils.shouldContinue(parser, eventType, containingTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                val currentTagName = XmlUtils.currentLocalName(parser)
                // Lowercasing with Locale.US makes "FeatureID" match "featureid" whatever the
                // device locale; unknown tags are skipped.
                when (currentTagName.lowercase(Locale.US)) {
                    "featureid" -> featureId = parser.nextText()
                    "label" -> label = parser.nextText()
                    "icon" -> icon = parser.nextText()
                }
            }
            // Advances past each event; after a matched tag, nextText has already moved the parser
            // to that tag's end tag.
            eventType = parser.next()
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(featureId)
        parcel.writeString(label)
        parcel.writeString(icon)
    }

    /**
     * Android looks up Parcelable creators by the name CREATOR, so the companion keeps that name.
     */
    companion object CREATOR : Parcelable.Creator<FeatureDetails> {

        override fun createFromParcel(parcel: Parcel): FeatureDetails {
            return FeatureDetails(parcel)
        }

        override fun newArray(size: Int): Array<FeatureDetails?> {
            return arrayOfNulls(size)
        }
    }
}
