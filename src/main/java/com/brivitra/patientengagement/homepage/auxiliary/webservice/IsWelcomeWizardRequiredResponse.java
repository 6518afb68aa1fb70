/*
 * Holds the welcome-wizard check result, which Gson fills from the JSON key
 * IsWelcomeWizardRequired; the flag stays false when that key is absent.
 */
package com.brivitra.patientengagement.homepage.auxiliary.webservice;

import androidx.compose.runtime.internal.StabilityInferred;

import com.google.gson.annotations.SerializedName;

@StabilityInferred(parameters = 1)
public final class IsWelcomeWizardRequiredResponse {

    @SerializedName("IsWelcomeWizardRequired")
    private boolean isWelcomeWizardRequired;

    public final boolean isWelcomeWizardRequired() {
        return this.isWelcomeWizardRequired;
    }
}
