/*
 * Holds one step's ID, name, filtered flag, status and integer action, parsed from XML or rebuilt
 * from a Parcel. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ECheckInStep implements IParcelable {

    private String stepId;
    private String stepName;
    private boolean isFiltered;
    private String status;
    private int action;

    public String getStepId() {
        return stepId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ECheckInStep() {

    }

    public ECheckInStep(Parcel parcel) {
        stepId = parcel.readString();
        stepName = parcel.readString();
        // The flag travels as a one-element boolean array, so the array read here must have length
        // one.
        boolean []isFilteredArray = new boolean[1];
        parcel.readBooleanArray(isFilteredArray);
        isFiltered = isFilteredArray[0];
        status = parcel.readString();
        action = parcel.readInt();
    }

    @Override
    public void parseXml(XmlPullParser xppIn, String untilIn) throws IOException, XmlPullParserException {
        int event = xppIn.next();
        while (XmlUtils.shouldContinue(xppIn, event, untilIn)) {
            if (event == XmlPullParser.START_TAG) {
                String name = XmlUtils.currentLocalName(xppIn);
                // Element names are matched with case-sensitive equals, so a tag such as "stepid"
                // is skipped.
                if (name.equals("StepId")) {
                    stepId = xppIn.nextText();
                }
                else if (name.equals("StepName")) {
                    stepName = xppIn.nextText();
                }
                else if (name.equals("IsFiltered")) {
                    // Boolean.valueOf returns true only for "true" in any letter case; any other
                    // text gives false.
                    isFiltered = Boolean.valueOf(xppIn.nextText());
                }
                else if (name.equals("Status")) {
                    status = xppIn.nextText();
                }
                else if (name.equals("Action")) {
                    // Integer.parseInt throws an unchecked NumberFormatException on text that is
                    // not a number, and that exception leaves parseXml. When there is no Action
                    // element, action stays at 0.
                    action = Integer.parseInt(xppIn.nextText());
                }
            }

            event = xppIn.next();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stepId);
        dest.writeString(stepName);
        dest.writeBooleanArray(new boolean[]{isFiltered});
        dest.writeString(status);
        dest.writeInt(action);
    }

    public static final Parcelable.Creator<ECheckInStep> CREATOR = new Parcelable.Creator<ECheckInStep>() {
        @Override
        public ECheckInStep createFromParcel(Parcel source) {
            return new ECheckInStep(source);
        }

        @Override
        public ECheckInStep[] newArray(int size) {
            return new ECheckInStep[size];
        }
    };
}
