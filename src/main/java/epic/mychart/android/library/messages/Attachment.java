package epic.mychart.android.library.messages;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;
import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.AttachmentInfo;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class for attachments
 */
public class Attachment implements IParcelable
{
    /**
     * Enum for available attachment types
     */
    public enum AttachmentType
    {
        /**
         * Also the fallback returned by getEnum for any value not listed here, so unrecognized
         * codes never throw.
         */
        UNKNOWN(-1),
        IMAGE(0),
        VIDEO(1),
        PDF(2);

        private int _value;

        AttachmentType(int value)
        {
            _value = value;
        }

        public int getValue()
        {
            return _value;
        }

        /**
         * Linear scan over all constants; any value with no match yields UNKNOWN rather than null.
         */
        public static AttachmentType getEnum(int value)
        {
            for (AttachmentType attachmentType : AttachmentType.values())
            {
                if (attachmentType.getValue() == value)
                {
                    return attachmentType;
                }
            }
            return UNKNOWN;
        }
    }


   /**
    * Entries must stay lowercase, because the isX checks lowercase and trim the input before an
    * exact equals.
    */
   private final static String[] IMAGE_EXTENSIONS = {
      "jpg",
      "jpeg",
      "png",
      "bmp",
      "bmpf"

   };

   private final static String[] VIDEO_EXTENSIONS = {
           "mov",
           "mp4",
           "3gp",
           "3gpp"
   };

   private final static String[] PDF_EXTENSIONS = {
           "pdf"
   };

   @SerializedName("Label")
   private String _label;
   private String filePath;
   private String base64Data;
   @SerializedName("UserFriendlyDisplayName")
   private String _userFriendlyDisplayName;
   @SerializedName("DcsId")
   private String _dcsId;
   private AttachmentType type;
   private Uri previewUri;
   @SerializedName("Data")
   private byte[] _data;

   @SerializedName("BlobResourceTicket")
   private String _blobResourceTicket;

   @SerializedName("FileExtension")
   private String _extension;

   // For custom object flow only
   private boolean fromCustomObject;
   private Uri uri; // For custom object flow only
   private Bitmap thumbnail;

   /**
    * Default constructor; sets "fromCustomObject" to false
    */
   public Attachment()
   {
      // Type starts as UNKNOWN so getThumbnail and saveToInternalCache never see a null type
      // before setExtension runs.
      fromCustomObject = false;
      type = AttachmentType.UNKNOWN;
   }

   /**
    * Checks if the extension belongs to a PDF
    *
    * @param extension The type of document
    * @return Whether or not the file type is a PDF
    */
   private boolean isPdf(String extension)
   {
      extension = TextUtil.toLowerCaseUs(extension).trim();

      for (String s : PDF_EXTENSIONS)
      {
         if (extension.equals(s))
         {
            return true;
         }
      }

      return false;
   }

   /**
    * Whether or not the file is a video
    *
    * @param extension The type of file
    * @return Whether or not the file is a video
    */
   private boolean isVideo(String extension)
   {
      extension = TextUtil.toLowerCaseUs(extension).trim();
      for (String s : VIDEO_EXTENSIONS)
      {
         if (extension.equals(s))
         {
            return true;
         }
      }

      return false;
   }

   /**
    * Returns a bitmap of a thumbnail
    *
    * @param context The context
    * @return A Bitmap for the thumbnail
    */
   public Bitmap getThumbnail(Context context)
   {
      // A built thumbnail is cached. PDF and UNKNOWN return null without caching, so they fall
      // through the switch on every call.
      if (thumbnail == null)
      {
         switch (type)
         {
            case IMAGE:
               thumbnail = TextViewUtil.createImageThumbnail(context, filePath);
               break;
            case VIDEO:
               thumbnail = TextViewUtil.createVideoThumbnail(filePath);
               break;
            default:
               return null;
         }
      }

      return thumbnail;
   }

   /**
    * Sets the extension; Sets the type of file
    *
    * @param extension The extension
    */
   public void setExtension(String extension)
   {
      // Type is derived only from the extension, checked in the order image, video, PDF. The first
      // match wins and anything else becomes UNKNOWN.
      _extension = extension;

      if (isImage(_extension))
      {
         type = AttachmentType.IMAGE;
      }
      else if (isVideo(_extension))
      {
         type = AttachmentType.VIDEO;
      }
      else if (isPdf(_extension))
      {
         type = AttachmentType.PDF;
      }
      else
      {
         type = AttachmentType.UNKNOWN;
      }
   }

   /**
    * Sets the label
    *
    * @param label The label
    */
   public void setLabel(String label)
   {
      _label = label;
   }

   /**
    * Sets the file path
    *
    * @param filePath The file path
    */
   public void setFilePath(String filePath)
   {
      this.filePath = filePath;
   }

   /**
    * Returns the DCS ID
    *
    * @return The DCS ID
    */
   public String getDcsId()
   {
      return _dcsId;
   }

   /**
    * Returns the extension
    *
    * @return The extension
    */
   public String getExtension()
   {
      return _extension;
   }

   /**
    * Constructor that parses the values from the passed custom object
    *
    * @param context The context
    * @param customObject The custom object to be used
    */
   public Attachment(@NonNull Context context, @NonNull AttachmentInfo customObject)
   {
      fromCustomObject = true;
      // This value is overwritten by setExtension below, so the final type is always the one
      // derived from the file extension.
      type = customObject.getAttachmentType();
      uri = customObject.getUri();
      setPreviewUri(customObject.getUriForContext(context));
      setExtension(customObject.getFileExtension());
      _label = customObject.getDisplayName();
      filePath = customObject.getFilePath();
   }

   /**
    * Returns the attachment's blob resource ticket
    *
    * @return The blob resource ticket
    */
   public String getBlobResourceTicket()
   {
      return _blobResourceTicket;
   }

   /**
    * Returns the URI for the attachment preview
    *
    * @return The preview URI
    */
   public Uri getPreviewUri()
   {
      return previewUri;
   }

   /**
    * Saves the attachment's data into the MyChart cache directory
    *
    * @param context Calling Activity's context
    */
   public void saveToInternalCache(Context context)
   {
      // Only images and videos are written to the cache; any other type keeps its bytes in memory.
      if (getType() != AttachmentType.VIDEO && getType() != AttachmentType.IMAGE)
      {
         return;
      }

      // getName() keeps only the last path segment of the label, so the file always lands directly
      // in the cache directory. For example, label "a/b" with extension "JPG" gives "b.jpg".
      String fileName = new File(getLabel() + "." + getExtension().toLowerCase()).getName();
      File destination = FileUtil.getFilePath(context, FileUtil.FileType.MYCHART_INTERNAL_CACHE, fileName);
      // Asks the JVM to remove the cached copy when the process exits normally.
      destination.deleteOnExit();

      FileOutputStream os = null;
      // Write failures are swallowed; the path below is still set even if the file is empty or
      // incomplete.
      try
      {
         os = new FileOutputStream(destination);
         os.write(getData());
      }
      catch (Exception ignored)
      {
      }
      finally
      {
         TextViewUtil.closeQuietly(os);
      }

      setFilePath(destination.getAbsolutePath());

      // The thumbnail must be built from the written file before clearData empties the in-memory
      // bytes.
      getThumbnail(context);
      clearData();
   }

   /**
    * Is the file an image?
    *
    * @param extension The extention
    * @return Whether or not the file is an image
    */
   private boolean isImage(String extension)
   {
      extension = TextUtil.toLowerCaseUs(extension).trim();
      for (String s : IMAGE_EXTENSIONS)
      {
         if (extension.equals(s))
         {
            return true;
         }
      }

      return false;
   }

   /**
    * Sets the URI for the attachment preview
    *
    * @param uri The URI to be used for the attachment preview
    */
   private void setPreviewUri(Uri uri)
   {
      this.previewUri = uri;
   }

   /**
    * Returns the attachment's data
    *
    * @return The attachment data
    */
   public byte[] getData()
   {
      // Non-empty base64Data takes precedence over _data and is decoded again on every call.
      if (!TextUtil.isEmpty(base64Data))
      {
         return Base64.decode(base64Data, Base64.DEFAULT);
      }
      else
      {
         return _data;
      }
   }

   @Override
   public void parseXml(XmlPullParser parser, String endTag) throws IOException, XmlPullParserException
   {
      for (int type = parser.next(); XmlUtils.shouldContinue(parser, type, endTag); type = parser.next())
      {
         if (type == XmlPullParser.START_TAG)
         {
            String tagName = XmlUtils.currentLocalName(parser);
            // Tag names are matched case-insensitively by lowercasing them; unknown tags are
            // skipped.
            switch (TextUtil.toLowerCaseUs(tagName))
            {
               case "label":
                  _label = parser.nextText();
                  break;
               case "fileextension":
                  setExtension(parser.nextText());
                  break;
               case "data":
                  _data = TextViewUtil.parseByteArray(parser.nextText());
                  break;
               case "base64data":
                  base64Data = parser.nextText();
                  break;
               case "dcsid":
                  _dcsId = parser.nextText();
                  break;
            }
         }
      }
   }

   @SuppressWarnings("CreatorCreatesNewInstance")
   public static final Creator<Attachment> CREATOR = new Creator<Attachment>()
   {
      @Override
      public Attachment createFromParcel(Parcel in)
      {
         return new Attachment(in);
      }

      @Override
      public Attachment[] newArray(int size)
      {
         return new Attachment[size];
      }
   };

   /**
    * The read order must mirror writeToParcel exactly: label, path, extension, a one-element
    * boolean array, then the branch-specific fields.
    */
   public Attachment(Parcel in)
   {
      _label = in.readString();
      filePath = in.readString();
      // The type is not parcelled; it is recomputed from the extension here.
      setExtension(in.readString());

      boolean[] bools = new boolean[1];
      in.readBooleanArray(bools);

      fromCustomObject = bools[0];
      if (fromCustomObject)
      {
         uri = in.readParcelable(Uri.class.getClassLoader());
         setPreviewUri(in.readParcelable(Uri.class.getClassLoader()));
      }
      else
      {
         // The length is read first because readByteArray fills a preallocated array and needs the
         // matching size.
         int dataSize = in.readInt();
         _data = new byte[dataSize];
         in.readByteArray(_data);
         base64Data = in.readString();
         _dcsId = in.readString();
      }
   }

   /**
    * Sets the data
    *
    * @param data The data to be set
    */
   public void setData(byte[] data)
   {
      // base64Data is cleared so that getData returns these bytes instead of stale encoded data.
      base64Data = null;
      _data = data;
   }

   /**
    * Clears the data
    */
   private void clearData()
   {
      // An empty array rather than null keeps _data.length in writeToParcel valid after the data
      // is cleared.
      _data = new byte[0];
      base64Data = null;
   }

   @Override
   public int describeContents()
   {
      return 0;
   }

   /**
    * Returns the label
    *
    * @return The label
    */
   public String getLabel()
   {
      return _label;
   }

   /**
    * Return the file path
    *
    * @return The file path
    */
   public String getFilePath()
   {
      return filePath;
   }

   /**
    * Returns the attachment type
    *
    * @return The type of attachment
    */
   public AttachmentType getType()
   {
      return type;
   }

   /**
    * Returns the user-friendly display name for the attachment
    *
    * @return The user-friendly attachment name.
    */
   public String getUserFriendlyDisplayName() { return _userFriendlyDisplayName; }

   /**
    * Returns the URI of the file to be used for custom behavior
    *
    * @return The URI of the file to be used for custom behavior
    */
   public Uri getUri()
   {
      return uri;
   }

   /**
    * Returns the file name of the attachment
    *
    * @return The file name of the attachment
    */
   public String getFileName()
   {
      // Returns the text after the last '/', or the whole path when there is none. For example,
      // "/a/b.png" gives "b.png".
      int i = filePath.lastIndexOf('/');
      if (i < 0)
      {
         return filePath;
      }

      return filePath.substring(i + 1);
   }

   @Override
   public void writeToParcel(Parcel dest, int flags)
   {
      dest.writeString(_label);
      dest.writeString(filePath);
      dest.writeString(_extension);

      boolean[] bools = new boolean[1];
      bools[0] = fromCustomObject;
      dest.writeBooleanArray(bools);

      if (fromCustomObject)
      {
         dest.writeParcelable(uri, flags);
         dest.writeParcelable(previewUri, flags);
      }
      else
      {
         byte[] data = _data != null ? _data : new byte[0];
         dest.writeInt(data.length);
         dest.writeByteArray(data);
         // A null or blank value is written as "". On reading, getData treats "" as empty and
         // falls back to _data.
         dest.writeString(StringUtils.isNullOrWhiteSpace(base64Data) ? "" : base64Data);
         dest.writeString(_dcsId);
      }
   }
}
