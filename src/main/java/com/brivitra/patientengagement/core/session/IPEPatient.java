package com.brivitra.patientengagement.core.session;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.alerts.IPEAlert;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;

import java.util.List;

/**
 * Extension of IPEPerson used for patients
 */
public interface IPEPatient extends IPEPerson {

    /**
     * Get the token of the given type for this patient
     * @return the token, null by default
     */
    default String getToken(TokenType tokenType){
        // Implementations that do not override this return null for every token type. Unlike
        // IPEUser.getToken, callers must handle null.
        return null;
    }

    /**
     * Get all alerts associated with this IPEPatient
     * @return the patient's alerts
     */
    List<? extends IPEAlert> getAlerts();

    /**
     * Gets whether or not this patient is admitted in the hospital
     * @return True if the patient is admitted in the hospital, False otherwise
     */
    boolean isAdmitted();

    /**
     * Gets whether or not this patient is in an emergency department visit
     * @return True if the patient is in the ED, False otherwise
     */
    boolean isInED();

    /**
     * Get the nowContext of this IPEPatient
     * @return the now context associated with this IPEPatient
     */
    @Nullable
    String getNowContextId();

    /**
     * Update the current now context identifier
     * @param nowContextId the new now context identifier for this IPEPatient
     */
    void setNowContextId(@Nullable String nowContextId);

    /**
     * Update the current feature load status for this patient. Does nothing by default.
     * @param featureLoadStatus the new feature load status for this patient.
     * */
    default void updateFeatureLoadStatus(IAuthenticationComponentAPI.FeatureLoadStatus featureLoadStatus) {

    }
}
