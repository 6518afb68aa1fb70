/*
 * Shows the current alerts in a small dialog window placed just below the action bar. onCreateView
 * fills it with a loading row while alert loads are pending, then either one AlertItemView per
 * alert with visible text or an empty view. onResume measures the content against the free screen
 * area and positions the window. Taps reach onClick, which recovers the alert stored on the row
 * and may first ask the host activity to switch the selected patient; the host must implement
 * ContextListener. If a push registration alert was shown, alerts of that type are removed from
 * AlertManager when the dialog closes.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertListHelper;
import epic.mychart.android.library.alerts.AlertLoader;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.alerts.models.AbstractAlert;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.general.RefusalNameHelper;
import epic.mychart.android.library.general.WpPatient;
import epic.mychart.android.library.utilities.ViewUtil;
import epic.mychart.android.library.webapp.WebAppHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * A dialog listing the current alerts.
 *
 */
public class AlertsDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Host activity, set in onAttach and cleared in onDetach; onClick calls it to switch patients.
     */
    private ContextListener listener;

    /**
     * The LinearLayout that receives the loading, empty and alert rows; it is set in onCreateView
     * before inflateContent runs.
     */
    ViewGroup container;
    /**
     * Set by populateAlerts when a push registration alert row is built, and read by onDismiss.
     */
    boolean pushRegistrationAdded;

    /**
     * Interface definition for a callback to be invoked when an alert requests
     * patient context to be changed.
     *
     */
    public interface ContextListener {
        /**
         * Called when an alert requests the selected patient to be changed.
         *
         * @param patientIndex The index of the patient to select.
         */
        void onContextChanged(int patientIndex);
    }

    /**
     * Turns the set of patient indexes whose alerts are hidden into one summary alert listing
     * those patients' names, and appends it to alerts. Patients with allowed service areas are
     * named through RefusalNameHelper, and the others by nickname. Nothing is added when the set
     * is empty or the alerts service is unavailable.
     */
    private static void addNicknamesAlert(Context context, List alerts, Set idsToRemove) {
        if (!idsToRemove.isEmpty() && AlertLoader.hasAlertsService()) {
            ArrayList nicknames = new ArrayList<>();

            for (Integer patientId : (Set<Integer>) idsToRemove) {
                WpPatient patient = ProxyUser.getCurrentUserOrDefault().getPatientAt(patientId);
                String displayName = patient.hasAllowedServiceAreas() ? RefusalNameHelper.getRefusalName(context, patient, true) : patient.getNickname();
                nicknames.add(displayName);
            }
            AbstractAlert nicknamesAlert = AlertListHelper.createCountAlert(context, nicknames, -1);
            alerts.add(nicknamesAlert);
        }
    }

    private List getAlerts() {
        return AlertManager.getInstance().getAlerts();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails at attach time instead of on the first click that needs the listener.
        if (context instanceof ContextListener) {
            listener = (ContextListener) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement " + ContextListener.class.getName());
        }
    }

    @Override
    public void onClick(View view) {
        // Each row carries its alert under AlertItemView.alertTagKey, and only rows judged
        // clickable have this listener.
        AbstractAlert alert = (AbstractAlert) view.getTag(AlertItemView.alertTagKey);

        if (alert.getAlertType() == AlertType.WEB_ONLY) {
            launchWebPage();
        } else {
            int patientIndex = alert.getPatientIndex();
            // A null intent leaves the dialog open and changes nothing.
            Intent intent = alert.getIntent(getContext());

            if (intent != null) {
                // switch proxies if necessary
                if (patientIndex < 0) {
                    // An alert with no patient (negative index) resets the context to patient 0; a
                    // patient's alert changes the context only if that patient is not already
                    // active. The switch happens before startActivity, so the new screen opens for
                    // the right patient.
                    listener.onContextChanged(0);
                } else if (ProxyUser.getActiveIndex() != patientIndex) {
                    listener.onContextChanged(alert.getPatientIndex());
                }
                startActivity(intent);
                dismiss();
            }
        }
    }

    /**
     * Widest the dialog may be: screen width less one minimum touch size, for example 1080 − 48 =
     * 1032 px.
     */
    private int computeX(Point screenSize, float dpDialogWidth) {
        return Math.round(screenSize.x - dpDialogWidth);
    }

    /**
     * Tallest the dialog may be: screen height less the action bar, one minimum touch size and the
     * status bar, for example 1920 − 56 − 48 − 24 = 1792 px.
     */
    private int computeY(Point screenSize, float actionBarHeight, float dpDialogWidth) {
        int statusBarHeight = getStatusBarHeight();

        return Math.round(screenSize.y - actionBarHeight - dpDialogWidth - statusBarHeight);
    }

    /**
     * Measures the dialog's decor view with AT_MOST specs, so it takes its content size up to the
     * given bounds. If any step throws, the bounds themselves are returned as the size.
     */
    private Point measureContent(int width, int height) {
        Point sizeOfContent = new Point();
        sizeOfContent.y = height;
        sizeOfContent.x = width;

        try {
            View view = getDialog().getWindow().getDecorView();
            int measureWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
            int measuredHeight = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST);

            // Since not all updates are immediately reflected in a layout measure, need to execute pending transactions
            // so that all updates are brought up to date.
            getChildFragmentManager().executePendingTransactions();

            view.measure(measureWidth, measuredHeight);

            sizeOfContent.y = view.getMeasuredHeight();
            sizeOfContent.x = view.getMeasuredWidth();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sizeOfContent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the title area, leaving only the alert rows in the window.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.WP_Compat_Dialog_Light_Notification);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.wp_spr_main_alert_fragment, container, false);
        this.container = (LinearLayout) view.findViewById(R.id.wp_fragment_main_alert_root);
        inflateContent();

        return view;
    }

    /**
     * Public so that other alert lists can get the same hidden-patients summary; the hidden
     * indexes are extracted from the alerts list itself.
     */
    public static void addHiddenPatientsAlert(Context context, List alerts) {
        addNicknamesAlert(context, alerts, AlertListHelper.extractHiddenAlertIds(alerts));
    }

    private Point getScreenSize() {
        WindowManager winManager = getActivity().getWindowManager();
        Display displayInfo = winManager.getDefaultDisplay();
        Point displaySize = new Point();

        displayInfo.getSize(displaySize);
        return displaySize;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (pushRegistrationAdded) {
            // Remove the push registration alert once the dialog closes.
            AlertManager.getInstance().removeAlertsOfType(getActivity(), ProxyUser.getActivePatient(), AlertType.PUSH_NOTIFICATION_REGISTRATION);
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 when it is not
     * defined, in which case computeY subtracts nothing for it.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId != 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * The loading row and the alert rows can both appear, because pending loads do not stop the
     * current alerts from being listed.
     */
    private void inflateContent() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        if (AlertManager.getInstance().hasPendingLoads()) {
            inflater.inflate(R.layout.wp_loading_dialog, container);
        }

        List groupedAlerts = getAlerts();
        if (!groupedAlerts.isEmpty()) {
            populateAlerts(inflater, container, groupedAlerts);
        } else {
            // show empty view
            inflater.inflate(R.layout.wp_spr_main_alert_empty_fragment, container);
        }
    }

    private void launchWebPage() {
        // Opens a web session for the main page; on success the browser is launched and the dialog
        // dismissed, and on failure a toast is shown and the dialog stays open.
        WebAppHelper.openWebSession(getContext(), "localeawaremainpage", "", Collections.EMPTY_MAP, 0, new WebAppHelper.UrlCreationListener() {
            @Override
            public void onUrlCreated(WebAppHelper.WebUrlInfo urlInfo) {
                WebUtil.launchBrowser(AlertsDialogFragment.this.getActivity(), urlInfo.getMyChartUrl());
                AlertsDialogFragment.this.dismiss();
            }

            @Override
            public void onUrlCreationFailed(ServiceResponse error) {
                Toast.makeText(AlertsDialogFragment.this.getContext(), R.string.wp_error_cannot_launch_web, Toast.LENGTH_LONG).show();
            }
        });

    }

    public static AlertsDialogFragment newInstance() {
        return new AlertsDialogFragment();
    }

    /**
     * Changes groupedAlerts itself: it appends the hidden-patients alert, then drops alerts whose
     * text is blank before building rows.
     */
    private void populateAlerts(LayoutInflater inflater, ViewGroup container, List groupedAlerts) {
        addHiddenPatientsAlert(getContext(), groupedAlerts);

        // Walks backwards so that removing an entry does not shift the indexes still to be
        // visited.
        for (int i = groupedAlerts.size() - 1; i >= 0; i--) {
            AbstractAlert alert = (AbstractAlert) groupedAlerts.get(i);
            if (StringUtils.isNullOrWhiteSpace(alert.getDisplayString(getContext()))) {
                // Don't bother creating views for empty text.
                groupedAlerts.remove(i);
            }
        }

        if (!groupedAlerts.isEmpty()) {
            for (Object groupedAlert : groupedAlerts) {
                AbstractAlert alert = (AbstractAlert) groupedAlert;
                // This fragment is the click listener for every row; AlertItemView attaches it
                // only to clickable rows.
                AlertItemView sectionView = new AlertItemView(getContext(), inflater, container, alert, this);
                container.addView(sectionView.getView());

                if (alert.getAlertType() == AlertType.PUSH_NOTIFICATION_REGISTRATION) {
                    pushRegistrationAdded = true;
                }
            }
        }
    }

    /**
     * Sizes the window to its measured content and pins it to the top corner that matches the
     * layout direction. y is set to the action bar height so the window opens just below the bar.
     */
    private void applyWindowLayout() {
        WindowManager.LayoutParams windowPos = getDialog().getWindow().getAttributes();
        Point screenSize = getScreenSize();
        float actionBarHeight = ViewUtil.getDimensionFromAttr(getContext(), android.R.attr.actionBarSize);
        float dpDialogWidth = getResources().getDimension(R.dimen.wp_general_mintouchable);
        Point dialogSize = measureContent(computeX(screenSize, dpDialogWidth), computeY(screenSize, actionBarHeight, dpDialogWidth));

        windowPos.width = dialogSize.x;
        windowPos.height = dialogSize.y;

        if (!getResources().getBoolean(R.bool.wp_is_right_to_left)) {
            windowPos.gravity = Gravity.TOP | Gravity.LEFT;
        } else {
            windowPos.gravity = Gravity.TOP | Gravity.RIGHT;
        }

        // Clears the dim flag so the screen behind the dialog is not darkened.
        windowPos.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        windowPos.y = Math.round(actionBarHeight);

        getDialog().getWindow().setAttributes(windowPos);
    }

    @Override
    public void onPause() {
        // Each lifecycle method here reports to InstrumentationCallbacks before calling super.
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();

        // Runs on every resume, after the view exists, because measuring needs the dialog window
        // and its inflated content.
        applyWindowLayout();
    }

    @Override
    public void onStart() {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }
}
