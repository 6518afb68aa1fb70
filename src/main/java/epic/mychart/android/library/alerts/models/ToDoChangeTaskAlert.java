/*
 * Models an alert counting to-do tasks that have changed. getIntent opens the to-do changes
 * fragment inside a component activity when the to-do component API is registered, and
 * getDisplayString shows the change count, which is simply the inherited alert count. It is
 * pinned, not dismissable and never suppressed.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPToDoChangeTaskAlert;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.prelogin.WebServer;

public class ToDoChangeTaskAlert extends AbstractAlert implements IWPToDoChangeTaskAlert {

    public ToDoChangeTaskAlert(DummyAlert alert) { super(alert); }

    @Override
    public Intent getIntent(Context context) {
        // A one-slot array holds the result so the final local can still be filled in; it stays
        // null when the component API is absent.
        final Intent[] navigationIntent = new Intent[1];
        // The patient context comes from the current server, the current user or null, and this
        // alert's patient.
        final PatientContext patientContext = ContextProvider.get().getContext(WebServer.currentServer, ProxyUser.getCurrentUserOrNull(), getPatient());
        final IToDoComponentAPI toDoComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ToDo, IToDoComponentAPI.class);

        if (toDoComponentAPI != null) {
            navigationIntent[0] = ComponentActivity.createIntent(context, toDoComponentAPI.getToDoChangesFragment(patientContext, context));
        }

        return navigationIntent[0];
    }

    @Override
    public Bitmap getBitmap() {
        return null;
    }

    @Override
    public int getIconResId() {
        return R.drawable.branding_springboard_todo_changes;
    }

    @Override
    public boolean isPinned() {
        return true;
    }

    @Override
    public boolean isDismissable() {
        return false;
    }

    @Override
    public boolean isSuppressed() {
        return false;
    }

    @Override
    public String getDisplayString(Context context) {
        // The count chooses the plural form and is also the last format argument; for a proxy
        // subject the nickname comes first, so 3 changes gives the plural form filled with the
        // nickname and 3.
        int count = getTaskChangeCount();
        if (getPatient().isProxySubject()) {
            return context.getResources().getQuantityString(R.plurals.wp_alert_todo_change_proxy, count, getPatient().getNickname(), count);
        }

        return context.getResources().getQuantityString(R.plurals.wp_alert_todo_change_pt, count, count);
    }

    /**
     * @return The number of tasks that have had changes made
     */
    @Override
    public int getTaskChangeCount() {
        return getCount();
    }
}
