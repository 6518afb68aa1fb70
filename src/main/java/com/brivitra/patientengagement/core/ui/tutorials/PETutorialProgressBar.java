/*
 * Shows one dot per tutorial step in a horizontal row and marks the current one as selected.
 * setSize rebuilds all the dots and clears the selection. setSelection clamps to the dot count,
 * updates the dots' selected state and refreshes the spoken description, so setSize has to come
 * first.
 */
package com.brivitra.patientengagement.core.ui.tutorials;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.utilities.UiUtil;

/**
 * A progress bar to be utilized by the tutorials for showing which step in the tutorial they are on.
 */
public class PETutorialProgressBar extends LinearLayout {
    public PETutorialProgressBar(Context context) {
        this(context, null);
    }

    public PETutorialProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PETutorialProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        // Focusable so that accessibility services can land on the bar and read its content
        // description.
        setFocusable(true);
    }

    /**
     * -1 means no dot is selected. This is the value after construction and after each setSize.
     */
    private int _selectedIndex = -1;

    public int getSelection() {
        return _selectedIndex;
    }

    public void setSelection(int selection) {
        if (selection == _selectedIndex) {
            return;
        }

        // Out-of-range values are clamped by recursing: 5 with 3 dots becomes setSelection(2).
        // With no dots and the selection still at -1, the call ends at the early return for -1.
        if (selection < 0) {
            setSelection(0);
            return;
        }
        if (selection >= getChildCount()) {
            setSelection(getChildCount() - 1);
            return;
        }

        this._selectedIndex = selection;
        for (int i = 0; i < getChildCount(); ++i) {
            View view = getChildAt(i);
            // setSelected propagates to the inflated dot inside each container, so drawables that
            // depend on state can show which dot is current.
            view.setSelected(i == selection);
        }
        setupAccessibility();
    }

    public void setSize(int size) {
        // Each call rebuilds all dots, so the dot count always matches the last size given;
        // selection is reset since the new dots start unselected.
        removeAllViews();
        _selectedIndex = -1;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            for (int i = 0; i < size; ++i) {
                RelativeLayout progressDot = new RelativeLayout(getContext());
                // Each dot sits in a 24 dp square container with its content centered.
                progressDot.setLayoutParams(new LinearLayout.LayoutParams((int) UiUtil.convertDPtoPX(getContext(), 24),
                        (int) UiUtil.convertDPtoPX(getContext(), 24)));
                // Each dot is tagged with its 0-based index.
                progressDot.setTag(i);
                progressDot.setGravity(Gravity.CENTER);
                progressDot.addView(inflater.inflate(R.layout.wp_tutorial_progress_dot, progressDot, false));
                addView(progressDot);
            }
        }
    }

    public void setupAccessibility() {
        Context context = getContext();
        if (context != null) {
            // Passes a 1-based step and the dot count as format arguments. For example, selection
            // 1 of 3 dots passes 2 and 3.
            setContentDescription(context.getString(R.string.wp_core_tutorials_progress_accessibility_label,
                    _selectedIndex + 1, getChildCount()));
        }
    }
}
