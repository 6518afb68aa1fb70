/*
 * Contract for a parcelable event in the list: each text getter takes a Context to resolve
 * localized strings, and a person's image is delivered through DrawableCallback rather than
 * returned.
 */
package com.brivitra.patientengagement.happeningsoon.interfaces;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.session.IPEPerson;

public interface HappeningSoonEvent extends Parcelable {
    String getTitle(Context context);
    String getSubtitle(Context context);
    String getTimeText(Context context);
    String getStatusText(Context context);
    String getLocation(Context context);
    interface DrawableCallback {
        void onImageLoaded(Drawable image);
    }
    void loadPersonImage(Context context, IPEPerson person, DrawableCallback callback);
}
