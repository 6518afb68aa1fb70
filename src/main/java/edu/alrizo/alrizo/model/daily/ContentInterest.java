/*
 * A question paired with a list of Interest choices, parsed from a JSON object by getObject and
 * written to and read from a Parcel. Unlike the typed-list classes, its interests list goes
 * through the parcel behind a presence byte, so a null list survives the round trip as null.
 */
package edu.alrizo.alrizo.model.daily;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

import java.util.ArrayList;
import java.util.List;

public class ContentInterest extends JsonObject<ContentInterest> implements Parcelable {

    public static final Creator<ContentInterest> CREATOR = new Creator<ContentInterest>() {
        @Override
        public ContentInterest createFromParcel(Parcel source) {
            return new ContentInterest(source);
        }

        @Override
        public ContentInterest[] newArray(int size) {
            return new ContentInterest[size];
        }
    };

    public String question;
    public List<Interest> interests;

    public ContentInterest() {
    }

    /**
     * Reads the question, then a byte. A 1 means writeToParcel wrote a list, which readList fills
     * into a new ArrayList using Interest's class loader; any other byte leaves interests null.
     * For example, an empty list writes 1 and comes back empty, while null writes 0 and comes back
     * null.
     */
    public ContentInterest(Parcel in) {
        question = in.readString();
        boolean interestsExists = in.readByte() == 1;
        if (interestsExists) {
            interests = new ArrayList<>();
            in.readList(interests, Interest.class.getClassLoader());
        } else {
            interests = null;
        }
    }

    /**
     * Factory: builds and returns a new ContentInterest. For a JSON null both fields stay null,
     * and keys other than Question and Interests are skipped.
     */
    @Override
    public ContentInterest getObject(JsonReader reader) throws Exception {
        ContentInterest contentInterest = new ContentInterest();
        if (reader.peek() != JsonToken.NULL && reader.peek() == JsonToken.BEGIN_OBJECT) {
            reader.beginObject();
            while (reader.hasNext()) {
                JsonToken token = reader.peek();
                String name = "";
                if (token != JsonToken.NULL) {
                    name = reader.nextName();
                }
                switch (name) {
                    case "Question":
                        contentInterest.setQuestion(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Interests":
                        contentInterest.setInterests(SafeJsonParsing.parseJsonObjectArray(Interest.class, reader));
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
        } else {
            reader.nextNull();
        }
        return contentInterest;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The presence byte must be written before the list so the Parcel constructor can read it
     * first.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(question);
        if (interests != null) {
            dest.writeByte((byte) 1);
            dest.writeList(interests);
        } else {
            dest.writeByte((byte) 0);
        }
    }

    public List<Interest> getInterests() {
        return interests;
    }

    public String getQuestion() {
        return question;
    }

    public void setInterests(List<Interest> interests) {
        this.interests = interests;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

}
