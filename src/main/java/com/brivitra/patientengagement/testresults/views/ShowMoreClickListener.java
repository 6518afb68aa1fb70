/*
 * Click handler for the truncated pre text and its show-more button. It hands the full stored text
 * to the callback of the layout listener that created it.
 */
package com.brivitra.patientengagement.testresults.views;

import android.view.View;

class ShowMoreClickListener implements View.OnClickListener {

    final TruncationLayoutListener truncationLayoutListener;

    public ShowMoreClickListener(TruncationLayoutListener truncationLayoutListener) {
        this.truncationLayoutListener = truncationLayoutListener;
    }
    @Override
    public void onClick(View v) {
        // pass the full text up to the listener
        if (truncationLayoutListener.callback != null) {
            // The full untruncated text goes through onErrorMessage. A null callback makes taps do
            // nothing.
            truncationLayoutListener.callback.onErrorMessage(truncationLayoutListener.text);
        }
    }
}
