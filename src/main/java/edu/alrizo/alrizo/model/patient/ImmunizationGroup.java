/*
 * Parses one JSON object into a named group that holds a list of Immunization entries, reading
 * "Name" and "Immunizations" and skipping every other key. getObject returns a new instance and
 * leaves the receiver untouched. A JSON null in place of the object is consumed and gives a group
 * whose name and list are both null.
 */
package edu.alrizo.alrizo.model.patient;

import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

import java.util.List;

public class ImmunizationGroup extends JsonObject<ImmunizationGroup> {
    public String name = null;
    public List<Immunization> immunizations = null;

    @Override
    public ImmunizationGroup getObject(JsonReader reader) throws Exception {
        ImmunizationGroup immunizationGroup = new ImmunizationGroup();

        if (reader.peek() != JsonToken.NULL) {
            reader.beginObject();

            while (reader.hasNext()) {
                String name = reader.peek() != JsonToken.NULL ? reader.nextName() : "";

                switch (name) {
                    case "Name":
                        immunizationGroup.setName(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Immunizations":
                        // Each array element is parsed as an Immunization, and the group stores
                        // the returned list as is.
                        immunizationGroup.setImmunizations(SafeJsonParsing.parseJsonObjectArray(Immunization.class, reader));
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
        }
        else{
            reader.nextNull();
        }
        return immunizationGroup;
    }

    // getters
    public String getName() {
        return this.name;
    }
    public List<Immunization> getImmunizations(){
        return this.immunizations;
    }

    // setters
    public void setName(String name) { this.name = name;}
    public void setImmunizations(List<Immunization> immunizations) {this.immunizations = immunizations;}
}
