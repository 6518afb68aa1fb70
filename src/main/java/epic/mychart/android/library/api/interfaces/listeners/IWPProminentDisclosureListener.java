package epic.mychart.android.library.api.interfaces.listeners;

import android.content.Context;

/**
 * Interface to intercept prior to the Android 6 (API 23) permissions workflow and determine if the app ought to proceed or skip the standard workflow.
 * It is up to the implementing class to present the appropriate interface to ask the user if they would like to allow or deny the set of application permissions to proceed.
 */
public interface IWPProminentDisclosureListener {
    /**
     * Invoked before a permissions workflow is presented to the user.
     * @param context The context presented before the permissions check.
     * @param permissionsList The permissions list that will be used to determine if the permissions workflow should proceed.
     * @param completeListener The completion listener to be invoked once the host app's workflow is complete.
     * @return {@code true} is this listener will handle this permission workflow and will receive a response via invocation of the {@param completeListener}. {@code false} if the request will be handled immediately and no response via the {@param completeListener} will occur.
     */
    boolean handleProminentDisclosure(Context context, String[] permissionsList, IWPProminentDisclosureCompleteListener completeListener);
}
