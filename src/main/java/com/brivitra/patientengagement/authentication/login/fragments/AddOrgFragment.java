/*
 * Shows three themed buttons that let the user start organization selection, ask for help, or scan
 * an organization QR code. onCreateView inflates the layout, getViews looks up the buttons, and
 * initViews applies the application's default theme and attaches click handlers. getViews must run
 * before initViews, because initViews dereferences the button fields. Help is requested through a
 * local broadcast rather than a direct call, so whichever receiver listens for that action handles
 * it. Lifecycle overrides report each callback to the instrumentation agent before calling super.
 */
package com.brivitra.patientengagement.authentication.login.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.utilities.OrganizationLoginHelper;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.util.ComponentAPIGlobalsKt;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import java.util.Optional;

/**
 * Fragment offering options to add an organization, scan a QR code, or get help.
 */
public class AddOrgFragment extends Fragment {

    /**
     * Assigned in getViews and used by initViews; they stay null until onCreateView has run.
     */
    private CoreButton _addOrgButton, _getHelpButton, _scanQRCodeButton;

    private void getViews(View rootView) {
        _getHelpButton = rootView.findViewById(R.id.wp_get_help_button);
        _addOrgButton = rootView.findViewById(R.id.wp_add_org_button);
        _scanQRCodeButton = rootView.findViewById(R.id.wp_scan_qr_button);
    }

    private void initViews() {
        // The theme is null when no application API is registered, and that null is still passed
        // to each button's setThemeOverride.
        IPETheme theme = Optional.ofNullable(ComponentAPIGlobalsKt.getApplicationApi())
                .map(IApplicationComponentAPI::getDefaultTheme)
                .orElse(null);
        _getHelpButton.setThemeOverride(theme);
        _addOrgButton.setThemeOverride(theme);
        _scanQRCodeButton.setThemeOverride(theme);

        InstrumentationCallbacks.setOnClickListenerCalled(_addOrgButton, view ->
                OrganizationLoginHelper.Companion.launchOrgSelection(getContext())
        );

        InstrumentationCallbacks.setOnClickListenerCalled(_getHelpButton, view ->
                launchGetHelp()
        );

        // The scan button gets a click handler only when the MyChartRef component API is provided;
        // otherwise it stays in the layout with no listener.
        IMyChartRefComponentAPI myChartRef = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (myChartRef != null) {
            InstrumentationCallbacks.setOnClickListenerCalled(_scanQRCodeButton, view ->
                myChartRef.scanOrgSelectQRCode(getContext()));
        }
    }

    private void launchGetHelp() {
        // getContext returns null once the fragment is detached, in which case no broadcast is
        // sent.
        Optional.ofNullable(getContext()).ifPresent(context -> {
            BroadcastManager.sendLocalBroadcast(context, "com.brivitra.patientengagement.authentication.broadcast.LoginFragment#ACTION_LAUNCH_GET_HELP");
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.wp_login_add_org, parent, false);
        getViews(rootView);
        initViews();
        return rootView;
    }

    @Override
    public void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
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
