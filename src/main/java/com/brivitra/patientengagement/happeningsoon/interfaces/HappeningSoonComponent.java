/*
 * Contract for a parcelable component that attaches to a host event and a parent, says whether it
 * is visible for a host, exposes its event groups, and runs work, reporting the outcome through
 * success or failure runnables.
 */
package com.brivitra.patientengagement.happeningsoon.interfaces;

import android.content.Context;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.happeningsoon.models.HappeningSoonDetails;

import java.util.ArrayList;

public interface HappeningSoonComponent extends Parcelable {
    void attachTo(HappeningSoonEvent host, IComponentHost parent);

    ArrayList<HappeningSoonDetails> getEvents();

    Boolean isVisibleFor(HappeningSoonEvent host);

    void runWithCallbacks(Runnable onSuccessRunnable, Runnable onFailureRunnable, Context runner);
}
