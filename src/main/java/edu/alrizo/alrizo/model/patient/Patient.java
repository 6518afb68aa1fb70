/*
 * Holds one patient's record, built from an API JSON object and passed between Android components
 * as a Parcel. readFromJson, reached through getObject, walks the object's keys and fills a fresh
 * Patient through its setters. It hands nested Address, ContactInformation and Name values to
 * their own getObject parsers and skips unknown keys. writeToParcel and the Parcel constructor
 * carry the same fields in one fixed order, and CREATOR calls that constructor, so the write and
 * read sequences must always be changed together.
 */
package edu.alrizo.alrizo.model.patient;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.patient.Name;
import edu.alrizo.alrizo.model.Address;
import edu.alrizo.alrizo.data.model.ContactInformation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import edu.alrizo.library.utility.DateTime;
import edu.alrizo.library.utility.SafeJsonParsing;
import edu.alrizo.library.model.JsonObject;

/*
* The Patient Object has all of the unique data for one patient
* */

public class Patient extends JsonObject implements Parcelable
{
    private Name name;
    private Address address;
    /**
     * birthDate and dateOfBirth are separate fields, filled from the JSON keys "BirthDate" and
     * "DateOfBirth", and they are parcelled one after the other.
     */
    private java.util.Date birthDate;
    private java.util.Date dateOfBirth;
    private ContactInformation contact;
    private String gender;
    private boolean echPatient;
    private boolean proxy;
    private String nickname;
    private String formattedId;
    /**
     * Stays null unless the JSON has a "Sites" key or a parcel carried a non-null list; the parcel
     * keeps null apart from an empty list.
     */
    private List<String> sites;
    private String type;
    private String patientId;
    private String photoId;
    private boolean registered;
    private String relationshipId;
    private String epicInternalPatientId;
    /**
     * Starts at 0, which is also the value stored when the JSON "Age" cannot be parsed, so a 0
     * here cannot be told apart from a failed parse.
     */
    private int age = 0;
    private String ethnicity;
    private String language;

    public Address getAddress()
    {
        return address;
    }

    public void setAddress(Address address)
    {
        this.address = address;
    }

    public void setNickname(String nickname)
    {
        this.nickname = nickname;
    }

    public java.util.Date getBirthDate()
    {
        return birthDate;
    }

    public void setBirthDate(java.util.Date birthDate)
    {
        this.birthDate = birthDate;
    }

    public java.util.Date getDateOfBirth()
    {
        return dateOfBirth;
    }

    public void setDateOfBirth(java.util.Date dateOfBirth)
    {
        this.dateOfBirth = dateOfBirth;
    }

    public ContactInformation getContact()
    {
        return contact;
    }

    public void setContact(ContactInformation contact)
    {
        this.contact = contact;
    }

    public String getFormattedId()
    {
        return formattedId;
    }

    public void setFormattedId(String formattedId)
    {
        this.formattedId = formattedId;
    }

    public String getGender()
    {
        return gender;
    }

    public void setGender(String gender)
    {
        this.gender = gender;
    }

    public String getPatientId()
    {
        return patientId;
    }

    public void setPatientId(String patientId)
    {
        this.patientId = patientId;
    }

    public Name getName()
    {
        return name;
    }

    public void setName(Name name)
    {
        this.name = name;
    }

    public String getPhotoId()
    {
        return photoId;
    }

    public void setPhotoId(String photoId)
    {
        this.photoId = photoId;
    }

    public List<String> getSites()
    {
        return sites;
    }

    public void setSites(List<String> sites)
    {
        this.sites = sites;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setEchPatient(boolean echPatient)
    {
        this.echPatient = echPatient;
    }

    public boolean getProxy()
    {
        return proxy;
    }

    public void setProxy(boolean proxy)
    {
        this.proxy = proxy;
    }

    public void setRegistered(boolean registered)
    {
        this.registered = registered;
    }

    public String getEpicInternalPatientId(){
        return this.epicInternalPatientId;
    }

    public void setEpicInternalPatientId(String epicInternalPatientId){
        this.epicInternalPatientId = epicInternalPatientId;
    }

    public String getRelationshipId(){
        return relationshipId;
    }

    public void setRelationshipId(String relationshipId){
        this.relationshipId = relationshipId;
    }

    public int getAge()
    {
        return age;
    }

    public void setAge(int age)
    {
        this.age = age;
    }

    public void setEthnicity(String ethnicity)
    {
        this.ethnicity = ethnicity;
    }

    public void setLanguage(String language)
    {
        this.language = language;
    }

    /**
     * Leaves every object field null, every flag false and age 0; readFromJson starts from such an
     * instance.
     */
    public Patient() {}

    /**
     * Constructor used for the parcel method
     * @param in Parcel
     */
    protected Patient(Parcel in)
    {
        // Values are read in exactly writeToParcel's order, sites first and language last; a
        // Parcel has no field names, so reordering one side only would shift every later value
        // into the wrong field. A leading byte of 0x01 means a list follows, and any other value
        // leaves sites null, matching the 0x00 written for a null list.
        if (in.readByte() == 0x01) {
            sites = new ArrayList<String>();
            in.readList(sites, String.class.getClassLoader());
        } else {
            sites = null;
        }
        address = (Address) in.readValue(Address.class.getClassLoader());
        nickname = in.readString();
        // -1 is the marker writeToParcel uses for a null date, so it is turned back into null; any
        // other long is milliseconds since the epoch.
        long tmpBirthDate = in.readLong();
        birthDate = tmpBirthDate != -1 ? new java.util.Date(tmpBirthDate) : null;
        long tmpDateOfBirth = in.readLong();
        dateOfBirth = tmpDateOfBirth != -1 ? new java.util.Date(tmpDateOfBirth) : null;
        contact = (ContactInformation) in.readValue(ContactInformation.class.getClassLoader());
        formattedId = in.readString();
        gender = in.readString();
        patientId = in.readString();
        name = (Name) in.readValue(Name.class.getClassLoader());
        photoId = in.readString();
        type = in.readString();
        // Flags travel as single bytes, and any nonzero byte reads as true.
        echPatient = in.readByte() != 0;
        proxy = in.readByte() != 0;
        registered = in.readByte() != 0;
        epicInternalPatientId = in.readString();
        relationshipId = in.readString();
        age = in.readInt();
        ethnicity = in.readString();
        language = in.readString();
    }

    /**
     * Delegates to readFromJson, so the result is a new Patient and this instance's own fields are
     * left unchanged.
     */
    @Override
    public Object getObject(JsonReader jsonReader) throws Exception
    {
        return readFromJson(jsonReader);
    }

    /**
     * Method used to read in a Patient progressively
     * @param jsonReader The json response from the api
     * @return A patient object filled with data
     * @throws IOException Thrown if error while reading json
     */
    public Patient readFromJson(JsonReader jsonReader) throws Exception
    {
        // A new Patient is built rather than filling the receiver. A JSON null is consumed and
        // yields a Patient with all defaults; otherwise known keys go to setters, unknown ones are
        // skipped, and endObject leaves the reader just past the closing brace so the caller can
        // go on to the next value.
        Patient patient = new Patient();

        if(jsonReader.peek() == JsonToken.NULL)
        {
            jsonReader.nextNull();
        }
        else
        {
            jsonReader.beginObject();

            while (jsonReader.hasNext())
            {
                // The name starts empty so that, if no name is read, the switch falls to default
                // and skips the value.
                String name = "";

                if(jsonReader.peek() != JsonToken.NULL)
                    name = jsonReader.nextName();

                // Keys are matched case-sensitively, and a key that appears twice overwrites the
                // earlier value through its setter.
                switch (name){
                    case "Address":{
                        patient.setAddress(new Address().getObject(jsonReader));
                        break;
                    }
                    // The "Age" value (a number or its text, such as "42") is stored as the age; a
                    // JSON null or text that is not a whole number leaves the age at 0.
                    case "Age":{
                        try {
                            patient.setAge(Integer.parseInt(SafeJsonParsing.safeFieldString(jsonReader).trim()));
                        } catch (NumberFormatException e) {
                            patient.setAge(0);
                        }
                        break;
                    }
                    case "BirthDate":{
                        // Both date keys read the raw token with nextString before parsing;
                        // BirthDate passes an extra true argument to safeFieldDate while
                        // DateOfBirth does not.
                        patient.setBirthDate(SafeJsonParsing.safeFieldDate(jsonReader.nextString(), DateTime.dobParsingFormatter, true));
                        break;
                    }
                    case "Contact":{
                        patient.setContact(new ContactInformation().getObject(jsonReader));
                        break;
                    }
                    case "DateOfBirth":{
                        patient.setDateOfBirth(SafeJsonParsing.safeFieldDate(jsonReader.nextString(), DateTime.dobParsingFormatter));
                        break;
                    }
                    case "FormattedId": {
                        patient.setFormattedId(SafeJsonParsing.safeFieldString(jsonReader));
                        break;
                    }
                    case "Gender":{
                        patient.setGender(SafeJsonParsing.safeFieldString(jsonReader));
                        break;
                    }
                    case "Id":{
                        patient.setPatientId(SafeJsonParsing.safeFieldString(jsonReader));
                        break;
                    }
                    case "IsEchPatient":{
                        // These flags are read with nextBoolean, so each value must be a JSON true
                        // or false.
                        patient.setEchPatient(jsonReader.nextBoolean());
                        break;
                    }
                    case "IsProxy":{
                        patient.setProxy(jsonReader.nextBoolean());
                        break;
                    }
                    case "IsRegistered":{
                        patient.setRegistered(jsonReader.nextBoolean());
                        break;
                    }
                    case "Name":{
                        patient.setName(new Name().getObject(jsonReader));
                        break;
                    }
                    case "PhotoId":{
                        patient.setPhotoId(SafeJsonParsing.safeFieldString(jsonReader));
                        break;
                    }
                    case "Sites":{
                        // Every case must consume its whole value or the next nextName call would
                        // fail; here parseStringArray takes the Sites array.
                        patient.setSites(SafeJsonParsing.parseStringArray(jsonReader));
                        break;
                    }
                    case "Type":{
                        patient.setType(SafeJsonParsing.safeFieldString(jsonReader));
                        break;
                    }
                    case "EpicInternalPatientId": {
                        patient.setEpicInternalPatientId(SafeJsonParsing.safeFieldString(jsonReader));
                        break;
                    }
                    case "RelationshipId": {
                        patient.setRelationshipId(SafeJsonParsing.safeFieldString(jsonReader));
                        break;
                    }
                    case "Ethnicity":{
                        patient.setEthnicity(SafeJsonParsing.safeFieldString(jsonReader));
                        break;
                    }
                    case "Language":{
                        patient.setLanguage(SafeJsonParsing.safeFieldString(jsonReader));
                        break;
                    }
                    // Skipping keeps the reader in step: an unknown key's value, including a
                    // nested object or array, is consumed whole.
                    default:{
                        jsonReader.skipValue();
                        break;
                    }
                }
            }
            jsonReader.endObject();
        }
        return patient;
    }

    /**
     * Parcel function
     * @param dest Parcel
     * @param flags flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the fixed order the Parcel constructor reads them, and flags is
        // not used. A presence byte precedes the list so the reader can tell null from empty: 0x00
        // for null, or 0x01 followed by the list.
        if (sites == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(sites);
        }
        // writeValue records the value's type along with it, which lets readValue rebuild the
        // Address, ContactInformation and Name objects, or null.
        dest.writeValue(address);
        dest.writeString(nickname);
        // Null dates become -1L; for example, a date 1000 ms after the epoch is written as 1000
        // and read back as an equal Date.
        dest.writeLong(birthDate != null ? birthDate.getTime() : -1L);
        dest.writeLong(dateOfBirth != null ? dateOfBirth.getTime() : -1L);
        dest.writeValue(contact);
        dest.writeString(formattedId);
        dest.writeString(gender);
        dest.writeString(patientId);
        dest.writeValue(name);
        dest.writeString(photoId);
        dest.writeString(type);
        // Each boolean is one byte, 0x01 for true and 0x00 for false.
        dest.writeByte((byte) (echPatient ? 0x01 : 0x00));
        dest.writeByte((byte) (proxy ? 0x01 : 0x00));
        dest.writeByte((byte) (registered ? 0x01 : 0x00));
        dest.writeString(epicInternalPatientId);
        dest.writeString(relationshipId);
        dest.writeInt(age);
        dest.writeString(ethnicity);
        dest.writeString(language);
    }

    /**
     * Parcel function
     * @return flags
     */
    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     *  Creator for Parcel class
     */
    public final static Parcelable.Creator<Patient> CREATOR = new Parcelable.Creator<Patient>() {
        // Android uses the static CREATOR to rebuild Patients; createFromParcel calls the Parcel
        // constructor, and newArray returns an array of nulls of the given size.
        @Override
        public Patient createFromParcel(Parcel source) {
            return new Patient(source);
        }

        @Override
        public Patient[] newArray(int size) {
            return new Patient[size];
        }
    };

}
