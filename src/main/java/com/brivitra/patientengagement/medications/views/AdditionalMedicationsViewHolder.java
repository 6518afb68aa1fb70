/*
 * Renders one full-width button whose label wraps a title and whose trailing chevron shows whether
 * a section is expanded. bind records the starting state and then bindTitle sets the label, click
 * handler, branded text colour and icon. Each click flips the state, tells the ToggleListener,
 * then redraws the icon. updateIcon builds the content description from the button's current text,
 * so the text must be set before it runs.
 */
package com.brivitra.patientengagement.medications.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.medications.R;

public class AdditionalMedicationsViewHolder extends BaseMedicationViewHolder {
    /**
     * Stays true until bind supplies the real starting state.
     */
    private boolean expanded = true;
    private final Button button;
    private final IPETheme theme;
    private final Context context;
    private final ToggleListener listener;

    public void bind(String title, boolean initiallyExpanded) {
        this.expanded = initiallyExpanded;
        bindTitle(title);
    }

    public void bindTitle(String title) {
        button.setText(context.getString(R.string.wp_medications_additional_given_meds_button_title, title));
        InstrumentationCallbacks.setOnClickListenerCalled(button, this::onButtonClick);
        // Must come before updateIcon, because the chevron is tinted with the button's current
        // text colour.
        button.setTextColor(theme.getBrandedColor(context, IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR));
        updateIcon();
    }

    private void onButtonClick(View view) {
        toggle();
    }

    private void updateIcon() {
        if(expanded) {
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.chevrondown);
            if(drawable == null) {
                return;
            }
            // 24 dp in pixels, e.g. density 2.0 gives a 48 by 48 box; bounds are required because
            // setCompoundDrawables uses them rather than intrinsic sizes.
            int targetSize = (int)(24 * context.getResources().getDisplayMetrics().density);
            drawable.setBounds(0,0,targetSize,targetSize);
            drawable.setTint(button.getCurrentTextColor());
            button.setCompoundDrawables(null, null, drawable, null);
            // Appends an accessibility state string to the label, e.g. "title, " followed by that
            // string.
            button.setContentDescription(button.getText().toString() + ", " + context.getResources().getString(R.string.wp_core_ax_section_collapsed));
        } else {
            // Draw the chevron rotated by 180 degrees to point upwards
            Bitmap srcBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.chevrondown);
            int width = srcBitmap.getWidth();
            int height = srcBitmap.getHeight();
            // A blank ARGB_8888 bitmap the same size as the source receives the rotated copy.
            Bitmap dstBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(dstBitmap);
            // Rotation must be set on the canvas before drawBitmap so that the draw is
            // transformed; the pivot uses half the width on both axes.
            canvas.rotate(180, (float) (width/2.0), (float) (width/2.0));
            canvas.drawBitmap(srcBitmap, 0, 0, null);
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), dstBitmap);
            int targetSize = (int)(24 * context.getResources().getDisplayMetrics().density);
            drawable.setBounds(0,0,targetSize,targetSize);
            drawable.setTint(button.getCurrentTextColor());
            button.setCompoundDrawables(null, null, drawable, null);
            button.setContentDescription(button.getText().toString() + ", " + context.getResources().getString(R.string.wp_core_ax_section_expanded));
        }
    }

    public AdditionalMedicationsViewHolder(View itemView, @NonNull IPETheme theme, @NonNull Context context, @NonNull ToggleListener listener) {
        super(itemView);
        this.button = itemView.findViewById(R.id.wp_additional_medications_button);
        this.theme = theme;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Order matters: the flag flips first so the listener and the redrawn icon both see the new
     * state.
     */
    private void toggle() {
        expanded = !expanded;
        listener.onToggle();
        updateIcon();
    }

}
