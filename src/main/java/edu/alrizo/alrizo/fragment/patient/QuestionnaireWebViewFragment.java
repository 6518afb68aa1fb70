/*
 * Opens one questionnaire in the shared data-tile screen. onCreate takes the questionnaire from
 * the arguments, and the data-tile overrides then read it: getParameters turns its tile parameters
 * into a key/value map, and getTitle shows its name.
 */
package edu.alrizo.alrizo.fragment.patient;

import android.os.Bundle;

import com.alrizo.patient.R;

import edu.alrizo.alrizo.model.KeyValueStringString;
import edu.alrizo.alrizo.model.patient.Questionnaire;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens one questionnaire in the portal's "questionnaires" data tile; the tile parameters come
 * with the questionnaire handed in as "QUESTIONNAIRE".
 */
public class QuestionnaireWebViewFragment extends DataTileFragment {

    /**
     * Null when the arguments lack "QUESTIONNAIRE"; every override below then falls back to an
     * empty map or the generic title.
     */
    public Questionnaire questionnaire;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            questionnaire = arguments.getParcelable("QUESTIONNAIRE");
        }
    }

    @Override
    public String getDataTileMode() {
        return "questionnaires";
    }

    @Override
    public Map<String, String> getParameters() {
        Map<String, String> parameters = new HashMap<>();
        // Pairs are copied in list order, so for a duplicate key the later pair's value wins; with
        // no questionnaire or no parameter list the map stays empty.
        if (questionnaire != null && questionnaire.dataTileParameters != null) {
            for (KeyValueStringString parameter : questionnaire.dataTileParameters) {
                parameters.put(parameter.key, parameter.value);
            }
        }
        return parameters;
    }

    @Override
    public String getTitle() {
        // A questionnaire without a name gets the generic questionnaires title.
        return questionnaire != null && questionnaire.getName() != null ? questionnaire.getName() : getStringResource(R.string.title_activity_questionnaires);
    }

    @Override
    public String getTypeTag() {
        return String.format("Questionnaire,%s", getCurrentPatient().getId());
    }

    @Override
    public int getErrorInformationImage() {
        return R.drawable.alrizo_universal_patient_icon_requestappt;
    }
}
