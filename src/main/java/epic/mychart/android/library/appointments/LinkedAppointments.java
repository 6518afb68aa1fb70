/*
 * Groups linked appointments with the options for cancelling them: two flags, a list of
 * Appointment and a list of CancelReason. readXml fills these from child tags, and each list is
 * built by XmlParserUtils.parseObjectList with its own item and container tag names. For a Parcel,
 * the flags go in a two-slot boolean array, and each list is written as a Bundle from
 * ParcelableList.toBundle. The Parcel constructor reads them back in the same order and rebuilds
 * the lists with the ParcelableList Bundle constructor.
 */
package epic.mychart.android.library.appointments;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.ObjectList;
import epic.mychart.android.library.customobjects.ParcelableList;
import epic.mychart.android.library.utilities.XmlParserUtils;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This models linked appointment object
 *
 */
public class LinkedAppointments implements IParcelable
{
    private boolean allowComments;
    /**
     * Null until an Appointments tag is parsed, a Parcel is read, or setAppointments is called.
     */
    private ParcelableList<Appointment> appointments;
    private boolean cancelReasonRequired;
    /**
     * Null until a CancelReasons tag is parsed, a Parcel is read, or setCancelReasons is called.
     */
    private ParcelableList<CancelReason> cancelReasons;

    public LinkedAppointments() {}

    public LinkedAppointments(Parcel in)
    {
        // Slot 0 holds allowComments and slot 1 holds cancelReasonRequired, matching the array
        // built in writeToParcel.
        boolean[] boolArray = new boolean[2];
        in.readBooleanArray(boolArray);

        setAllowComments(boolArray[0]);
        setCancelReasonRequired(boolArray[1]);
        // Bundles are read in write order, appointments first and then cancel reasons. Swapping
        // them would rebuild each list from the other's data.
        appointments = new ParcelableList<>(in.readBundle());
        cancelReasons = new ParcelableList<>(in.readBundle());
    }

    //region Getters/Setters

    public boolean isAllowComments()
    {
        return allowComments;
    }

    public void setAllowComments(boolean allowComments) {
        this.allowComments = allowComments;
    }

    /**
     * The ParcelableList is returned through its ObjectList type, and no copy is made.
     */
    public ObjectList<Appointment> getAppointments() {
        return appointments;
    }

    public void setAppointments(ParcelableList<Appointment> appointments) {
        this.appointments = appointments;
    }

    public boolean isCancelReasonRequired() {
        return cancelReasonRequired;
    }

    public void setCancelReasonRequired(boolean cancelReasonRequired) {
        this.cancelReasonRequired = cancelReasonRequired;
    }

    public ObjectList<CancelReason> getCancelReasons() {
        return cancelReasons;
    }

    public void setCancelReasons(ParcelableList<CancelReason> cancelReaons) {
        this.cancelReasons = cancelReaons;
    }
    //endregion

    @Override
    public void readXml(final XmlPullParser xpp, final String name) throws IOException, XmlPullParserException
    {
        int eventType = xpp.next();
        while (XmlUtils.shouldContinue(xpp, eventType, name))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                String tagName = XmlUtils.currentLocalName(xpp);
                // Tag names are matched ignoring case. Unknown tags are skipped.
                if (tagName.equalsIgnoreCase("AllowComments")) {
                    setAllowComments(Boolean.parseBoolean(xpp.nextText()));
                } else if (tagName.equalsIgnoreCase("Appointments")) {
                    // Reads each Appointment child inside the Appointments element and replaces
                    // any earlier list.
                    this.appointments = XmlParserUtils.parseObjectList(xpp, "Appointment", "Appointments", Appointment.class);
                } else if (tagName.equalsIgnoreCase("CancelReasonRequired")) {
                    setCancelReasonRequired(Boolean.parseBoolean(xpp.nextText()));
                } else if (tagName.equalsIgnoreCase("CancelReasons")) {
                    // Cancel reasons arrive as WPObject items inside CancelReasons and are built
                    // as CancelReason objects.
                    this.cancelReasons = XmlParserUtils.parseObjectList(xpp, "WPObject", "CancelReasons", CancelReason.class);
                }
            }
            eventType = xpp.next();
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // This order must match the slots that the Parcel constructor reads.
        boolean[] boolArray = new boolean[] {this.allowComments, this.cancelReasonRequired};
        out.writeBooleanArray(boolArray);
        // Both lists must be set before this call, because toBundle is called on each of them.
        out.writeBundle(this.appointments.toBundle());
        out.writeBundle(this.cancelReasons.toBundle());

    }

    public static final Parcelable.Creator<LinkedAppointments> CREATOR = new Parcelable.Creator<LinkedAppointments>()
    {
        @Override
        public LinkedAppointments createFromParcel(Parcel in)
        {
            return new LinkedAppointments(in);
        }

        @Override
        public LinkedAppointments[] newArray(int size)
        {
            return new LinkedAppointments[size];
        }
    };

}
