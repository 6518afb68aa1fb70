/*
 * Gson maps the JSON key "Attachment" onto _attachment; getAttachment returns null when a response
 * lacks that key.
 */
package epic.mychart.android.library.documentcenter;

import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.messages.Attachment;

public class DocumentResponse {

    @SerializedName("Attachment")
    private Attachment _attachment;

    public Attachment getAttachment() {
        return _attachment;
    }
}
