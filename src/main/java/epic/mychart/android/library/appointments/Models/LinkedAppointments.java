/*
 * Holds a linked-appointments result: a container of Appointment objects, a container of
 * CancelReason objects, and two flags saying whether comments are allowed and whether a cancel
 * reason is required. parseXml fills these from the server reply, and buildRequestXml produces the
 * request body that asks for them. The Parcel constructor and writeToParcel carry the same four
 * values between Android components in one fixed order.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.BundleObjectContainer;
import epic.mychart.android.library.customobjects.ObjectContainer;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LinkedAppointments implements IParcelable
{
    public void setAppointments(BundleObjectContainer appointments) {this.appointments = appointments;}

    public boolean getAllowComments() {return allowComments;}

    /**
     * Set from the Appointments element by parseXml or from a Bundle by the Parcel constructor;
     * writeToParcel turns it back into a Bundle with toBundle, so it has to be set before the
     * object is parceled.
     */
    private BundleObjectContainer appointments;
    /**
     * Same life cycle as appointments, but holds CancelReason objects; the getter exposes it only
     * as an ObjectContainer.
     */
    private BundleObjectContainer cancelReasons;
    private boolean cancelReasonRequired;
    private boolean allowComments;

    public LinkedAppointments()
    {
    }

    public void setAllowComments(boolean allow) {this.allowComments = allow;}
    public void setCancelReasonRequired(boolean require) {this.cancelReasonRequired = require;}
    public void setCancelReasons(BundleObjectContainer reasons) {this.cancelReasons = reasons;}

    public ObjectContainer getCancelReasons() {return cancelReasons;}

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException
    {
        // Steps past the caller's current start tag so the loop sees its children; the loop then
        // runs until XmlUtils.shouldContinue reports the end tag named by endTag.
        int eventType = xpp.next();
        String localName;

        while (XmlUtils.shouldContinue(xpp, eventType, endTag))
        {
            if(eventType == XmlPullParser.START_TAG)
            {
                localName = XmlUtils.currentLocalName(xpp);
                // Tag names match ignoring case, and elements with no branch are skipped by the
                // next() at the bottom of the loop. Boolean.parseBoolean gives true only for the
                // text "true" in any case, so "1" or an empty element gives false.
                if(localName.equalsIgnoreCase("AllowComments"))
                {
                    String asString = xpp.nextText();
                    setAllowComments(Boolean.parseBoolean(asString));
                }
                else if(localName.equalsIgnoreCase("Appointments"))
                {
                    // Each Appointment child inside Appointments becomes an Appointment object; a
                    // second Appointments element would replace the first container.
                    this.setAppointments(XmlUtils.parseObject(xpp, "Appointment", "Appointments", Appointment.class));
                }
                else if(localName.equalsIgnoreCase("CancelReasonRequired"))
                {
                    String asString = xpp.nextText();
                    setCancelReasonRequired(Boolean.parseBoolean(asString));
                }
                else if(localName.equalsIgnoreCase("CancelReasons"))
                {
                    // Cancel reasons arrive as WPObject children of CancelReasons and are built as
                    // CancelReason objects.
                    setCancelReasons(XmlUtils.parseObject(xpp, "WPObject", "CancelReasons", CancelReason.class));
                }
            }

            eventType = xpp.next();
        }
    }

    /**
     * Dat is always written; IsExternal and OrganizationId are added only when org is non-null, so
     * a null org yields a request holding only Dat. The writer uses the service namespace from
     * CustomAsyncTask.Namespace and a UTF-8 document header.
     */
    public static String buildRequestXml(String dat, OrganizationInfo org) throws IOException
    {
        XmlWriter xmlWriter = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2018_Service);
        xmlWriter.startDocumentUtf8();
        xmlWriter.startTag("GetLinkedAppointmentsRequest");
        xmlWriter.writeElement("Dat", dat);
        if(org != null) {
            xmlWriter.writeElement("IsExternal", String.valueOf(org.isExternal()));
            xmlWriter.writeElement("OrganizationId", org.getOrganizationID());
        }
        xmlWriter.endTag("GetLinkedAppointmentsRequest");
        xmlWriter.endDocument();
        return xmlWriter.toString();
    }

    public ObjectContainer getAppointments() {return appointments;}

    public boolean getCancelReasonRequired() {return cancelReasonRequired;}
    // region IParcelable

    public LinkedAppointments(Parcel in)
    {
        // Reads in the order writeToParcel writes: a two-element boolean array (allowComments,
        // then cancelReasonRequired), the appointments Bundle, then the cancel-reasons Bundle.
        // Changing one side without the other misaligns every later read.
        boolean[] bools = new boolean[2];
        in.readBooleanArray(bools);
        this.setAllowComments(bools[0]);
        this.setCancelReasonRequired(bools[1]);
        this.setAppointments(new BundleObjectContainer(in.readBundle()));
        this.setCancelReasons(new BundleObjectContainer(in.readBundle()));
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Both flags share one boolean array so the constructor can restore them with a single
        // read.
        boolean[] bools = {allowComments, cancelReasonRequired};
        dest.writeBooleanArray(bools);
        dest.writeBundle(appointments.toBundle());
        dest.writeBundle(cancelReasons.toBundle());
    }

    public static final Creator<LinkedAppointments> CREATOR = new Creator<LinkedAppointments>()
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

    // endregion
}
