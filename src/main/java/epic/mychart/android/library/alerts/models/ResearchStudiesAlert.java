/*
 * Models a research study alert that is always suppressed and pinned and cannot be dismissed; it
 * has no intent, bitmap or icon, and its text is a plural string keyed on the inherited count.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPJoinResearchStudiesAlert;

public class ResearchStudiesAlert extends AbstractAlert implements IWPJoinResearchStudiesAlert {

    public ResearchStudiesAlert(DummyAlert alert) {
        super(alert);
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
        // The count is passed twice: once to pick the plural form and once as the number shown.
        return context.getResources().getQuantityString(R.plurals.wp_alerts_researchstudy, getCount(), getCount());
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
}
