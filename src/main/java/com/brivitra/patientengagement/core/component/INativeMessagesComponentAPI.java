package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Opens the hosting application's own (native) message composer.
 */
public interface INativeMessagesComponentAPI extends IComponentAPI {

    /**
     * @return The intent that starts a message to the given provider.
     */
    Intent getNativeProviderMessageIntent(PatientContext patientContext, Context context, IMessagingComponentAPI.IMessageProvider provider);
}
