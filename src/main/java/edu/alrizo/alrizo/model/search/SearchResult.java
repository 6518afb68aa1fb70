/*
 * Holds one search hit (id, category, text fields, image link, name, score and type), read from a
 * JSON object and passed between Android components as a Parcel. readFromJson, reached through
 * getObject, creates a fresh instance and maps each known key to a setter. It parses "Category"
 * through Category.getObject and skips every other key. Every field is text except the category,
 * and the score stays a string as read. writeToParcel and the Parcel constructor move the nine
 * fields in one matching order.
 */
package edu.alrizo.alrizo.model.search;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.alrizo.model.daily.Category;

import java.io.IOException;

import edu.alrizo.library.utility.SafeJsonParsing;
import edu.alrizo.library.model.JsonObject;

public class SearchResult extends JsonObject implements Parcelable
{
    /**
     * Filled from the JSON "Id" key.
     */
    private String resultId;
    private Category category;
    private String definition;
    private String description;
    private String highlights;
    private String imageUri;
    private String name;
    /**
     * Kept as the text from the JSON, so ordering results by it would need a numeric parse.
     */
    private String score;
    private String type;

    public String getResultId()
    {
        return resultId;
    }

    public void setResultId(String resultId)
    {
        this.resultId = resultId;
    }

    public Category getCategory()
    {
        return category;
    }

    public void setCategory(Category category)
    {
        this.category = category;
    }

    public void setDefinition(String definition)
    {
        this.definition = definition;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setHighlights(String highlights)
    {
        this.highlights = highlights;
    }

    public String getImageUri()
    {
        return imageUri;
    }

    public void setImageUri(String imageUri)
    {
        this.imageUri = imageUri;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setScore(String score)
    {
        this.score = score;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public SearchResult() { }

    /**
     * Delegates to readFromJson, so the caller gets a new SearchResult rather than this one
     * filled.
     */
    @Override
    public Object getObject(JsonReader jsonReader) throws Exception
    {
        return readFromJson(jsonReader);
    }

    /**
     * A JSON null is consumed and yields a result with every field null; otherwise each key's
     * value is consumed before the next key is read, ending at endObject.
     */
    public SearchResult readFromJson(JsonReader jsonReader) throws Exception
    {
        SearchResult searchResult = new SearchResult();

        if(jsonReader.peek() == JsonToken.NULL)
        {
            jsonReader.nextNull();
        }
        else
        {
            jsonReader.beginObject();

            while (jsonReader.hasNext())
            {
                // An empty name reaches the default branch, which skips the value.
                String name = "";

                if(jsonReader.peek() != JsonToken.NULL)
                    name = jsonReader.nextName();

                switch (name)
                {
                    case "Id":{
                        searchResult.setResultId(SafeJsonParsing.safeFieldString(jsonReader));
                        break;
                    }
                    case "Category":{
                        // The nested category is parsed by a new Category's getObject, which must
                        // consume the whole value for the loop to stay aligned.
                        searchResult.setCategory(new Category().getObject(jsonReader));
                        break;
                    }
                    case "Definition":{
                        searchResult.setDefinition(SafeJsonParsing.safeFieldString(jsonReader));
                        break;
                    }
                    case "Description": {
                        searchResult.setDescription(SafeJsonParsing.safeFieldString(jsonReader));
                        break;
                    }
                    case "Highlights":{
                        searchResult.setHighlights(SafeJsonParsing.safeFieldString(jsonReader));
                        break;
                    }
                    case "ImageUri": {
                        searchResult.setImageUri(SafeJsonParsing.safeFieldString(jsonReader));
                        break;
                    }
                    case "Name":{
                        searchResult.setName(SafeJsonParsing.safeFieldString(jsonReader));
                        break;
                    }
                    case "Score":{
                        searchResult.setScore(SafeJsonParsing.safeFieldString(jsonReader));
                        break;
                    }
                    case "Type":{
                        searchResult.setType(SafeJsonParsing.safeFieldString(jsonReader));
                        break;
                    }
                    // Skipping unknown keys keeps the object's later keys readable.
                    default: {
                        jsonReader.skipValue();
                        break;
                    }
                }
            }
            jsonReader.endObject();
        }
        return searchResult;
    }

    /**
     * The nine values are read in writeToParcel's order; the category comes back through readValue
     * with Category's class loader, and everything else as strings.
     */
    protected SearchResult(Parcel in) {
        resultId = in.readString();
        category = (Category) in.readValue(Category.class.getClassLoader());
        definition = in.readString();
        description = in.readString();
        highlights = in.readString();
        imageUri = in.readString();
        name = in.readString();
        score = in.readString();
        type = in.readString();
    }

    /**
     * Fields are written in the same order the Parcel constructor reads them; strings may be null,
     * and writeValue tags the category, null included, so the reader can rebuild it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resultId);
        dest.writeValue(category);
        dest.writeString(definition);
        dest.writeString(description);
        dest.writeString(highlights);
        dest.writeString(imageUri);
        dest.writeString(name);
        dest.writeString(score);
        dest.writeString(type);
    }

    /**
     * No file descriptors are written, so the contents mask is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR is the hook Android uses to rebuild SearchResults and arrays of them.
     */
    public final static Parcelable.Creator<SearchResult> CREATOR = new Parcelable.Creator<SearchResult>() {
        @Override
        public SearchResult createFromParcel(Parcel source) {
            return new SearchResult(source);
        }

        @Override
        public SearchResult[] newArray(int size) {
            return new SearchResult[size];
        }
    };
}
