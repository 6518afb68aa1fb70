/*
 * Bundles the reply to an offer response, the resulting Offer and a status message into one
 * Parcelable so they can be passed together. The fields are public and set directly. The Parcel
 * constructor reads them in the order writeToParcel writes them.
 */
package epic.mychart.android.library.appointments;

import android.os.Parcel;
import android.os.Parcelable;

public class OfferUpdate implements Parcelable {

    public RespondToOfferResponse response;
    public Offer offer;
    public String statusMessage;

    public static final Parcelable.Creator<OfferUpdate> CREATOR = new Parcelable.Creator<OfferUpdate>() {
        @Override
        public OfferUpdate createFromParcel(Parcel source) {
            return new OfferUpdate(source);
        }

        @Override
        public OfferUpdate[] newArray(int size) {
            return new OfferUpdate[size];
        }
    };

    public OfferUpdate() {
    }

    /**
     * The order must stay response, offer, statusMessage to match writeToParcel; a Parcelable
     * written as null reads back as null.
     */
    public OfferUpdate(Parcel parcel) {
        response = parcel.readParcelable(RespondToOfferResponse.class.getClassLoader());
        offer = parcel.readParcelable(Offer.class.getClassLoader());
        statusMessage = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(response, flags);
        dest.writeParcelable(offer, flags);
        dest.writeString(statusMessage);
    }
}
