/*
 * Models a released-document alert that reports itself as suppressed for every instance. Its tap
 * intent, bitmap, icon id and display text are null, null, 0 and an empty string.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.api.alerts.IWPNewReleasedDocumentAlert;

/**
 * The data model for a Released Document Alert.
 */
public class ReleasedDocumentAlert extends AbstractAlert implements IWPNewReleasedDocumentAlert
{
    public ReleasedDocumentAlert(DummyAlert dummyAlert)
    {
        super(dummyAlert);
    }

    @Override
    public boolean isSuppressed()
    {
        // Always true, regardless of the alert data copied from the DummyAlert.
        return true;
    }

    @Override
    public Intent getIntent(Context context)
    {
        return null;
    }

    @Override
    public Bitmap getBitmap()
    {
        return null;
    }

    @Override
    public int getIconResId()
    {
        return 0;
    }

    @Override
    public boolean isPinned()
    {
        return true;
    }

    @Override
    public boolean isDismissable()
    {
        return false;
    }

    @Override
    public String getDisplayString(Context context)
    {
        return "";
    }
}
