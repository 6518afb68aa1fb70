/*
 * Holds a package identifier and its list of package items, built from a JSON object by getObject.
 * The key Id maps to the identifier, the key Items maps to the item list, and every other key is
 * skipped.
 */
package edu.alrizo.alrizo.model.daily;

import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;

import java.util.List;

public class Package extends JsonObject<Package>
{
    public String id;
    public List<PackageItem> packageItems;

    /**
     * A JSON null yields an empty Package rather than null. Each case ends with the reader past
     * the value it consumed, so list parsing can continue with the next entry.
     */
    @Override
    public Package getObject(JsonReader reader) throws Exception
    {
        Package p = new Package();

        if ( reader.peek() == JsonToken.NULL )
        {
            reader.nextNull();
            return p;
        }

        reader.beginObject();
        while ( reader.hasNext() )
        {
            String jsonElement = ( reader.peek() != JsonToken.NULL ) ? reader.nextName() : "";

            switch ( jsonElement )
            {
                case "Id":
                    p.setId( SafeJsonParsing.safeFieldString( reader ) );
                    break;
                case "Items":
                    p.setPackageItems( SafeJsonParsing.parseJsonObjectArray( PackageItem.class, reader ));
                    break;
                default: // any elements not listed above
                    reader.skipValue();
            }
        }

        reader.endObject();
        return p;
    }

    public String getId()
    {
        return this.id;
    }

    public List<PackageItem> getPackageItems()
    {
        return this.packageItems;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setPackageItems(List<PackageItem> packageItems)
    {
        this.packageItems = packageItems;
    }
}
