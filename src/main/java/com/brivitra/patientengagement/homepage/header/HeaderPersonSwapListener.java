/*
 * Runs the second half of a header person swap. When the outgoing view animation ends, it builds
 * an image for the new person, clones the header buttons in that person's contrast color, fades
 * them in together over 300 ms, and leaves cleanup to HeaderPersonSwapAnimatorListener. That
 * listener reads headerView and person from this object when the fade finishes.
 */
package com.brivitra.patientengagement.homepage.header;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.animation.Animation;

import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.homepage.HomePersonUtils;
import com.brivitra.patientengagement.homepage.R;

class HeaderPersonSwapListener implements Animation.AnimationListener {

    final HeaderView headerView;
    final IPEPerson person;
    /**
     * When true, the header listener's onDismiss is called right after the fade starts, not when
     * it ends.
     */
    final boolean dismissOnEnd;

    public HeaderPersonSwapListener(HeaderView headerView, IPEPerson person, boolean dismissOnEnd) {
        this.headerView = headerView;
        this.person = person;
        this.dismissOnEnd = dismissOnEnd;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        CollapsiblePersonImageView newPersonImageView = HeaderView.createPersonImageFor(headerView, person);
        int whiteColor = ContextCompat.getColor(headerView.getContext(), R.color.wp_White);
        int newColor = HomePersonUtils.getContrastColor(headerView.getContext(), person);

        // Clone the existing buttons in the new person's colors so they can fade in.
        CoreButton oldButtonFrom, oldButtonTo, newButton = null;
        CoreButton secondaryButtonTo = null;
        SearchBarView searchBarView = headerView.searchBar;
        // With a search bar holding both buttons, the menu button is cloned in the new color on
        // white, and the search button gets its own clone as a second fade target.
        if (searchBarView != null && searchBarView.menuButton != null && searchBarView.searchButton != null) {
            newButton = oldButtonTo = HomePersonUtils.cloneButtonWithColors(headerView.getContext(), searchBarView.menuButton, newColor, whiteColor);

            oldButtonFrom = searchBarView.searchButton;
            // A search button tinted with a non-white override gets its colors in the same order
            // as the menu clone; otherwise the two colors are swapped.
            if (oldButtonFrom.getToneColorOverride() != null && oldButtonFrom.getToneColorOverride() != whiteColor) {
                // This happens if the search button was created with a toneColorOverride
                secondaryButtonTo = HomePersonUtils.cloneButtonWithColors(headerView.getContext(), oldButtonFrom, newColor, whiteColor);
            } else {
                secondaryButtonTo = HomePersonUtils.cloneButtonWithColors(headerView.getContext(), oldButtonFrom, whiteColor, newColor);
            }
        } else {
            // Without a usable search bar, only the header's menu button is cloned, and no
            // secondary button joins the fade.
            newButton = oldButtonTo = HomePersonUtils.cloneButtonWithColors(headerView.getContext(), HeaderView.getMenuButtonFor(headerView), newColor, whiteColor);
        }

        AnimatorSet set = new AnimatorSet();
        ObjectAnimator a1= ObjectAnimator.ofFloat(newPersonImageView, "alpha", 0, 1);
        ObjectAnimator a2 = ObjectAnimator.ofFloat(newButton, "alpha", 0, 1);
        if (secondaryButtonTo != null) {
            ObjectAnimator a3 = ObjectAnimator.ofFloat(secondaryButtonTo, "alpha", 0, 1);
            set.play(a1).with(a2).with(a3);
        } else {
            set.play(a1).with(a2);
        }
        set.setDuration(300);
        // The cleanup listener receives the menu clone as its button, and the secondary it
        // receives may be null.
        set.addListener(new HeaderPersonSwapAnimatorListener(this, newPersonImageView, oldButtonTo, secondaryButtonTo));

        set.start();

        // This runs immediately after start, so onDismiss can fire while the fade is still in
        // progress.
        if (dismissOnEnd) {
            HeaderListener headerListener = HeaderView.getHeaderListener(headerView);
            if (headerListener != null) {
                headerListener.onDismiss();
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
