package edu.alrizo.alrizo.fragment.patient;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import edu.alrizo.library.model.patient.Appointment;
import edu.alrizo.alrizo.fragment.common.WebViewUrlFragment;

/**
 * The e-check-in web page of one appointment ("URL", "APPOINTMENT"). When the page moves on to the
 * finished address (status=finished), the hosting activity hears it through {@link CheckInListener}.
 */
public class ECheckInWebViewFragment extends WebViewUrlFragment {

    /**
     * Told when the web check-in has been completed.
     */
    public interface CheckInListener {
        void onCheckInCompleted();
    }

    public Appointment appointment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            appointment = arguments.getParcelable("APPOINTMENT");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The portal's check-in pages end on an address with status=finished.
                if ("finished".equals(request.getUrl().getQueryParameter("status"))) {
                    if (getActivity() instanceof CheckInListener) {
                        ((CheckInListener) getActivity()).onCheckInCompleted();
                    }
                    return true;
                }
                return false;
            }
        });
        return view;
    }
}
