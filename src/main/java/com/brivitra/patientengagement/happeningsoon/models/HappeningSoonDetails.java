/*
 * Holds a titled list of events with an eligibility flag and carries it through a Parcel.
 * writeToParcel and the private Parcel constructor must keep the same field order: events, then
 * title, then eligible as one byte. Changing one without the other corrupts every field read after
 * the change.
 */
package com.brivitra.patientengagement.happeningsoon.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.happeningsoon.interfaces.HappeningSoonEvent;

import java.util.ArrayList;

public class HappeningSoonDetails implements Parcelable {

    private String title;
    private Boolean eligible;
    /**
     * Raw list; getEvents hands it back unchecked as a HappeningSoonEvent list, so the elements
     * must be those events for callers and writeList to work.
     */
    private ArrayList events;

    public HappeningSoonDetails(ArrayList events, String title, Boolean eligible) {
        this.events = events;
        this.title = title;
        this.eligible = eligible;
    }

    public ArrayList<HappeningSoonEvent> getEvents() {
        return events;
    }

    public Boolean getEligible() {
        return eligible;
    }

    public String getTitle() {
        return title;
    }

    // Parcelable methods
    public static final Creator<HappeningSoonDetails> CREATOR = new Creator<HappeningSoonDetails>() {

        @Override
        public HappeningSoonDetails createFromParcel(Parcel parcel) {
            return new HappeningSoonDetails(parcel);
        }

        @Override
        public HappeningSoonDetails[] newArray(int size) {
            return new HappeningSoonDetails[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(events);
        dest.writeString(title);
        // eligible must be non-null when writing, because unboxing a null Boolean throws
        // NullPointerException.
        dest.writeByte((byte) (eligible ? 1 : 0));
    }

    private HappeningSoonDetails(Parcel in) {
        events = new ArrayList<HappeningSoonEvent>();
        // The HappeningSoonEvent class loader is used to recreate each parcelable element read
        // back.
        in.readList(events, HappeningSoonEvent.class.getClassLoader());
        title = in.readString();
        // Any nonzero byte reads as true, so after a round trip eligible is never null.
        eligible = in.readByte() != 0;
    }
}
