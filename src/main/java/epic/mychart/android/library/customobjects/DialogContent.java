package epic.mychart.android.library.customobjects;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.dialogs.DialogUtil;

public class DialogContent {
    /**
     * The title for this DialogContent object.
     */
    public String title;

    /**
     * The message for this DialogContent object.
     */
    public String message;

    /**
     * Checks if the object contents exist (not null or only whitespace).
     * @return True if not null or whitespace, otherwise false
     */
    public boolean hasContent() {
        // Content exists when either field has non-whitespace text; a title alone or a message
        // alone is enough.
        return !(StringUtils.isNullOrWhiteSpace(title) && StringUtils.isNullOrWhiteSpace(message));
    }

    /**
     * Constructor.
     * @param title The dialog title
     * @param message The dialog message
     */
    public DialogContent(String title, String message) {
        this.title = title;
        this.message = message;
    }

    /**
     * Displays the content of the object located in its message and title parameters in a dialog.
     * @param context The context used to show the dialog
     */
    public void show(Context context) {
        // Don't bother trying to display when there's no content.
        if (hasContent()) {
            // Null fields are passed through as they are when only the other field has content.
            DialogUtil.showMessageDialog(context, title, message);
        }
    }
}
