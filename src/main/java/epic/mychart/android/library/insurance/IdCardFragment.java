package epic.mychart.android.library.insurance;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.webview.CoreWebViewClient;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.ServiceResponse;

import java.util.Locale;

/** Fragment that displays the HTML of an ID card */
public class IdCardFragment extends Fragment {
	/**
	 * Null until either passed in the arguments or fetched.
	 */
	private String htmlContent;
	private MyChartActivity hostActivity;

	/**
	 * Creates a new instance of {@link IdCardFragment}.
	 *
	 * @param coverageId the string ID of the coverage that owns this card
	 * @param htmlContent the pre-loaded HTML content for the card (if known at creation time)
	 * @return a new instance of {@link IdCardFragment}
	 */
	public static IdCardFragment newInstance(String coverageId, String htmlContent) {
		IdCardFragment fragment = new IdCardFragment();
		Bundle arguments = new Bundle();
		arguments.putString("coverageId", coverageId);
		arguments.putString("htmlContent", htmlContent);
		fragment.setArguments(arguments);
		return fragment;
	}

	/** Creates a new instance of {@link IdCardFragment} */
	public IdCardFragment() {
		// Intentionally empty constructor
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MyChartActivity, because fetch errors are shown through it.
		if (activity instanceof MyChartActivity) {
			hostActivity = (MyChartActivity)activity;
		} else {
			throw new ClassCastException("This fragment must be hosted in a MyChartActivity activity.");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained so a running fetch and the loaded HTML survive a configuration change.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.wp_ins_coverage_id_card, container, false);

		// Static content (loading)
		rootView.findViewById(R.id.wp_idCard).setVisibility(View.GONE);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (htmlContent == null) {
			htmlContent = getArguments().getString("htmlContent");
		}
		// Null HTML means the caller had no card yet, so it is fetched by coverage id. An empty
		// string counts as known and is rendered as no card.
		if (htmlContent == null) {
			fetchIdCard(getArguments().getString("coverageId"));
		} else {
			renderIdCard();
		}
	}

	private void fetchIdCard(final String coverageId) {
		InsuranceRequests.fetchIdCard(coverageId, new InsuranceRequests.IdCardCallback() {
			@Override
			public void onIdCardLoaded(IdCard result) {
				htmlContent = result.getHtmlString();
				renderIdCard();
			}

			@Override
			public void onError(ServiceResponse error) {
				hostActivity.showError(error, true);
			}
		});
	}

	private void renderIdCard() {
		// A fetch can finish after the view is gone. When a new view is built, onActivityCreated
		// renders the stored HTML.
		if (getView() == null) {
			// The fragment was created, but not initialized (no view yet).  Our work here is done
			return;
		}

		// Update the display
		getView().findViewById(R.id.Loading_Container).setVisibility(View.GONE);
		// Blank or whitespace-only HTML shows the no-card message instead of an empty web view.
		if (StringUtils.isNullOrWhiteSpace(htmlContent)) {
			((TextView)getView().findViewById(R.id.wp_idCard_no_card)).setVisibility(View.VISIBLE);
		} else {
			WebView webView = getView().findViewById(R.id.wp_idCard);
			webView.setVisibility(View.VISIBLE);
			setupWebView(webView);
		}
	}

	private void setupWebView(final WebView webView) {
		webView.setWebViewClient(new CoreWebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Phone links open the dialer. The dialer may be missing, for example on a tablet
				// without telephony, so that failure shows a toast rather than crashing.
				if (url.toLowerCase(Locale.US).startsWith("tel:")) {
					//For opening the dialer
					Intent intent = new Intent(android.content.Intent.ACTION_DIAL, Uri.parse(url));
					try {
						startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(hostActivity, R.string.wp_generic_toast_nophoneavailable, Toast.LENGTH_SHORT).show();
					}

				} else {
					//For opening the native browser
					WebUtil.launchBrowser(getActivity(), url);
				}
				// Return true - this tells the WebView that we have handled this, so the system doesn't try to handle it.
				return true;
			}
		});
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// A null encoding follows loadData's plain-text convention, so the content must be encoded
		// before it is loaded.
		webView.loadData(WebUtil.safeEncode(htmlContent), "text/html", null);
	}

	@Override
	public void onStart() {
		InstrumentationCallbacks.onStartCalled(this);
		super.onStart();
	}

	@Override
	public void onResume() {
		InstrumentationCallbacks.onResumeCalled(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		InstrumentationCallbacks.onPauseCalled(this);
		super.onPause();
	}

	@Override
	public void onStop() {
		InstrumentationCallbacks.onStopCalled(this);
		super.onStop();
	}
}
