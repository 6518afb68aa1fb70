/*
 * Gson target for the visit-guide JSON response. The three annotated fields are filled by name,
 * and getFileStatus turns the raw status number into an enum.
 */
package epic.mychart.android.library.appointments.Services;

import com.google.gson.annotations.SerializedName;

public class GetVisitGuideResponse {

    //region Member Variables and Enums

    @SerializedName("BlobResourceTicket")
    private String _blobResourceTicket;

    @SerializedName("FileStatus")
    private int _fileStatusValue;

    @SerializedName("Data")
    private byte[] _data;

    public enum FileStatus {
        FAILED(0),
        SUCCESS(1),
        INPROGRESS(2),
        INVALID(3);

        private final int _value;

        FileStatus(int value) {
            _value = value;
        }

        /**
         * Maps a number to the constant with that value and falls back to FAILED for anything
         * unmatched; for example, 2 gives INPROGRESS and 7 gives FAILED.
         */
        public static FileStatus toFileStatus(int status) {
            for (FileStatus fileStatus : FileStatus.values()) {
                if (status == fileStatus.getIntValue()) {
                    return fileStatus;
                }
            }
            return FAILED; //default behavior
        }

        public int getIntValue() {
            return _value;
        }
    }


    //endregion

    //region Constructors
    public GetVisitGuideResponse() {
    }
    //endregion

    //region Accessors
    public String getBlobResourceTicket() {
        return _blobResourceTicket;
    }

    public void setData(byte[] data) {
        _data = data;
    }

    public byte[] getData() {
        return _data;
    }

    public FileStatus getFileStatus() {
        return FileStatus.toFileStatus(_fileStatusValue);
    }

    //endregion
}
