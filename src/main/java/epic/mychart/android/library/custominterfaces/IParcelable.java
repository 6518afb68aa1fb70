package epic.mychart.android.library.custominterfaces;

import android.os.Parcelable;

/***
 * A Parcelable interface that also requires the ability to parse from XML.
 * If you want a class to support parsing from XML and also be Parcel-able, this is the interface you'll want to use.
 */
public interface IParcelable extends XmlParsable, Parcelable {
}
