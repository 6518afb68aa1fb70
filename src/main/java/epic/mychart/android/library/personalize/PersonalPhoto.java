package epic.mychart.android.library.personalize;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.utilities.TextViewUtil;

import java.io.ByteArrayOutputStream;

/**
 * A class for storing a user updatable personal photo
 *
 */
class PersonalPhoto {
    @SerializedName("FileType")
    private String _fileType;

    @SerializedName("Data")
    private int[] _data;

    private transient Bitmap bitmap;


    /**
     * Constructor to be used to create a user updatable photo
     *
     * @param bitmap is the data to be updated as a bitmap
     */
    public PersonalPhoto(Bitmap bitmap) {
        this.bitmap = bitmap;

        // Encode the bitmap as JPEG data
        _fileType = "JPG";
        // With a null bitmap the type stays "JPG" but the data stays null.
        if (bitmap != null) {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            // JPEG at quality 50, so the stored data is lossy and smaller than the bitmap.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outStream);
            byte[] bytes = outStream.toByteArray();
            TextViewUtil.closeStream(outStream);
            // Store each byte as an unsigned value
            _data = new int[bytes.length];
            // Masking with 0xff turns signed bytes into 0 to 255; a byte of -1 is stored as 255.
            for (int i = 0; i < bytes.length; i++) _data[i] = bytes[i] & 0xff;
        }

    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
