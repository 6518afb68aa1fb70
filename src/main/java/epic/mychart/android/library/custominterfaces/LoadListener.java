package epic.mychart.android.library.custominterfaces;

import java.io.IOException;

import epic.mychart.android.library.customobjects.AttachmentInfo;

/**
 * Interfaces of this type are designed to listen for updates to AttachmentInfo objects. They also alert when they are loaded or fail to load properly.
 */
public interface LoadListener {
    /**
     * Called when the AttachmentInfo linked to this loader is successfully loaded.
     * @param attachment The AttachmentInfo that has been loaded.
     */
    void onLoaded(AttachmentInfo attachment);

    /**
     * Called when the AttachmentInfo linked to this loader has encountered an error and could not be loaded.
     * @param exception The error that occurred.
     */
    void onError(IOException exception);

    /**
     * Called when the AttachmentInfo linked to this loader has updated one or more of its properties.
     * @param attachment The AttachmentInfo that has been updated.
     */
    void onUpdated(AttachmentInfo attachment);
}
