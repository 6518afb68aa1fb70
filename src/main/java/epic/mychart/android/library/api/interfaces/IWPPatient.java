package epic.mychart.android.library.api.interfaces;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;

/**
 * This interface is a public API representation of a patient.
 */
public interface IWPPatient extends IWPPerson, IPEPatient, IPEPatientIndex {
    /**
     * @return The default text color for Patients, which is Color.BLACK
     */
    @Override
    default int getTextColor(@NonNull Context context) {
        // Fixed black for every patient, regardless of context or the tab color from getColor;
        // implementers override this to vary it.
        return Color.BLACK;
    }
}
