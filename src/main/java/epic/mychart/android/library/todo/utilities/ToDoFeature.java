package epic.mychart.android.library.todo.utilities;

import epic.mychart.android.library.general.WpPatient;
import epic.mychart.android.library.springboard.BaseFeatureType;

/**
 * Whether the to-do feature and its changes tab are available.
 */
public final class ToDoFeature {
    private ToDoFeature() {
    }

    /**
     * @return True when the server supports to-do.
     */
    public static boolean isFeatureAvailable() {
        return BaseFeatureType.TODO.isServerSupported();
    }

    /**
     * @param patient The patient whose to-do list is shown.
     * @return True when the server supports to-do change details and the patient has access to them.
     */
    public static boolean isChangesEnabled(WpPatient patient) {
        return BaseFeatureType.TODO_CHANGE_DETAIL.isServerSupported() && BaseFeatureType.TODO_CHANGE_DETAIL.isFeatureEnabled(patient);
    }
}
