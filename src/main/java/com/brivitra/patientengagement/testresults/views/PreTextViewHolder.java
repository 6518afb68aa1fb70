package com.brivitra.patientengagement.testresults.views;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.testresults.R;
import com.brivitra.patientengagement.testresults.interfaces.TestResultCallback;

/**
 * Shows the text placed before the results, with a show-more button when the text does not fit.
 */
public class PreTextViewHolder extends RecyclerView.ViewHolder {
    private final TextView preTextView;
    private final Button showMoreButton;
    private ViewTreeObserver.OnGlobalLayoutListener truncationLayoutListener;

    public PreTextViewHolder(View itemView) {
        super(itemView);
        preTextView = (TextView) itemView.findViewById(R.id.wp_testresults_pretext);
        showMoreButton = (Button) itemView.findViewById(R.id.wp_testresults_pretext_showmorebutton);
        // One listener per holder, added once: a bind while the row is detached (as after a data
        // set change) cannot reach the window's observer to remove an earlier one.
        preTextView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (truncationLayoutListener != null) {
                truncationLayoutListener.onGlobalLayout();
            }
        });
    }

    /**
     * Static accessors let TruncationLayoutListener reach the private views.
     */
    public static TextView getPreTextView(PreTextViewHolder holder) {
        return holder.preTextView;
    }

    public static Button getShowMoreButton(PreTextViewHolder holder) {
        return holder.showMoreButton;
    }

    public void bind(final String text, final TestResultCallback listener) {
        preTextView.setText(text);

        // Set branding
        showMoreButton.setText(R.string.wp_generic_show_more);

        // With no theme, the button keeps the color it had before.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            showMoreButton.setTextColor(
                theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.LINK_COLOR));
        }

        // Each bind replaces the check that the holder's one layout listener runs, so a rebound
        // holder runs only the current one on every layout pass.
        truncationLayoutListener = new TruncationLayoutListener(this, listener, text);
    }

}
