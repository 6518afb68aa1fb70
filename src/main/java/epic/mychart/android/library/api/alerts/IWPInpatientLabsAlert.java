/*
 * Joins IWPAlert with IPEEncounterAlert and adds a nullable lab name, lab id and IWPFormattedDate
 * lab date.
 */
package epic.mychart.android.library.api.alerts;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.alerts.IPEEncounterAlert;

public interface IWPInpatientLabsAlert extends IWPAlert, IPEEncounterAlert {

    @Nullable String getLabName();

    @Nullable String getLabId();

    @Nullable IWPFormattedDate getLabDate();
}
