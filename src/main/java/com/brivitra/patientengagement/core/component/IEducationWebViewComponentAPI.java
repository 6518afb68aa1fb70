/*
 * Declares a component contract, extending IComponentAPI, that builds an Intent for an education
 * activity from a possibly null patient context plus topic, source and language strings. It also
 * reports access for that same nullable context.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.PatientContext;

public interface IEducationWebViewComponentAPI extends IComponentAPI {

    Intent getEducationActivityIntent(@Nullable PatientContext patientContext, Context activityContext, String topicId, String topicTitle, String sourceCSN, String language, String barrierURL);

    ComponentAccessResult hasAccessForEducationActivity(@Nullable PatientContext patientContext);
}
