/*
 * Models an alert for to-do tasks: tapping it opens the to-do component for the alert's patient,
 * and its text is a plural string keyed on the inherited count, with the nickname added for proxy
 * subjects.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPTodoTasksAlert;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.springboard.BaseFeatureType;

public class TodoTasksAlert extends AbstractAlert implements IWPTodoTasksAlert {

    public TodoTasksAlert(DummyAlert alert) { super(alert); }

    @Override
    public Intent getIntent(Context context) {
        // The context is built from the current server, the current user or null, and this alert's
        // patient, and handed to the to-do feature type, which builds the intent.
        PatientContext patientContext = ContextProvider.get().getContext(WebServer.currentServer, ProxyUser.getCurrentUserOrNull(), getPatient());
        return BaseFeatureType.TODO.getComponentIntent(context, patientContext);
    }

    @Override
    public Bitmap getBitmap() {
        return null;
    }

    @Override
    public int getIconResId() {
        return R.drawable.branding_springboard_todo;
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
        // The count selects the plural form and is repeated as the last format argument.
        int count = getCount();

        if (getPatient().isProxySubject()){
            return context.getResources().getQuantityString(R.plurals.wp_alert_todo_proxy, count, getPatient().getNickname(), count); }

        return context.getResources().getQuantityString(R.plurals.wp_alert_todo_pt, count, count);
    }
}
