/*
 * Carries a title, subtitle, code and a list of items for an account. parseXml reads nothing, so
 * an instance parsed from XML keeps every field null. Values arrive through the setters or a
 * Parcel, and writeToParcel and the Parcel constructor use the same order: title, subtitle, code,
 * list.
 */
package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class AccountDemographics implements IParcelable {

    private String subtitle, title, code;
    private List items;

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public void parseXml(XmlPullParser parser, String elementName) {
    }

    public AccountDemographics() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.code);
        dest.writeList(items);
    }

    /**
     * Reads back in write order; the list is rebuilt as a new ArrayList of strings.
     */
    public AccountDemographics(Parcel in) {
        setTitle(in.readString());
        setSubtitle(in.readString());
        setCode(in.readString());
        items = new ArrayList<String>();
        in.readStringList(items);
    }

    public static final Parcelable.Creator<AccountDemographics> CREATOR = new Parcelable.Creator<AccountDemographics>() {

        @Override
        public AccountDemographics createFromParcel(Parcel parcel) {
            return new AccountDemographics(parcel);
        }

        @Override
        public AccountDemographics[] newArray(int size) {
            return new AccountDemographics[size];
        }
    };
}
