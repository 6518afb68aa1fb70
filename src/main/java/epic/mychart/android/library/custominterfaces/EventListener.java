package epic.mychart.android.library.custominterfaces;

import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.fragments.MyChartFragment;

/** Listens for events thrown from the library. */
public interface EventListener {
    /** Called to notify observers that an event has been thrown. */
    void onEvent(int eventType, int id, boolean isPublic, Object... args);

    /** Called when a request finishes. */
    void onResponse(ServiceResponse serviceResponse, boolean isMessages);

    /** Called when a MyChartFragment is done, for the host to finish. */
    void onFragmentFinished(MyChartFragment fragment);

    /** Called when the library tries to send a message to the host app. */
    void onMessage(String message, String methodName, boolean isCallToClient);

    /** Called when library tries to navigate somewhere in the host app. */
    void onNavigate(String method);

    /**
     * Asks the listener to reload; unlike onEvent, it carries no event type or arguments, so the
     * listener must work out what to reload.
     */
    void reload();
}
