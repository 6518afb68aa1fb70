package epic.mychart.android.library.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.TextUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Response class holding provider image response, to be converted to Drawable.
 */
public class ProviderBlobImageResponse implements IParcelable {

    private String blobResourceTicket;
    private byte[] photoBytes;
    private String providerPhotoBase64;

    public String getBlobResourceTicket() {
        return blobResourceTicket;
    }

    public ProviderBlobImageResponse() {

    }

    /**
     * Constructs a {@link ProviderBlobImageResponse} from the given parcel.
     * @param in The parcel to construct this from.
     */
    public ProviderBlobImageResponse(Parcel in) {
        // The length is read first because writeToParcel writes it before the array, so the fields
        // must be read back in that order.
        int length = in.readInt();
        this.photoBytes = new byte[length];
        in.readByteArray(photoBytes);
        this.providerPhotoBase64 = in.readString();
    }

    /**
     * Sets the raw photo bytes.
     * @param photoBytes Bytes to set for this data.
     */
    public void setPhotoBytes(byte[] photoBytes) {
        this.photoBytes = photoBytes;
    }

    @Override
    public void parseXml(XmlPullParser xpp, String nsMyc) throws IOException, XmlPullParserException {
        // Reads past the current start tag so the loop sees only child elements until the parser
        // says to stop.
        int eventType = xpp.next();
        while (XmlUtils.shouldContinue(xpp, eventType, nsMyc)) {
            if (eventType == XmlPullParser.START_TAG) {
                switch (XmlUtils.currentLocalName(xpp)) {
                    case "ProviderPhoto":
                        // ProviderPhoto holds encoded bytes, while ProviderPhotoBase64 keeps the
                        // string as is and is decoded only when drawn.
                        photoBytes = Base64.decode(xpp.nextText(), Base64.DEFAULT);
                        break;
                    case "ProviderPhotoBase64":
                        providerPhotoBase64 = xpp.nextText();
                        break;
                    case "BlobResourceTicket":
                        blobResourceTicket = xpp.nextText();
                        break;
                }
            }
            eventType = xpp.next();
        }
    }

    /**
     * Decodes and returns a {@link BitmapDrawable} for the byte[] that
     * represents this image.
     *
     * @param context The context needed for access to resources.
     * @return The decoded {@code BitmapDrawable}.
     */
    public BitmapDrawable getProviderPhotoDrawable(Context context) {
        // A non-empty base64 string takes priority over the raw bytes; if both are empty,
        // photoBytes may be null and the length access below throws.
        byte[] barr = !TextUtil.isEmpty(providerPhotoBase64) ? Base64.decode(providerPhotoBase64, Base64.DEFAULT) : photoBytes;
        // decodeByteArray returns null for data it cannot decode, giving a drawable with no
        // bitmap.
        Bitmap bitmap = BitmapFactory.decodeByteArray(barr, 0, barr.length);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Verifies that this object actually holds an image.
     *
     * @return Whether or not this object refers to an image.
     */
    public boolean hasPhoto() {
        // The raw bytes need at least one element, while the base64 string must hold a character
        // other than white space.
        return (photoBytes != null && photoBytes.length > 0) ||
                !StringUtils.isNullOrWhiteSpace(providerPhotoBase64);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The reading constructor always expects a length and a matching array.
        byte[] bytes = photoBytes != null ? photoBytes : new byte[0];
        // The length goes first so the reading constructor can size the array before reading into
        // it.
        dest.writeInt(bytes.length);
        dest.writeByteArray(bytes);
        // The blob ticket is not parcelled, so it is null after a round trip.
        dest.writeString(providerPhotoBase64);
    }

    public static final Parcelable.Creator<ProviderBlobImageResponse> CREATOR = new Parcelable.Creator<ProviderBlobImageResponse>() {
        public ProviderBlobImageResponse createFromParcel(Parcel in) {
            return new ProviderBlobImageResponse(in);
        }

        public ProviderBlobImageResponse[] newArray(int size) {
            return new ProviderBlobImageResponse[size];
        }
    };
}
