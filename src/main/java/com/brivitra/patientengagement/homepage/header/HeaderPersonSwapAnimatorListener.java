/*
 * Finishes a header person swap once the fade-in ends. It commits the person to the header,
 * removes the temporary image and cloned buttons from their parents, and moves accessibility focus
 * to the header.
 */
package com.brivitra.patientengagement.homepage.header;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

import com.brivitra.patientengagement.core.ui.buttons.CoreButton;

class HeaderPersonSwapAnimatorListener extends AnimatorListenerAdapter {
    final HeaderPersonSwapListener listener;
    final CollapsiblePersonImageView personImage;
    final CoreButton button;
    final CoreButton secondaryButton;

    public HeaderPersonSwapAnimatorListener(HeaderPersonSwapListener listener, CollapsiblePersonImageView personImage, CoreButton button, CoreButton secondaryButton) {
        this.listener = listener;
        this.personImage = personImage;
        this.button = button;
        this.secondaryButton = secondaryButton;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        listener.headerView.setPerson(listener.person);
        ((ViewGroup) personImage.getParent()).removeView(personImage);
        ((ViewGroup) button.getParent()).removeView(button);
        // The secondary clone is null when the swap ran without a search bar holding both buttons.
        if (secondaryButton != null) {
            ((ViewGroup) secondaryButton.getParent()).removeView(secondaryButton);
        }
        listener.headerView.requestAccessibilityFocus();
    }
}
