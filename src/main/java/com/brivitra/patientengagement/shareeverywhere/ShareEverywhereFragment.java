/*
 * Shows the share-everywhere screen: a branded description, an optional disclaimer, a how-to video
 * card and a button that requests a share token. Pressing the button disables it and opens
 * TokenRequestDialogFragment; confirming there sends the reason through ShareTokenServiceProvider,
 * and a successful response hides the button and adds a ShareEverywhereTokenFragment into a child
 * container, while a failure or cancel re-enables it. When the token fragment is dismissed or
 * expires it slides out and the button fades back. The patient context travels in the fragment
 * arguments, and the scroll content's bottom padding follows the button's visibility.
 */
package com.brivitra.patientengagement.shareeverywhere;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.model.VideoResponse;
import com.brivitra.patientengagement.core.model.VideoResponseViewModel;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.LoadingDialog;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.VideoCardView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.AnimationUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.Date;

/**
 * Acts as listener for both child fragments and as observer of the video link, so all their
 * callbacks land on this instance.
 */
@Keep
public class ShareEverywhereFragment extends Fragment implements TokenRequestDialogFragment.TokenRequestListener, ShareEverywhereTokenFragment.TokenFragmentListener, Observer<VideoResponse> {

    /**
     * Key under which getInstance stores the patient context and getPatientContext reads it back.
     */
    private static final String KEY_PATIENT_CONTEXT = "ShareEverywhereFragment_PatientContext";
    /**
     * Tag used to find the token fragment again when it must be removed.
     */
    private static final String TAG_FRAGMENT_SHARE_EVERYWHERE_TOKEN = ".shareeverywhere.ShareEverywhereFragment#TAG_FRAGMENT_SHARE_EVERYWHERE_TOKEN";
    private static final String TAG_FRAGMENT_SHARE_EVERYWHERE_REQUEST_TOKEN_ALERT = ".shareeverywhere.ShareEverywhereFragment#TAG_FRAGMENT_SHARE_EVERYWHERE_REQUEST_TOKEN_ALERT";

    /**
     * Set only when the attaching context implements IComponentHost and null otherwise; the error
     * and scroll paths check it before use.
     */
    private IComponentHost _componentHost;

    private VideoCardView _videoCardView;

    private CoreButton _requestShareTokenButton;
    private NestedScrollView _scrollView;
    private LinearLayout _scrollViewContent;

    /**
     * The patient context goes into the arguments, so it comes back with the fragment's arguments
     * rather than living in a field.
     */
    public static Fragment getInstance(@NonNull PatientContext context) {
        Fragment fragment = new ShareEverywhereFragment();

        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, context);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onChanged(VideoResponse videoResponse) {
        // The result of setupContext decides visibility: the card shows only when it accepted the
        // response.
        if(_videoCardView.setupContext(videoResponse)) {
            _videoCardView.setVisibility(View.VISIBLE);
        } else {
            _videoCardView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof IComponentHost) {
            _componentHost = (IComponentHost) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title is the organization's custom string when set; a missing or blank one falls
        // back to the built-in title. The organization here comes from ContextProvider, not from
        // the fragment's arguments.
        String label = "";
        if(getContext() != null && ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null) {
            IPEOrganization org = ContextProvider.get().getContext().getOrganization();
            label = org.getCustomString(getContext(), IPEOrganization.OrganizationCustomString.SHARE_EVERYWHERE);

        }
        if(getContext() != null && StringUtils.isNullOrWhiteSpace(label)) {
            label = getContext().getString(R.string.wp_share_everywhere_title);
        }

        // With no context attached, the empty label is set as the title.
        getActivity().setTitle(label);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wp_sew2_fragment, container, false);

        _videoCardView = rootView.findViewById(R.id.wp_video_card_container);
        _videoCardView.setComponentHost(_componentHost);
        // The view model is scoped to the activity, so it is shared with that activity's other
        // fragments; observing with the view lifecycle owner stops updates once this view is
        // destroyed.
        VideoResponseViewModel videoResponseViewModel = (new ViewModelProvider(getActivity())).get(VideoResponseViewModel.class);
        videoResponseViewModel.loadVideoLink(getPatientContext(), "ShareEverywhereHowToMobile").observe(getViewLifecycleOwner(), this);

        TextView descriptionText = rootView.findViewById(R.id.wp_share_everywhere_description_text);
        // Theme color and the branded description are applied only when an organization is known;
        // otherwise the layout defaults stay.
        if(getPatientContext() != null && getPatientContext().getOrganization() != null) {
            rootView.setBackgroundColor(getPatientContext().getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            descriptionText.setText(getContext().getString(R.string.wp_share_everywhere_description_text, getPatientContext().getOrganization().getMyChartBrandName()));
        }

        String customDisclaimerText;
        MyChartTextView disclaimerText = (MyChartTextView)rootView.findViewById(R.id.wp_custom_disclaimer_text);
        // The organization is read here only when present, as in the branch just above.
        customDisclaimerText = (getPatientContext() != null && getPatientContext().getOrganization() != null) ? getPatientContext().getOrganization().getCustomString(getActivity(), IPEOrganization.OrganizationCustomString.SHARE_EVERYWHERE_ADDITIONAL_TEXT) : null;
        // A missing or blank custom string hides the disclaimer view entirely.
        if(StringUtils.isNullOrWhiteSpace(customDisclaimerText)) {
            disclaimerText.setVisibility(View.GONE);
        } else {
            disclaimerText.setVisibility(View.VISIBLE);
            disclaimerText.setText(customDisclaimerText);
        }

        _scrollView = rootView.findViewById(R.id.wp_share_everywhere_scroll_view);
        _scrollViewContent = rootView.findViewById(R.id.wp_share_everywhere_scroll_view_content);
        _requestShareTokenButton = rootView.findViewById(R.id.wp_share_everywhere_request_token_button);
        _requestShareTokenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickRequestShareTokenButton();
            }
        });

        // Posted so it runs after layout, when the button has a height; before layout getHeight is
        // zero and no padding would be reserved.
        _scrollViewContent.post(new Runnable() {
            @Override
            public void run() {
                updateScrollViewContentPadding(true);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called by the dialog with the entered reason. The loading indicator shown here is dismissed
     * by whichever of the two callbacks fires, and the reason is sent as AccessorName and later
     * handed to the token fragment.
     */
    @Override
    public void onConfirmTokenRequest(final String reason) {
        LoadingDialog.showLoadingIndicator(this);

        IWebService shareTokenService = ShareTokenServiceProvider.getService().createShareTokenRequest(getPatientContext(), reason);
        shareTokenService.setCompleteListener(new OnWebServiceCompleteListener<ShareTokenResponse>() {
            @Override
            public void onWebServiceComplete(ShareTokenResponse webServiceResponse) {
                // Passes the token and expiration from the parsed response along with the same
                // reason.
                onObtainedShareToken(webServiceResponse.getShareEverywhereToken(), webServiceResponse.getExpiration(), reason);
            }
        }).setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException e) {
                onFailedToObtainShareToken(e);
            }
        }).run();
    }

    @Override
    public void onCancelTokenRequest() {
        // The button was disabled when the dialog opened; no request is sent, so it is re-enabled.
        _requestShareTokenButton.setEnabled(true);
    }

    @Override
    public void onShareTokenDismissed(String reason) {
        // Dismissal and expiry reset the screen the same way: slide the token fragment out, fade
        // the button back and re-enable it.
        removeShareTokenFragment();
        setRequestShareTokenButtonVisible(true);
        _requestShareTokenButton.setEnabled(true);
    }

    @Override
    public void onShareTokenExpired(String reason) {
        removeShareTokenFragment();
        setRequestShareTokenButtonVisible(true);
        _requestShareTokenButton.setEnabled(true);
    }

    public void onObtainedShareToken(String token, Date expiration, String reason) {
        // A result that arrives after the fragment has left the resumed state is dropped and the
        // button is re-enabled. The loading indicator is dismissed on every path.
        LoadingDialog.dismissLoadingIndicator(this);
        if(!isResumed()) {
            _requestShareTokenButton.setEnabled(true);
            return;
        }

        // Hiding the button first also drops the content padding to zero before the token fragment
        // is added.
        setRequestShareTokenButtonVisible(false);
        addShareTokenFragment(token, expiration, reason);
    }

    public void onFailedToObtainShareToken(WebServiceFailedException e) {
        LoadingDialog.dismissLoadingIndicator(this);

        // The host may handle the failure itself; the generic toast shows only when it returns
        // false or there is no host.
        if(_componentHost != null) {
            if(!_componentHost.handleWebServiceTaskFailed(e)) {
                showGenericErrorAlert();
            }
        }
        else {
            showGenericErrorAlert();
        }

        // Re-enabled after every failure so another request can be made.
        _requestShareTokenButton.setEnabled(true);
    }

    private void onClickRequestShareTokenButton() {
        // Disabled first so a second tap cannot open another dialog; cancel, failure or a late
        // result re-enables it.
        _requestShareTokenButton.setEnabled(false);
        FragmentManager manager = getChildFragmentManager();

        // Shown through the child fragment manager so the dialog belongs to this fragment.
        TokenRequestDialogFragment tokenRequestDialogFragment = TokenRequestDialogFragment.newInstance();
        tokenRequestDialogFragment.setListener(this);

        tokenRequestDialogFragment.show(manager, TAG_FRAGMENT_SHARE_EVERYWHERE_REQUEST_TOKEN_ALERT);
    }

    private void addShareTokenFragment(String token, Date expirationDate, String reason) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        // Only an enter animation is set; removal runs its own slide-out animation instead.
        transaction.setCustomAnimations(R.anim.wp_in_bottom, 0);

        ShareEverywhereTokenFragment fragment = ShareEverywhereTokenFragment.newInstance(token, expirationDate, reason, getPatientContext());

        // If newInstance returns null nothing is added and the empty transaction is not committed.
        if(fragment != null) {
            fragment.setListener(this);
            transaction.add(R.id.wp_share_everywhere_token_fragment_container, fragment, TAG_FRAGMENT_SHARE_EVERYWHERE_TOKEN);
        }

        if(!transaction.isEmpty()) {
            // commitNow adds the fragment synchronously, before the posted scroll below runs.
            transaction.commitNow();
        }

        // After layout, scrolls to the bottom to reveal the token; if the content is taller than
        // the scroll view the host's toolbar is collapsed, e.g. a 900 px view holding 1200 px of
        // content gives -300.
        _scrollView.post(new Runnable() {
            @Override
            public void run() {
                _scrollView.fullScroll(ScrollView.FOCUS_DOWN);

                if (_scrollView.getChildAt(0) != null) {
                    int scrollViewHeight = _scrollView.getMeasuredHeight();
                    int scrollViewChildHeight = _scrollView.getChildAt(0).getHeight();
                    int difference = scrollViewHeight - scrollViewChildHeight;
                    if(difference < 0 && _componentHost != null) {
                        _componentHost.setToolBarExpanded(false);
                    }
                }
            }
        });
    }

    private void removeShareTokenFragment() {
        final FragmentManager manager = getChildFragmentManager();
        final Fragment tokenFragment = manager.findFragmentByTag(TAG_FRAGMENT_SHARE_EVERYWHERE_TOKEN);

        // Nothing happens when no token fragment is present.
        if(tokenFragment == null) {
            return;
        }

        // Scrolls back to the top after the current layout pass.
        _scrollView.post(new Runnable() {
            @Override
            public void run() {
                _scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });

        // The fragment is removed only when its exit animation ends, so it stays visible while
        // sliding out; commitNow then removes it at once.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.wp_out_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.remove(tokenFragment);
                if(!transaction.isEmpty()) {
                    transaction.commitNow();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Runs on the token fragment's own view, which must exist at this point.
        tokenFragment.getView().startAnimation(animation);
    }

    private void setRequestShareTokenButtonVisible(boolean visible) {
        if(visible) {
            AnimationUtil.doFadeIn(getContext(), _requestShareTokenButton, -1L);
        }
        else {
            AnimationUtil.doFadeOut(getContext(), _requestShareTokenButton, -1L);
        }

        // Padding changes at once while the fade runs.
        updateScrollViewContentPadding(visible);
    }

    /**
     * Bottom padding is the button height plus the general padding dimension when the button is
     * visible, else zero; e.g. a 48 px button with 16 px padding gives 64 px.
     */
    private void updateScrollViewContentPadding(boolean buttonVisible) {
        int bottomContainerHeight = 0;
        if(buttonVisible) {
            bottomContainerHeight += _requestShareTokenButton.getHeight() +
                    (int)getContext().getResources().getDimension(R.dimen.wp_general_padding);
        }
        _scrollViewContent.setPadding(0, 0, 0, bottomContainerHeight);
    }

    private void showGenericErrorAlert() {
        Toast toast = ToastUtil.makeText(getActivity(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Reads the context from the arguments on each call; null when arguments are missing or lack
     * the key, so several callers check before reading the organization.
     */
    @Nullable
    private PatientContext getPatientContext() {
        Bundle args = getArguments();
        if (args != null && args.containsKey(KEY_PATIENT_CONTEXT)) {
            return args.getParcelable(KEY_PATIENT_CONTEXT);
        }

        return null;
    }
}
