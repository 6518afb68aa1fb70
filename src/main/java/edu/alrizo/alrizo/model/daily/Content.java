/*
 * A content record holding ids, a date, pages, categories, education and certification lists and a
 * location, built from JSON by getObject and passed on as both Parcelable and Serializable.
 * getObject walks one JSON object, reading strings directly and handing nested arrays and the
 * location to the element types' own parsers. The Parcel constructor and writeToParcel must keep
 * the same field order; location sits between categories and education in both, not where it is
 * declared.
 */
package edu.alrizo.alrizo.model.daily;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;
import edu.alrizo.alrizo.model.Certification;
import edu.alrizo.alrizo.model.Education;
import edu.alrizo.alrizo.model.Location;

import java.io.Serializable;
import java.util.List;

public class Content extends JsonObject<Content> implements Parcelable, Serializable {

    /**
     * Parcelable factory; rebuilds a Content from a Parcel through the Parcel constructor.
     */
    public static final Creator<Content> CREATOR = new Creator<Content>() {
        @Override
        public Content createFromParcel(Parcel source) {
            return new Content(source);
        }

        @Override
        public Content[] newArray(int size) {
            return new Content[size];
        }
    };

    public String id;
    public String imageId;
    public List<Page> pages;
    public String date;
    public List<Category> categories;
    public List<Education> education;
    public List<Certification> certifications;
    public Location location;

    public Content() {
    }

    /**
     * Each typed list is rebuilt with its element type's CREATOR, so a list written as null by
     * writeTypedList comes back null rather than empty. Location is read with Location's class
     * loader to match writeParcelable.
     */
    public Content(Parcel in) {
        id = in.readString();
        imageId = in.readString();
        pages = in.createTypedArrayList(Page.CREATOR);
        date = in.readString();
        categories = in.createTypedArrayList(Category.CREATOR);
        location = in.readParcelable(Location.class.getClassLoader());
        education = in.createTypedArrayList(Education.CREATOR);
        certifications = in.createTypedArrayList(Certification.CREATOR);
    }

    /**
     * Returns a new Content rather than filling this one. A JSON null gives a Content with every
     * field null, and any token other than an object or null makes nextNull throw.
     */
    @Override
    public Content getObject(JsonReader reader) throws Exception {
        Content content = new Content();
        if (reader.peek() != JsonToken.NULL && reader.peek() == JsonToken.BEGIN_OBJECT) {
            reader.beginObject();
            while (reader.hasNext()) {
                JsonToken token = reader.peek();
                String name = "";
                if (token != JsonToken.NULL) {
                    name = reader.nextName();
                }
                switch (name) {
                    case "Id":
                        content.setId(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "ImageId":
                        content.setImageId(SafeJsonParsing.safeFieldString(reader));
                        break;
                    // Each array-valued key hands the reader and the element class to
                    // parseJsonObjectArray, which has to consume the whole array so the next loop
                    // pass starts at a name.
                    case "Pages":
                        content.setPages(SafeJsonParsing.parseJsonObjectArray(Page.class, reader));
                        break;
                    case "Date":
                        content.setDate(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Categories":
                        content.setCategories(SafeJsonParsing.parseJsonObjectArray(Category.class, reader));
                        break;
                    // The location is parsed by a throwaway Location instance whose getObject
                    // returns the result.
                    case "Location":
                        content.setLocation(new Location().getObject(reader));
                        break;
                    // The JSON keys Education and Certification are singular, while the field for
                    // the latter is certifications; keep these strings matching the payload, not
                    // the field names.
                    case "Education":
                        content.setEducation(SafeJsonParsing.parseJsonObjectArray(Education.class, reader));
                        break;
                    case "Certification":
                        content.setCertifications(SafeJsonParsing.parseJsonObjectArray(Certification.class, reader));
                        break;
                    // Unrecognised keys are skipped whole, so extra fields in the payload do not
                    // break parsing.
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
        } else {
            reader.nextNull();
        }
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must mirror the Parcel constructor: id, imageId, pages, date, categories, location,
     * education, certifications.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.imageId);
        dest.writeTypedList(this.pages);
        dest.writeString(this.date);
        dest.writeTypedList(this.categories);
        dest.writeParcelable(this.location, flags);
        dest.writeTypedList(this.education);
        dest.writeTypedList(this.certifications);
    }

    public List<Category> getCategories() {
        return categories;
    }

    public List<Certification> getCertifications() {
        return certifications;
    }

    public String getDate() {
        return date;
    }

    public List<Education> getEducation() {
        return education;
    }

    public String getId() {
        return id;
    }

    public String getImageId() {
        return imageId;
    }

    public Location getLocation() {
        return location;
    }

    public List<Page> getPages() {
        return pages;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public void setCertifications(List<Certification> certifications) {
        this.certifications = certifications;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEducation(List<Education> education) {
        this.education = education;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setPages(List<Page> pages) {
        this.pages = pages;
    }

}
