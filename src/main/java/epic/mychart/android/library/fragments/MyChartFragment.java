package epic.mychart.android.library.fragments;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;

import epic.mychart.android.library.custominterfaces.EventListener;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.utilities.TextViewUtil;

/**
 * Extends Fragment. 
 */
public class MyChartFragment extends Fragment {
    private EventListener _myChartFragmentHost;

    @Override
    public void onAttach(Context context) {
		super.onAttach(context);
        // The host is optional here; without an EventListener host every forwarding method below
        // does nothing.
        if(context instanceof EventListener) {
            _myChartFragmentHost = (EventListener)context;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Post-login results are forwarded only when this check allows; the superclass handler
        // still always runs first.
        if (TextViewUtil.shouldHandlePostLoginResult()) {
            onPostLoginActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Handles an activity result that we received following our login.
     * @param requestCode The request code of the result.
     * @param resultCode The result code.
     * @param data The returned data.
     */
    public void onPostLoginActivityResult(int requestCode, int resultCode, Intent data) {

    }


    public final void displayOkAlertForFragment(final int resIdTitle, final int resIdMessage, boolean isCloseActivity, Object... args) {
        if(_myChartFragmentHost != null) {
            _myChartFragmentHost.onEvent(resIdTitle, resIdMessage, isCloseActivity, args);
        }
    }

    public void finishFragment() {
        if(_myChartFragmentHost != null) {
            // Asks the host to handle this fragment as done; has no effect when detached.
            _myChartFragmentHost.onFragmentFinished(this);
        }
    }

    public final void displayOkAlertForFragment(@Nullable final String sTitle, @Nullable final String sMessage, boolean isCloseActivity) {
        if(_myChartFragmentHost != null) {
            _myChartFragmentHost.onMessage(sTitle, sMessage, isCloseActivity);
        }
    }

    public final void showLoadingDialog(@Nullable final String sMessage) {
        if(_myChartFragmentHost != null) {
            // Forwards through onNavigate, which the host uses to show a loading dialog with the
            // given message.
            _myChartFragmentHost.onNavigate(sMessage);
        }
    }

    public final void hideLoadingDialog() {
        if(_myChartFragmentHost != null) {
            // The host's reload hides its loading dialog.
            _myChartFragmentHost.reload();
        }
    }

    /**
     * Passes a failed web service response on to the host.
     *
     * @param serviceResponse Response received from web call
     * @param isCloseActivity A boolean indicating whether or not the Activity should close after showing the error.
     */
    public final void onWebServiceTaskFailed(@Nullable ServiceResponse serviceResponse, boolean isCloseActivity) {
        if(_myChartFragmentHost != null) {
            _myChartFragmentHost.onResponse(serviceResponse, isCloseActivity);
        }
    }

    /**
     * Overriding OnPause for manual instrumentation for AppDynamics
     */
    @Override
    public void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    /**
     * Overriding OnResume for manual instrumentation for AppDynamics
     */
    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
    }

    /**
     * Overriding OnStart for manual instrumentation for AppDynamics
     */
    @Override
    public void onStart() {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
    }

    /**
     * Overriding OnStop for manual instrumentation for AppDynamics
     */
    @Override
    public void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }

	@Override
	public void onDetach() {
		super.onDetach();
        // Cleared so calls after detach are no-ops and the activity is not kept referenced.
        _myChartFragmentHost = null;
	}
}
