package epic.mychart.android.library.todo.helpers;

import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.customobjects.MyChartManager;

/**
 * Whether the to-do state of the tasks is shown under a theme.
 */
public final class TodoAccess {

    private TodoAccess() {
    }

    /**
     * @return False when there is no theme or the theme asks to keep the to-do state turned off.
     */
    public static boolean hasAccess(IPETheme theme) {
        return theme != null && !theme.shouldTurnOffToDoTheme(MyChartManager.applicationContext);
    }
}
