package epic.mychart.android.library.api.alerts;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import epic.mychart.android.library.api.interfaces.IWPPatient;

/**
 * Common shape of every alert the SDK returns. Each subtype adds the fields for its own alert
 * kind, and any getter marked nullable may return null.
 */
public interface IWPAlert {

    /**
     * @param context The context to use for localized string lookup.
     *
     * @return A localized string to display to the user, or null.
     */
    @Nullable String getDisplayString(@NonNull Context context);

    /**
     * @return The patient who this alert is associated with.
     */
    IWPPatient getPatient();

    int getCount();
}
