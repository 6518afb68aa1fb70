/*
 * Lets the user request a share token and then shows it. A tap on the bottom share button opens a
 * confirmation dialog in a child fragment. Confirming shows progress and requests a token for the
 * chosen record id. A token received while the fragment is resumed hides the button, slides a
 * token fragment in at the bottom and scrolls down to it. Closing the token fragment, or an error
 * from it, slides it out and brings the button back. The button's enabled flag guards against
 * duplicate requests: it is cleared when the dialog opens and set again on every path that ends a
 * request. The content's bottom padding follows whether the button is shown.
 */
package epic.mychart.android.library.shareeverywhere;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.customviews.BottomButton;
import epic.mychart.android.library.fragments.BaseFragment;
import epic.mychart.android.library.utilities.AnimationUtil;
import epic.mychart.android.library.utilities.AppConfig;
import epic.mychart.android.library.utilities.ThemeColors;

import java.util.Date;

/**
 * Acts as the listener for the dialog's choice, the token request's outcome and the token
 * fragment's close and error events.
 */
public class ShareEverywhereFragment extends BaseFragment implements RequestTokenDialogFragment.Listener,
        ShareEverywhereTokenRequest.Listener, ShareEverywhereTokenFragment.Listener
{
    /**
     * Scrolled to the bottom when a token appears and back to the top when it is hidden.
     */
    private ScrollView scrollView;
    /**
     * Given bottom padding equal to the share button's height plus the general padding while the
     * button is visible.
     */
    private LinearLayout contentLayout;
    private BottomButton shareButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.wp_sew_fragment, container, false);
        layout.setBackgroundColor(ThemeColors.getBackgroundColor());

        TextView descriptionText = layout.findViewById(R.id.wp_share_everywhere_description_text);
        // With no current server the description keeps the text from the layout.
        if (AppConfig.getCurrentServer() != null)
        {
            String orgName = AppConfig.getCurrentServer().getName();
            // The organization name fills the placeholder in the localized description string.
            descriptionText.setText(getContext().getString(R.string.wp_share_everywhere_description_text, orgName));
        }


        scrollView = layout.findViewById(R.id.wp_share_everywhere_scroll_view);
        contentLayout = layout.findViewById(R.id.wp_share_everywhere_scroll_view_content);
        shareButton = layout.findViewById(R.id.wp_share_everywhere_request_token_button);
        shareButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view)
            {
                showTokenRequestAlert();
            }
        });

        //Pad the content so the share button does not cover it
        contentLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The button's height is only known after layout, so the padding is set in a
                // posted runnable rather than directly during onCreateView.
                setContentPadding(true);
            }
        });

        return layout;
    }

    private void showTokenRequestAlert()
    {
        // Disabled first so a second tap cannot open another dialog; onRequestCanceled, a failure
        // or a later close sets it enabled again.
        shareButton.setEnabled(false);
        FragmentManager manager = getChildFragmentManager();
        RequestTokenDialogFragment f = RequestTokenDialogFragment.newInstance();
        f.setListener(this);
        f.show(manager, ".shareeverywhere.ShareEverywhereFragment#TAG_FRAGMENT_SHARE_EVERYWHERE_REQUEST_TOKEN_ALERT");
    }

    @Override
    public void onRequestConfirmed(String recordId)
    {
        showProgress(null);
        // This fragment is passed as the listener, so the result comes back through
        // onTokenReceived or onTokenRequestFailed.
        ShareEverywhereTokenRequest.requestToken(this, recordId);
    }

    @Override
    public void onRequestCanceled()
    {
        shareButton.setEnabled(true);
    }

    @Override
    public void onTokenReceived(String issuedToken, Date expirationDate, String pin)
    {
        // The progress is hidden on every path. If the fragment is no longer resumed, the token is
        // dropped and the button re-enabled rather than committing a fragment transaction in a
        // paused state.
        hideProgress();
        if (!isResumed())
        {
            shareButton.setEnabled(true);
            return;
        }
        // The button is hidden and its padding removed before the token fragment is added below
        // the content.
        animateShareButton(false);
        showTokenFragment(issuedToken, expirationDate, pin);
    }

    @Override
    public void onTokenRequestFailed(ServiceResponse err)
    {
        hideProgress();
        // The button is only enabled again after the error is shown, so the user can retry.
        showError(err, false);
        shareButton.setEnabled(true);
    }

    @Override
    public void onTokenError(String error)
    {
        // Handled the same way as a close: the error text is not used, the token view slides out
        // and the button returns.
        hideTokenFragment();
        animateShareButton(true);
        shareButton.setEnabled(true);
    }

    @Override
    public void onTokenClosed(String token)
    {
        // The token argument is not used; hiding is found by the fragment's tag.
        hideTokenFragment();
        animateShareButton(true);
        shareButton.setEnabled(true);
    }

    private void animateShareButton(boolean show)
    {
        AnimationUtil.animateVisibility(getContext(), shareButton, show, -1L);
        setContentPadding(show);
    }

    private void setContentPadding(boolean shouldShowShareButton)
    {
        // For example, a 120 px button and 16 px of general padding give 136 px of bottom padding;
        // a hidden button gives 0.
        int extraPadding = (shouldShowShareButton ? shareButton.getHeight() +
                (int)getContext().getResources().getDimension(R.dimen.wp_general_padding) : 0);
        contentLayout.setPadding(0, 0, 0, extraPadding);
    }


    private void showTokenFragment(String token, Date expirationDate, String pin)
    {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        // The added token fragment slides in from the bottom; 0 means no animation for any
        // fragment leaving.
        trans.setCustomAnimations(R.anim.wp_in_bottom, 0);

        ShareEverywhereTokenFragment fragment = ShareEverywhereTokenFragment.newInstance(token, expirationDate, pin);
        // If newInstance returns null, nothing is added and the empty transaction below is not
        // committed.
        if (fragment != null)
        {
            fragment.setListener(this);
            trans.add(R.id.wp_share_everywhere_token_fragment_container, fragment, ".shareeverywhere.ShareEverywhereFragment#TAG_FRAGMENT_SHARE_EVERYWHERE_TOKEN");
        }

        if (!trans.isEmpty())
        {
            trans.commit();
        }

        // The scroll is posted so it runs after this call returns, which gives the newly added
        // token view a chance to be laid out first.
        scrollView.post(new Runnable()
        {
            @Override
            public void run()
            {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });

    }

    private void hideTokenFragment()
    {
        final FragmentManager manager = getChildFragmentManager();
        Fragment tokenFragment = manager.findFragmentByTag(".shareeverywhere.ShareEverywhereFragment#TAG_FRAGMENT_SHARE_EVERYWHERE_TOKEN");
        // With no token fragment showing there is nothing to animate or remove.
        if (tokenFragment == null)
        {
            return;
        }

        //Scroll to the top
        scrollView.post(new Runnable()
        {
            @Override
            public void run()
            {
                scrollView.fullScroll(View.FOCUS_UP);
            }
        });

        // Removal waits for the slide-out animation to end; removing the fragment first would take
        // its view away before the animation could be seen.
        Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.wp_out_bottom);
        out.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                // none
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The manager was captured as final above so this callback, which runs later, can
                // use it.
                FragmentTransaction trans = manager.beginTransaction();
                trans.remove(tokenFragment);
                if (!trans.isEmpty())
                {
                    trans.commit();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
                // none
            }
        });

        tokenFragment.getView().startAnimation(out);
    }
}
