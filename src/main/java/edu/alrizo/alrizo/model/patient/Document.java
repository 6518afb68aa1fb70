/*
 * Models a patient document entry: getObject parses a JSON object, flattening the nested
 * Department and Provider objects into plain fields, and the class travels between Android
 * components as a Parcelable. After the parse loop, documentDate is derived from the displayDate
 * string with DateTime's documentDisplayDateFormatter, so displayDate must be set before that
 * step. Helpers format the date for list cells, test the document and provider names against a
 * search query, and look up library values by regular expression. The Parcel constructor reads the
 * nineteen fields in exactly the order writeToParcel writes them.
 */
package edu.alrizo.alrizo.model.patient;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.DateTime;
import edu.alrizo.library.utility.SafeJsonParsing;
import edu.alrizo.alrizo.model.daily.Element;

import java.util.Date;
import java.util.List;

public class Document extends JsonObject<Document> implements Parcelable
{
    /**
     * Fields default to null except providerId and providerName, which start empty, printable,
     * which starts true, and comment, which starts false; keys absent from the JSON keep these
     * defaults.
     */
    public String departmentName = null;
    public String disclaimer = null;
    /**
     * Raw date text from the JSON key DocumentDate; getObject derives documentDate from it.
     */
    public String displayDate = null;
    public Date documentDate = null;
    public String documentKey = null;
    public String id = null;
    public String documentName = null;
    /**
     * These start as empty strings, so a document without a Provider object reports "" rather than
     * null.
     */
    public String providerId = "";
    public String providerName = "";
    /**
     * site holds the JSON key SiteName and siteId holds the JSON key Site.
     */
    public String site = null;
    public String siteId = null;
    public String status = null;
    public String subtype = null;
    /**
     * dataType is never set by getObject; only setDataType and the Parcel constructor fill it.
     */
    public String dataType = null;
    public String serviceName = null;
    /**
     * printable is not read from JSON, so parsed documents stay printable unless setPrintable is
     * called.
     */
    public boolean printable = true;
    public boolean comment = false;
    public String useLibrary = null;
    /**
     * Entries searched by getLibraryValue.
     */
    public List<Element> libraryValues = null;
    
    public Document() { }
    
    @Override
    public Document getObject(JsonReader json) throws Exception
    {
        Document object = new Document();
        
        // Only a JSON null is handled here; any other value goes to beginObject, which expects a
        // JSON object.
        if(json.peek() == JsonToken.NULL) json.nextNull();
        else
        {
            json.beginObject();
            
            while(json.hasNext())
            {
                // An empty name matches no case and is skipped by the default branch.
                String name = json.peek() == JsonToken.NULL ? "" : json.nextName();
                
                switch(name)
                {
                    case "DocumentKey":
                        object.setDocumentKey(SafeJsonParsing.safeFieldString(json));
                        break;
                    case "Disclaimer":
                        object.setDisclaimer(SafeJsonParsing.safeFieldString(json));
                        break;
                    case "Department":
                        // Department is a nested object; only its Name is kept, in departmentName,
                        // and its other keys are skipped.
                        if(json.peek() == JsonToken.NULL) json.nextNull();
                        else
                        {
                            json.beginObject();
                            
                            while(json.hasNext())
                            {
                                // name is reused for the inner key; the outer switch has already
                                // acted on its earlier value.
                                name = json.peek() == JsonToken.NULL ? "" : json.nextName();
                                
                                switch(name)
                                {
                                    case "Name":
                                        object.setDepartmentName(SafeJsonParsing.safeFieldString(json));
                                        break;
                                    
                                    default:
                                        json.skipValue();
                                }
                            }
                            
                            json.endObject();
                        }
                        break;
                    case "DocumentDate":
                        object.setDisplayDate(SafeJsonParsing.safeFieldString(json));
                        break;
                    case "Id":
                        object.setId(SafeJsonParsing.safeFieldString(json));
                        break;
                    case "Name":
                        object.setDocumentName(SafeJsonParsing.safeFieldString(json));
                        break;
                    case "Provider":
                        // Provider's Id and Name are flattened into providerId and providerName; a
                        // null Provider leaves both at their empty-string defaults.
                        if(json.peek() == JsonToken.NULL) json.nextNull();
                        else
                        {
                            json.beginObject();
                            
                            while(json.hasNext())
                            {
                                name = json.peek() == JsonToken.NULL ? "" : json.nextName();
                                
                                switch(name)
                                {
                                    case "Id":
                                        object.setProviderId(SafeJsonParsing.safeFieldString(json));
                                        break;
                                    case "Name":
                                        object.setProviderName(SafeJsonParsing.safeFieldString(json));
                                        break;
                                    
                                    default:
                                        json.skipValue();
                                }
                            }
                            
                            json.endObject();
                        }
                        break;
                    case "Site":
                        // The key Site fills siteId, while SiteName fills site.
                        object.setSiteId(SafeJsonParsing.safeFieldString(json));
                        break;
                    case "SiteName":
                        object.setSite(SafeJsonParsing.safeFieldString(json));
                        break;
                    case "StatusDescription":
                        object.setStatus(SafeJsonParsing.safeFieldString(json));
                        break;
                    case "SubType":
                        object.setSubtype(SafeJsonParsing.safeFieldString(json));
                        break;
                    case "HasComment":
                        // HasComment is read with nextBoolean directly, so it expects a JSON true
                        // or false token.
                        object.setComment(json.nextBoolean());
                        break;
                    case "ServiceName":
                        object.setServiceName(SafeJsonParsing.safeFieldString(json));
                        break;
                    case "UseLibrary":
                        object.setUseLibrary(SafeJsonParsing.safeFieldString(json));
                        break;
                    case "LibraryValues":
                        // SafeJsonParsing builds each entry from the Element class.
                        object.setLibraryValues(SafeJsonParsing.parseJsonObjectArray(Element.class, json));
                        break;
                    
                    default:
                        json.skipValue();
                }
            }
            
            json.endObject();
        }
        
        // No switch case sets documentDate, so a freshly built object always has it null here and
        // the date is derived whenever displayDate is non-empty.
        if(object.getDocumentDate() == null && object.getDisplayDate() != null && !object.getDisplayDate().isEmpty())
            object.setDocumentDate(DateTime.convertStringToDate(object.getDisplayDate(), DateTime.documentDisplayDateFormatter));
    
        return object;
    }
    
    public Document(Parcel in)
    {
        departmentName = in.readString();
        disclaimer = in.readString();
        displayDate = in.readString();
        // A stored -1 stands for a null date; any other long is milliseconds since the epoch.
        long tmpDocumentDate = in.readLong();
        documentDate = tmpDocumentDate != -1 ? new Date(tmpDocumentDate) : null;
        documentKey = in.readString();
        id = in.readString();
        documentName = in.readString();
        providerId = in.readString();
        providerName = in.readString();
        site = in.readString();
        siteId = in.readString();
        status = in.readString();
        subtype = in.readString();
        dataType = in.readString();
        serviceName = in.readString();
        printable = in.readByte() != 0;
        comment = in.readByte() != 0;
        useLibrary = in.readString();
        // Rebuilt with Element.CREATOR to match the writeTypedList call in writeToParcel.
        libraryValues = in.createTypedArrayList(Element.CREATOR);
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    // getters
    public String getDataType()
    {
        return dataType;
    }
    
    public String getDepartmentName()
    {
        return departmentName;
    }
    
    public String getDisclaimer()
    {
        return disclaimer;
    }
    
    public String getDisplayDate()
    {
        return displayDate;
    }
    
    /**
     * Formats documentDate with DateTime's cell date pattern; getDocumentCellTime uses the cell
     * time pattern on the same date.
     */
    public String getDocumentCellDate()
    {
        return DateTime.convertDateToString(documentDate, DateTime.cellDateFormatter);
    }
    
    public String getDocumentCellTime()
    {
        return DateTime.convertDateToString(documentDate, DateTime.cellTimeFormatter);
    }
    
    public Date getDocumentDate()
    {
        return documentDate;
    }
    
    public String getDocumentKey()
    {
        return documentKey;
    }
    
    public String getDocumentName()
    {
        return documentName;
    }
    
    public String getId()
    {
        return id;
    }
    
    /**
     * type is a regular expression that must match an element's whole type, and the value of the
     * first matching element is returned, or "" when none match or the list is null or empty; for
     * example, type "Lab.*" matches the type "LabResult" but "Lab" alone does not.
     */
    public String getLibraryValue(String type)
    {
        if(libraryValues != null && libraryValues.size() > 0)
        {
            for(Element element : libraryValues)
            {
                if(element.getType().matches(type))
                    return element.getValue();
            }
        }
        
        return "";
    }
    
    public List<Element> getLibraryValues()
    {
        return libraryValues;
    }
    
    public String getProviderId()
    {
        return providerId;
    }
    
    public String getProviderName()
    {
        return providerName;
    }
    
    public String getServiceName()
    {
        return serviceName;
    }
    
    public String getSite()
    {
        return site;
    }
    
    public String getSiteId()
    {
        return siteId;
    }
    
    public String getStatus()
    {
        return status;
    }
    
    public String getSubtype()
    {
        return subtype;
    }
    
    public String getUseLibrary()
    {
        return useLibrary;
    }
    
    public boolean isComment()
    {
        return comment;
    }
    
    public boolean isPrintable()
    {
        return printable;
    }
    
    /**
     * Case-insensitive substring test; a null or empty documentName never matches, and an empty
     * query matches any non-empty name because every string contains "".
     */
    public boolean matchesDocumentName(String query)
    {
        // ensure we have a doc name
        if(documentName != null && !documentName.isEmpty())
        {
            if(documentName.toLowerCase().contains(query.toLowerCase()))
                return true;
        }
        
        return false;
    }
    
    /**
     * Same test as matchesDocumentName, applied to providerName, which defaults to "" and then
     * never matches.
     */
    public boolean matchesProviderName(String query)
    {
        // ensure we have a provider name
        if(providerName != null && !providerName.isEmpty())
        {
            if(providerName.toLowerCase().contains(query.toLowerCase()))
                return true;
        }
        
        return false;
    }
    
    // setters
    public void setComment(boolean comment)
    {
        this.comment = comment;
    }
    
    public void setDataType(String dataType)
    {
        this.dataType = dataType;
    }
    
    public void setDepartmentName(String departmentName)
    {
        this.departmentName = departmentName;
    }
    
    public void setDisclaimer(String disclaimer)
    {
        this.disclaimer = disclaimer;
    }
    
    public void setDisplayDate(String displayDate)
    {
        this.displayDate = displayDate;
    }
    
    public void setDocumentDate(Date documentDate)
    {
        this.documentDate = documentDate;
    }
    
    public void setDocumentKey(String documentKey)
    {
        this.documentKey = documentKey;
    }
    
    public void setDocumentName(String documentName)
    {
        this.documentName = documentName;
    }
    
    public void setId(String id)
    {
        this.id = id;
    }
    
    public void setLibraryValues(List<Element> libraryValues)
    {
        this.libraryValues = libraryValues;
    }
    
    public void setPrintable(boolean printable)
    {
        this.printable = printable;
    }
    
    public void setProviderId(String providerId)
    {
        this.providerId = providerId;
    }
    
    public void setProviderName(String providerName)
    {
        this.providerName = providerName;
    }
    
    public void setServiceName(String serviceName)
    {
        this.serviceName = serviceName;
    }
    
    public void setSite(String site)
    {
        this.site = site;
    }
    
    public void setSiteId(String siteId)
    {
        this.siteId = siteId;
    }
    
    public void setStatus(String status)
    {
        this.status = status;
    }
    
    public void setSubtype(String subtype)
    {
        this.subtype = subtype;
    }
    
    public void setUseLibrary(String useLibrary)
    {
        this.useLibrary = useLibrary;
    }

    /**
     * docType is a regular expression applied to the whole of useLibrary, so useLibrary "Lab"
     * matches docType "Lab|Rad" but not "La"; a null or empty useLibrary gives false.
     */
    public boolean shouldUseLibrary(String docType)
    {
        return useLibrary != null && !useLibrary.isEmpty() && useLibrary.matches(docType);
    }
    
    public static final Parcelable.Creator<Document> CREATOR = new Parcelable.Creator<Document>()
    {
        @Override
        public Document createFromParcel(Parcel in)
        {
            return new Document(in);
        }
        
        @Override
        public Document[] newArray(int size)
        {
            return new Document[size];
        }
    };
    
    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // A field added here must also be read in the Parcel constructor at the same position, or
        // every later field will be read from the wrong slot.
        parcel.writeString(departmentName);
        parcel.writeString(disclaimer);
        parcel.writeString(displayDate);
        // -1 marks a null date, and the Parcel constructor turns it back into null.
        parcel.writeLong(documentDate != null ? documentDate.getTime() : -1);
        parcel.writeString(documentKey);
        parcel.writeString(id);
        parcel.writeString(documentName);
        parcel.writeString(providerId);
        parcel.writeString(providerName);
        parcel.writeString(site);
        parcel.writeString(siteId);
        parcel.writeString(status);
        parcel.writeString(subtype);
        parcel.writeString(dataType);
        parcel.writeString(serviceName);
        // Booleans are packed as one byte each, 1 for true and 0 for false.
        parcel.writeByte((byte) (printable ? 1 : 0));
        parcel.writeByte((byte) (comment ? 1 : 0));
        parcel.writeString(useLibrary);
        // A null list is written as a -1 length, and createTypedArrayList in the constructor reads
        // that back as null.
        parcel.writeTypedList(libraryValues);
    }
}
