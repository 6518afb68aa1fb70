package epic.mychart.android.library.testresults;

import com.google.gson.annotations.SerializedName;

/**
 * An instance of this class is created from the JSON response to a GetBlobScan call.
 */
public final class GetBlobScanResponse {

    /**
     * Field names are mapped through SerializedName, so renaming the Java fields does not change
     * the JSON keys.
     */
    @SerializedName("Data")
    private byte[] _data;
    @SerializedName("FileExtension")
    private String _fileExtension;
    @SerializedName("BlobResourceTicket")
    private String _blobResourceTicket;

    /**
     * Get the Data field.
     * @return _data The Data field.
     */
    public byte[] getData() {
        return _data;
    }

    /**
     * Get the FileExtension field.
     * @return _fileExtension The FileExtension field.
     */
    public String getFileExtension() {
        return _fileExtension;
    }

    /**
     * Get the BlobResourceTicket field.
     * @return _blobResourceTicket The BlobResourceTicket field.
     */
    public String getBlobResourceTicket() {
        return _blobResourceTicket;
    }
}
