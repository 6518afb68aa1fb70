/*
 * Builds one onboarding page as a Fragment that keeps its settings in its arguments Bundle. Create
 * it through newInstance so that onCreateView can read those settings back. The view stacks a text
 * area, which takes the spare height, over a navigation control that is bound to this page as its
 * NavigationListener. Back and next taps go to the OnboardingPageCallback that the host sets. The
 * stored last-page flag decides whether next moves on or finishes onboarding.
 */
package com.brivitra.patientengagement.homepage.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * One page of the home page onboarding: a title and a description above the back and next
 * buttons. The first page has no back button and the last page's next button completes
 * onboarding.
 */
public class OnboardingPage extends Fragment implements NavigationListener {

    /**
     * Each key carries the class name as a prefix so it stays distinct within the Bundle.
     * newInstance writes these keys, and onCreateView and onNext read them.
     */
    private static final String KEY_USER_CONTEXT = "OnboardingPage.userContext";
    private static final String KEY_TITLE = "OnboardingPage.title";
    private static final String KEY_DESCRIPTION = "OnboardingPage.description";
    private static final String KEY_FIRST = "OnboardingPage.isFirst";
    private static final String KEY_LAST = "OnboardingPage.isLast";

    /**
     * The host sets this after the page is created, and it is not stored in the arguments. While
     * it is null, back and next taps do nothing.
     */
    private OnboardingPageCallback callback;
    private IComponentHost componentHost;

    /**
     * Title and description are string resource ids that are resolved only when the view is built.
     * The title resource also receives the user's nickname as a format argument.
     */
    static OnboardingPage newInstance(UserContext userContext, @StringRes int title, @StringRes int description, boolean isFirst, boolean isLast) {
        OnboardingPage page = new OnboardingPage();
        Bundle args = new Bundle();
        args.putParcelable(KEY_USER_CONTEXT, userContext);
        args.putInt(KEY_TITLE, title);
        args.putInt(KEY_DESCRIPTION, description);
        args.putBoolean(KEY_FIRST, isFirst);
        args.putBoolean(KEY_LAST, isLast);
        page.setArguments(args);
        return page;
    }

    public void setCallback(OnboardingPageCallback callback) {
        this.callback = callback;
    }

    public void setComponentHost(IComponentHost componentHost) {
        this.componentHost = componentHost;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // This can be null, so the nickname and theme steps below both check it before use.
        UserContext userContext = args.getParcelable(KEY_USER_CONTEXT);

        LinearLayout page = new LinearLayout(requireContext());
        page.setOrientation(LinearLayout.VERTICAL);

        OnboardingTextContentView content = new OnboardingTextContentView(requireContext());
        // Titles may name the user; a title without a placeholder ignores the name.
        String name = userContext != null && userContext.getUser() != null ? userContext.getUser().getNickname() : "";
        content.setContent(getString(args.getInt(KEY_TITLE), name), getString(args.getInt(KEY_DESCRIPTION)));
        // The theme is applied only when an organization is present. Otherwise no theme is applied
        // to the text.
        if (userContext != null && userContext.getOrganization() != null) {
            content.applyTheme(userContext.getOrganization().getTheme());
        }
        // A height of 0 with weight 1 lets the text take all the height left after the navigation
        // row, which wraps its content.
        page.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        OnboardingNavigationControlView navigation = new OnboardingNavigationControlView(requireContext());
        navigation.bind(userContext, this);
        if (args.getBoolean(KEY_FIRST)) {
            navigation.hideBackButton();
        }
        if (args.getBoolean(KEY_LAST)) {
            navigation.setCompleteLabel();
        }
        page.addView(navigation, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return page;
    }

    @Override
    public void onBack() {
        if (callback != null) {
            callback.goToPrevious();
        }
    }

    @Override
    public void onNext() {
        // With no callback the tap is ignored before the arguments are read.
        if (callback == null) {
            return;
        }
        // The last-page flag is read again from the arguments instead of a cached field, so it
        // always matches what onCreateView used for the button label.
        if (requireArguments().getBoolean(KEY_LAST)) {
            callback.finishOnboarding();
        } else {
            callback.next();
        }
    }

    /**
     * These pages offer no video, so their play button is never shown.
     */
    @Override
    public void onPlay() {
    }
}
