/*
 * Carries a user's profile details, session and token strings, birth and expiration dates, linked
 * Patient accounts and Preference entries, built from a JSON object and passed between Android
 * components as a Parcelable. readFromJson streams JSON keys into a new instance, parsing dates
 * with DateTime formatters and the two lists through SafeJsonParsing.parseJsonObjectArray;
 * getObject exposes it to the JsonObject base. writeToParcel and the Parcel constructor walk the
 * fields in one shared order, with dates as epoch milliseconds and booleans and list presence as
 * single bytes. sessionToken and status change only through setters or the parcel, and enabled
 * only through the parcel.
 */
package edu.alrizo.alrizo.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.alrizo.model.daily.Preference;
import edu.alrizo.alrizo.model.patient.Patient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import edu.alrizo.library.utility.DateTime;
import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

public class Identity extends JsonObject implements Parcelable {

    /**
     * Returns a new Identity from readFromJson instead of filling this instance.
     */
    @Override
    public Object getObject(JsonReader reader) throws Exception {
        return readFromJson(reader);
    }

    private String sessionId;

    private String id;

    private String userId;

    private String firstName;

    private String lastName;

    private String fullName;

    private boolean validated;

    private String email;

    private String userName;

    private String gender;

    private Date birthDate;

    private Date expirationDate;

    private String patientId;

    private String deviceId;

    private String accessToken;

    private String photoId;

    private String refreshToken;

    /**
     * Stays null when JSON has no "Accounts" key; the parcel keeps null distinct from an empty
     * list through a flag byte.
     */
    private List<Patient> accounts;

    private String mayoSessionId;

    private String sessionToken;

    /**
     * Has no JSON key and no setter here, so a parsed Identity keeps false; only the Parcel
     * constructor changes it.
     */
    private boolean enabled = false;

    private List<Preference> preferences;

    private String age;

    private String formattedAge;

    private String accountType;

    private String idToken;

    private String epicToken;

    /**
     * Defaults to 0 and has no JSON key; only setStatus or the parcel changes it.
     */
    private int status = 0;

    public Identity() {
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in exactly writeToParcel's order, which differs from the declaration order (id
     * comes before sessionId). Adding a field means inserting its read and write at the same
     * position in both methods, or every later value is misread.
     */
    protected Identity(Parcel in) {
        this.id = in.readString();
        this.sessionId = in.readString();
        this.userId = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.fullName = in.readString();
        this.email = in.readString();
        this.userName = in.readString();
        // Booleans travel as one byte; any non-zero byte reads back as true.
        this.validated = in.readByte() != 0;
        this.gender = in.readString();
        // -1 marks a missing date
        long tempBirthDate = in.readLong();
        this.birthDate = tempBirthDate != -1 ? new Date(tempBirthDate) : null;
        long tempExpirationDate = in.readLong();
        this.expirationDate = tempExpirationDate != -1 ? new Date(tempExpirationDate) : null;
        this.patientId = in.readString();
        this.deviceId = in.readString();
        this.accessToken = in.readString();
        this.photoId = in.readString();
        this.refreshToken = in.readString();
        // a leading byte of 1 means the list follows, otherwise it was null
        if (in.readByte() == 0x01) {
            accounts = new ArrayList<>();
            // Passes Patient's class loader so the unparcelled list elements can be recreated as
            // Patient objects.
            in.readList(accounts, Patient.class.getClassLoader());
        } else {
            accounts = null;
        }
        this.mayoSessionId = in.readString();
        this.sessionToken = in.readString();
        this.enabled = in.readByte() != 0;
        // Same flag-then-list layout as accounts, using Preference's class loader.
        if (in.readByte() == 0x01) {
            preferences = new ArrayList<>();
            in.readList(preferences, Preference.class.getClassLoader());
        } else {
            preferences = null;
        }
        this.age = in.readString();
        this.formattedAge = in.readString();
        this.accountType = in.readString();
        this.idToken = in.readString();
        this.epicToken = in.readString();
        this.status = in.readInt();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public List<Patient> getAccounts() {
        return accounts;
    }

    public void setAccounts(List<Patient> accounts) {
        this.accounts = accounts;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setValidated(boolean validated) {
        this.validated = validated;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMayoSessionId() {
        return mayoSessionId;
    }

    public void setMayoSessionId(String mayoSessionId) {
        this.mayoSessionId = mayoSessionId;
    }

    public String getPatientId() {
        return this.patientId;
    }

    public void setPatientId(String cliendId) {
        this.patientId = cliendId;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPreferences(List<Preference> preferences) {
        this.preferences = preferences;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setFormattedAge(String formattedAge) {
        this.formattedAge = formattedAge;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public String getEpicToken() {
        return epicToken;
    }

    public void setEpicToken(String epicToken) {
        this.epicToken = epicToken;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * True only for a non-null, non-empty patient id; an empty id counts as absent, the same as
     * null.
     */
    public boolean hasPatientId() {
        return getPatientId() != null && !getPatientId().isEmpty();
    }

    /**
     * Returns a new Identity from the reader's current value and leaves this one unchanged. Keys
     * not listed are skipped so the reader stays aligned, and a key that appears twice keeps its
     * later value because each setter overwrites.
     */
    public Identity readFromJson(JsonReader r) throws Exception {
        Identity model = new Identity();
        if (r.peek() != JsonToken.NULL) {
            r.beginObject();
            while (r.hasNext()) {
                // Stays empty if the next token is NULL, sending that value to the default branch
                // to be skipped.
                String key = "";
                if (r.peek() != JsonToken.NULL)
                    key = r.nextName();
                switch (key) {
                    case "SessionId":
                        model.setSessionId(SafeJsonParsing.safeFieldString(r));
                        break;
                    case "UserId":
                        model.setUserId(SafeJsonParsing.safeFieldString(r));
                        break;
                    case "FirstName":
                        model.setFirstName(SafeJsonParsing.safeFieldString(r));
                        break;
                    case "LastName":
                        model.setLastName(SafeJsonParsing.safeFieldString(r));
                        break;
                    case "FullName":
                        model.setFullName(SafeJsonParsing.safeFieldString(r));
                        break;
                    case "Email":
                        model.setEmail(SafeJsonParsing.safeFieldString(r));
                        break;
                    case "UserName":
                        model.setUserName(SafeJsonParsing.safeFieldString(r));
                        break;
                    case "IsValidated":
                        // Read with nextBoolean directly, so "IsValidated" is expected to be a
                        // JSON true or false rather than passing through a safe helper.
                        model.setValidated(r.nextBoolean());
                        break;
                    case "Gender":
                        model.setGender(SafeJsonParsing.safeFieldString(r));
                        break;
                    case "BirthDate":
                        // nextString is called before SafeJsonParsing sees the text, so the date
                        // must arrive as a string; the birth date uses
                        // DateTime.dobParsingFormatter while the expiration date below uses
                        // DateTime.standardToMinuteFormatter.
                        model.setBirthDate(SafeJsonParsing.safeFieldDate(r.nextString(), DateTime.dobParsingFormatter));
                        break;
                    case "ExpirationDate":
                        model.setExpirationDate(SafeJsonParsing.safeFieldDate(r.nextString(), DateTime.standardToMinuteFormatter));
                        break;
                    case "PatientId":
                        model.setPatientId(SafeJsonParsing.safeFieldString(r));
                        break;
                    case "DeviceId":
                        model.setDeviceId(SafeJsonParsing.safeFieldString(r));
                        break;
                    case "AccessToken":
                        model.setAccessToken(SafeJsonParsing.safeFieldString(r));
                        break;
                    case "PhotoId":
                        model.setPhotoId(SafeJsonParsing.safeFieldString(r));
                        break;
                    case "Accounts":
                        // Parses the array with Patient.class as the element type and stores the
                        // result as the accounts list; "Preferences" below works the same way with
                        // Preference.class.
                        List<Patient> accounts = SafeJsonParsing.parseJsonObjectArray(Patient.class, r);
                        model.setAccounts(accounts);
                        break;
                    case "Preferences":
                        List<Preference> preferences = SafeJsonParsing.parseJsonObjectArray(Preference.class, r);
                        model.setPreferences(preferences);
                        break;
                    case "RefreshToken":
                        model.setRefreshToken(SafeJsonParsing.safeFieldString(r));
                        break;
                    case "MayoSessionId":
                        model.setMayoSessionId(SafeJsonParsing.safeFieldString(r));
                        break;
                    case "Age":
                        model.setAge(SafeJsonParsing.safeFieldString(r));
                        break;
                    case "FormattedAge":
                        model.setFormattedAge(SafeJsonParsing.safeFieldString(r));
                        break;
                    case "AccountType":
                        model.setAccountType(SafeJsonParsing.safeFieldString(r));
                        break;
                    case "IdToken":
                        model.setIdToken(SafeJsonParsing.safeFieldString(r));
                        break;
                    case "EpicToken":
                        model.setEpicToken(SafeJsonParsing.safeFieldString(r));
                        break;
                    case "Id":
                        model.setId(SafeJsonParsing.safeFieldString(r));
                        break;
                    default:
                        r.skipValue();
                        break;
                }
            }
            r.endObject();
        } else {
            // Consumes the null so the caller's reader moves on; the returned Identity then holds
            // only defaults, with status 0 and enabled false.
            r.skipValue();
        }
        return model;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.sessionId);
        dest.writeString(this.userId);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.fullName);
        dest.writeString(this.email);
        dest.writeString(this.userName);
        dest.writeByte((byte) (this.validated ? 0x01 : 0x00));
        dest.writeString(this.gender);
        // A null date is written as -1, the marker the Parcel constructor checks; a birth date of
        // 86400000 ms is written as that number and rebuilt with new Date(86400000).
        dest.writeLong(this.birthDate != null ? this.birthDate.getTime() : -1);
        dest.writeLong(this.expirationDate != null ? this.expirationDate.getTime() : -1);
        dest.writeString(this.patientId);
        dest.writeString(this.deviceId);
        dest.writeString(this.accessToken);
        dest.writeString(this.photoId);
        dest.writeString(this.refreshToken);
        // A 0 byte means null and a 1 byte means a list follows, so null and an empty list come
        // back from the parcel as different values.
        if (accounts == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(this.accounts);
        }
        dest.writeString(this.mayoSessionId);
        dest.writeString(this.sessionToken);
        dest.writeByte((byte) (this.enabled ? 0x01 : 0x00));
        if (preferences == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(this.preferences);
        }
        dest.writeString(this.age);
        dest.writeString(this.formattedAge);
        dest.writeString(this.accountType);
        dest.writeString(this.idToken);
        dest.writeString(this.epicToken);
        // Written last and read last by the Parcel constructor, so a new field must go at the same
        // relative spot in both methods.
        dest.writeInt(this.status);
    }

    public static final Creator<Identity> CREATOR = new Creator<Identity>() {
        @Override
        public Identity createFromParcel(Parcel in) {
            return new Identity(in);
        }

        @Override
        public Identity[] newArray(int size) {
            return new Identity[size];
        }
    };
}
