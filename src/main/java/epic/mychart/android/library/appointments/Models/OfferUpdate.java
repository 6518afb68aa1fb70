/*
 * Pairs a RespondToOfferResponse with the Offer it answers and an optional note, so the three
 * travel together through a Parcel.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.appointments.Services.RespondToOfferResponse;

/* Object that pairs a response with the full offer object. */

public class OfferUpdate implements Parcelable
{
    public RespondToOfferResponse response;
    public Offer offer;
    public String note;

    public OfferUpdate()
    {
    }

    public static final Parcelable.Creator<OfferUpdate> CREATOR = new Parcelable.Creator<OfferUpdate>() {
        public OfferUpdate createFromParcel(Parcel in) { return new OfferUpdate(in); }
        public OfferUpdate[] newArray(int size) { return new OfferUpdate[size]; }
    };

    public OfferUpdate(Parcel in)
    {
        // Reads response, offer, then note, the order writeToParcel writes them; each parcelable
        // is resolved with its own class's loader.
        response = in.readParcelable(RespondToOfferResponse.class.getClassLoader());
        offer = in.readParcelable(Offer.class.getClassLoader());
        note = in.readString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeParcelable(response, flags);
        out.writeParcelable(offer, flags);
        out.writeString(note);
    }
}
