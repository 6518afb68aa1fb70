/*
 * Holds one questionnaire record and moves it between three forms: getObject builds a fresh
 * instance from a streaming JSON reader, toJSONObject writes a subset back out as a JSONObject,
 * and the Parcel constructor and writeToParcel carry every field across an Android Parcel. The
 * Parcel read and write orders must stay in step. In the Parcel, -1 stands for a null date, and a
 * leading byte flags whether the parameter list exists.
 */
package edu.alrizo.alrizo.model.patient;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;
import edu.alrizo.alrizo.model.KeyValueStringString;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * POJO for questionnaires
 */
public class Questionnaire extends JsonObject<Questionnaire> implements Parcelable{
    /**
     * Set only from the JSON IsCompleted flag or setIsCompleted, and false until then.
     */
    public boolean       completed           = false;
    public String        id;
    public String        name;
    public String        type;
    public String        status;
    public Date          dueDate;
    public Date          sentDate;
    public Date          updateDate;
    /**
     * Filled from the JSON Values array and left null when that key is absent; the Parcel form
     * keeps null distinct from an empty list.
     */
    public List<KeyValueStringString> dataTileParameters;

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to one side must be
     * mirrored in the other or every later field is misread. Each date arrives as epoch
     * milliseconds, and -1 is turned back into null.
     */
    public Questionnaire(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = in.readString();
        status = in.readString();
        long tmpDueDate = in.readLong();
        dueDate = tmpDueDate != -1 ? new Date(tmpDueDate) : null;
        long tmpSentDate = in.readLong();
        sentDate = tmpSentDate != -1 ? new Date(tmpSentDate) : null;
        long tmpUpdateDate = in.readLong();
        updateDate = tmpUpdateDate != -1 ? new Date(tmpUpdateDate) : null;
        completed = in.readByte() != 0;
        // A flag of 1 means a list follows; any other flag restores null rather than an empty
        // list.
        if(in.readByte() == 1){
            dataTileParameters = new ArrayList<>();
            in.readList(dataTileParameters, KeyValueStringString.class.getClassLoader());
        }else{
            dataTileParameters = null;
        }
    }

    /**
     * Required by Parcelable so instances can be rebuilt from a Parcel through the constructor
     * above.
     */
    public static final Creator<Questionnaire> CREATOR = new Creator<Questionnaire>() {
        @Override
        public Questionnaire createFromParcel(Parcel in) {
            return new Questionnaire(in);
        }

        @Override
        public Questionnaire[] newArray(int size) {
            return new Questionnaire[size];
        }
    };

    public List<KeyValueStringString> getDataTileParameters() {
        return dataTileParameters;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Date getSentDate() {
        return sentDate;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setDataTileParameters(List<KeyValueStringString> dataTileParameters) {
        this.dataTileParameters = dataTileParameters;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSentDate(Date sentDate) {
        this.sentDate = sentDate;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    @Override
    public Questionnaire getObject(JsonReader reader) throws Exception{
        Questionnaire questionnaire = new Questionnaire();
        if(reader.peek() != JsonToken.NULL) {
            reader.beginObject();
            while(reader.hasNext()) {
                // The name stays empty when the next token is null, which falls to the default
                // branch and skips that value.
                String propertyNameHelper = "";
                if(reader.peek() != JsonToken.NULL) {
                    propertyNameHelper = reader.nextName();
                }
                switch(propertyNameHelper) {
                    case "Id":
                        questionnaire.setId(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Name":
                        questionnaire.setName(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Type":
                        questionnaire.setType(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Status":
                        questionnaire.setStatus(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "IsCompleted":
                        // Read with nextBoolean directly, so the value must be a JSON boolean;
                        // JsonReader throws on a null or a string here.
                        questionnaire.setIsCompleted(reader.nextBoolean());
                        break;
                    case "DueDate":
                        // Each date field gets its own yyyy-MM-dd format with an English locale,
                        // applied by safeFieldDate to the string value.
                        questionnaire.setDueDate(SafeJsonParsing.safeFieldDate(SafeJsonParsing.safeFieldString(reader),new SimpleDateFormat( "yyyy-MM-dd", Locale.ENGLISH)));
                        break;
                    case "SentDate":
                        questionnaire.setSentDate(SafeJsonParsing.safeFieldDate(SafeJsonParsing.safeFieldString(reader),new SimpleDateFormat( "yyyy-MM-dd", Locale.ENGLISH)));
                        break;
                    case "UpdateDate":
                        questionnaire.setUpdateDate(SafeJsonParsing.safeFieldDate(SafeJsonParsing.safeFieldString(reader),new SimpleDateFormat( "yyyy-MM-dd", Locale.ENGLISH)));
                        break;
                    case "Values":
                        // The Values array becomes the key/value parameter list.
                        questionnaire.setDataTileParameters(SafeJsonParsing.parseJsonObjectArray(KeyValueStringString.class, reader));
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            // Closing the object leaves the reader positioned at the caller's next token.
            reader.endObject();
        }
        else {
            reader.nextNull();
        }
        return questionnaire;
    }

    /**
     * Writes only id, type, name, status and the completed flag; dates and parameters are left
     * out. JSONObject.put with a null value removes the key, so null fields are omitted rather
     * than written as null.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Id", getId());
            jsonObject.put("Type", getType());
            jsonObject.put("Name", getName());
            jsonObject.put("Status", getStatus());
            jsonObject.put("IsCompleted", isCompleted());
        } catch(Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(status);
        // Null dates are written as -1 so the reading constructor can restore them as null.
        dest.writeLong(dueDate != null ? dueDate.getTime() : -1);
        dest.writeLong(sentDate != null ? sentDate.getTime() : -1);
        dest.writeLong(updateDate != null ? updateDate.getTime() : -1);
        dest.writeByte((byte) (completed ? 1 : 0));
        // The presence byte lets the reader tell a null list from an empty one.
        if(dataTileParameters == null){
            dest.writeByte((byte) 0);
        }else{
            dest.writeByte((byte) 1);
            dest.writeList(dataTileParameters);
        }
    }

    /**
     * Used by getObject; leaves completed false and every other field null.
     */
    public Questionnaire() {}
}
