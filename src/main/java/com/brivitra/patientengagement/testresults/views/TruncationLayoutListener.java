/*
 * Runs on each global layout pass of the pre text view, through the single relay listener its
 * holder registers. It shows or hides the show-more button depending on whether the text is
 * truncated. It keeps the holder, callback and text of one bind in package-visible fields, which
 * ShowMoreClickListener reads.
 */
package com.brivitra.patientengagement.testresults.views;

import android.view.View;
import android.view.ViewTreeObserver;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.testresults.interfaces.TestResultCallback;

class TruncationLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final PreTextViewHolder preTextViewHolder;
    final TestResultCallback callback;
    final String text;

    public TruncationLayoutListener(PreTextViewHolder holder, TestResultCallback callback, String text) {
        preTextViewHolder = holder;
        this.callback = callback;
        this.text = text;
    }

    @Override
    public void onGlobalLayout() {
        // check if text is truncated
        if (UiUtil.isTextViewTruncated(PreTextViewHolder.getPreTextView(preTextViewHolder))) {
            PreTextViewHolder.getShowMoreButton(preTextViewHolder).setVisibility(View.VISIBLE);
            // Both the text and the button share one new click listener per pass, so tapping
            // either reports the same full text.
            ShowMoreClickListener showMoreClickListener = new ShowMoreClickListener(this);
            InstrumentationCallbacks.setOnClickListenerCalled(PreTextViewHolder.getPreTextView(preTextViewHolder), showMoreClickListener);
            InstrumentationCallbacks.setOnClickListenerCalled(PreTextViewHolder.getShowMoreButton(preTextViewHolder), showMoreClickListener);
        } else {
            PreTextViewHolder.getShowMoreButton(preTextViewHolder).setVisibility(View.GONE);
            // Clearing both listeners stops a holder that was truncated before from still
            // reporting taps once the text fits.
            InstrumentationCallbacks.setOnClickListenerCalled(PreTextViewHolder.getPreTextView(preTextViewHolder), null);
            InstrumentationCallbacks.setOnClickListenerCalled(PreTextViewHolder.getShowMoreButton(preTextViewHolder), null);
        }
    }
}
