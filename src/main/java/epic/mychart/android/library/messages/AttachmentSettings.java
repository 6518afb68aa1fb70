package epic.mychart.android.library.messages;

import android.os.Parcel;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents attachment settings for a user for inbasket messages
 */

public class AttachmentSettings implements IParcelable
{
    private long maximumVideoSize;
    /**
     * Raw lists holding extension strings as the server sends them, or as read back from a parcel.
     */
    private final List allowedVideoExtensions;
    private long maximumImageSize;
    private final List allowedImageExtensions;
    private int maximumAllowed;

    public AttachmentSettings()
    {
        allowedImageExtensions = new ArrayList();
        allowedVideoExtensions = new ArrayList();
    }

    /**
     * Set's the maximum amount of files allowed to be attached to a message at one time.
     *
     * @param maximumAllowed The maximum amount of files allowed.
     */
    public void setMaximumAllowed(int maximumAllowed)
    {
        this.maximumAllowed = maximumAllowed;
    }

    /**
     * Set's the maximum size allowed for an attached video.
     *
     * @param maximumVideoSize The maximum size allowed for an attached video.
     */
    public void setMaximumVideoSize(long maximumVideoSize)
    {
        this.maximumVideoSize = maximumVideoSize;
    }

    /**
     * Set's the maximum size allowed for an attached image.
     *
     * @param maximumImageSize The maximum size allowed for an attached image.
     */
    public void setMaximumImageSize(long maximumImageSize)
    {
        this.maximumImageSize = maximumImageSize;
    }

    /**
     * Returns if there are any video extensions that are supported
     *
     * @return True if there are video extensions
     */
    public boolean hasVideoExtensions()
    {
        return allowedVideoExtensions.size() > 0;
    }

    @Override
    public void parseXml(XmlPullParser parser, String endTag) throws IOException, XmlPullParserException
    {
        for (int type = parser.next(); XmlUtils.shouldContinue(parser, type, endTag); type = parser.next())
        {
            if (type == XmlPullParser.START_TAG)
            {
                String name = XmlUtils.currentLocalName(parser);
                // Tag names are compared ignoring case. A non-numeric value for any limit is
                // stored as 0.
                if (name.equalsIgnoreCase("MaximumAllowed"))
                {
                    try
                    {
                        setMaximumAllowed(Integer.parseInt(parser.nextText()));
                    }
                    catch (NumberFormatException e)
                    {
                        setMaximumAllowed(0);
                    }
                }
                else if (name.equalsIgnoreCase("MaximumImageSize"))
                {
                    try
                    {
                        setMaximumImageSize(Long.parseLong(parser.nextText()));
                    }
                    catch (NumberFormatException e)
                    {
                        setMaximumImageSize(0);
                    }
                }
                else if (name.equalsIgnoreCase("MaximumVideoSize"))
                {
                    try
                    {
                        setMaximumVideoSize(Long.parseLong(parser.nextText()));
                    }
                    catch (NumberFormatException e)
                    {
                        setMaximumVideoSize(0);
                    }
                }
                else if (name.equalsIgnoreCase("AllowedImageExtensions"))
                {
                    XmlUtils.collectStrings(parser, type, allowedImageExtensions, "AllowedImageExtensions");
                }
                else if (name.equalsIgnoreCase("AllowedVideoExtensions"))
                {
                    XmlUtils.collectStrings(parser, type, allowedVideoExtensions, "AllowedVideoExtensions");
                    // The lookup is case-sensitive, so only the exact entry "3GP" triggers it.
                    // Adding "3GPP" lets both spellings through the extension checks.
                    if (allowedVideoExtensions.lastIndexOf("3GP") > -1)
                    {
                        allowedVideoExtensions.add("3GPP");
                    }
                }
            }
        }
    }

    /**
     * Returns if the given extension is allowed. This method checks mime type rather than
     * the string.
     *
     * @param extension File extension. ie. jpg or gif
     * @return True if allowed.
     */
    public boolean isVideoExtensionAllowed(String extension)
    {
        return isExtensionAllowed(extension, allowedVideoExtensions);
    }

    /**
     * Returns whether the given extension is part of the list
     *
     * @param extension The extension to be checked
     * @param extensionList  The list of allowed extenstions
     * @return Whether the given extension is part of the list
     */
    private boolean isExtensionAllowed(String extension, List extensionList)
    {
        // Comparison is by MIME type, so "jpg" and "jpeg" are treated as equal. An extension with
        // no known MIME type is never allowed, and list entries with no MIME type never match.
        MimeTypeMap map = MimeTypeMap.getSingleton();
        String mime = map.getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        if (mime != null)
        {
            for (Object allowedImageExtension : extensionList)
            {
                String allowedMime = map.getMimeTypeFromExtension(((String) allowedImageExtension).toLowerCase(Locale.US));
                if (TextUtils.equals(allowedMime, mime))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Field order must mirror writeToParcel: image list, video list, count, image size, video
     * size.
     */
    public AttachmentSettings(Parcel in)
    {
        allowedImageExtensions = in.createStringArrayList();
        allowedVideoExtensions = in.createStringArrayList();
        maximumAllowed = in.readInt();
        maximumImageSize = in.readLong();
        maximumVideoSize = in.readLong();
    }

    /**
     * Returns if there are any image extensions that are supported
     *
     * @return True if there are image extensions
     */
    public boolean hasImageExtensions()
    {
        return allowedImageExtensions.size() > 0;
    }

    /**
     * Returns if the given extension is allowed. This method checks mime type rather than
     * the string.
     *
     * @param extension File extension. ie. jpg or gif
     * @return True if allowed.
     */
    public boolean isImageExtensionAllowed(String extension)
    {
        return isExtensionAllowed(extension, allowedImageExtensions);
    }


    /**
     * Returns the allowed image extensions.
     *
     * @return Allowed image extensions.
     */
    public List getAllowedImageExtensions()
    {
        // Returns the live list, so changes made by callers affect this object.
        return allowedImageExtensions;
    }

    /**
     * Returns the allowed video extensions
     *
     * @return The allowed video extensions
     */
    public List getAllowedVideoExtensions()
    {
        return allowedVideoExtensions;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Return the file count allowed for messages with attachments
     *
     * @return Returns the max file count allowed
     */
    public int getMaximumAllowed()
    {
        return this.maximumAllowed;
    }

    /**
     * Returns the maximum image size allowed
     *
     * @return Returns the maximum image size allowed.
     */
    public long getMaximumImageSize()
    {
        return maximumImageSize;
    }

    /**
     * Returns the maximum video file size allowed
     *
     * @return The maximum video file size allowed
     */
    public long getMaximumVideoSize()
    {
        return maximumVideoSize;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeStringList(allowedImageExtensions);
        dest.writeStringList(allowedVideoExtensions);
        dest.writeInt(maximumAllowed);
        dest.writeLong(maximumImageSize);
        dest.writeLong(maximumVideoSize);
    }

    public static final Creator<AttachmentSettings> CREATOR = new Creator<AttachmentSettings>()
    {
        @Override
        public AttachmentSettings createFromParcel(Parcel in)
        {
            return new AttachmentSettings(in);
        }

        @Override
        public AttachmentSettings[] newArray(int size)
        {
            return new AttachmentSettings[size];
        }
    };
}
