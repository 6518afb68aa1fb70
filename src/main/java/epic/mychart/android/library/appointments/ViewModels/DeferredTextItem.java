package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import epic.mychart.android.library.customobjects.DisplayText;

/**
 * Wraps a display text that is resolved with a context.
 */

public class DeferredTextItem implements AppointmentBannerListener {
    /**
     * Text stays unresolved until a context is supplied, so the locale is applied only at display
     * time.
     */
    private DisplayText text;

    public DeferredTextItem(DisplayText text) {
        this.text = text;
    }

    /**
     * The text passed in must not be null, since it is dereferenced here with no check.
     */
    public String getText(Context context) {
        return text.resolveString(context);
    }
}
