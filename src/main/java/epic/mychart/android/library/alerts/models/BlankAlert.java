/*
 * Models an alert with nothing to show: it is always suppressed and pinned, cannot be dismissed,
 * and gives no intent, bitmap or icon (0), and an empty string as text.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.api.alerts.IWPAlert;

/**
 * An alert that contains no text and is always suppressed.
 */

public class BlankAlert extends AbstractAlert implements IWPAlert {
    /**
     * Takes all shared state from the given alert through the parent constructor and stores
     * nothing of its own.
     */
    public BlankAlert(DummyAlert alert) {
        super(alert);
    }

    @Override
    public Intent getIntent(Context context) {
        return null;
    }

    @Override
    public Bitmap getBitmap() {
        return null;
    }

    @Override
    public int getIconResId() {
        return 0;
    }

    @Override
    public boolean isPinned() {
        return true;
    }

    @Override
    public boolean isDismissable() {
        return false;
    }

    @Override
    public boolean isSuppressed() {
        return true;
    }

    @Override
    public String getDisplayString(Context context) {
        return "";
    }
}
