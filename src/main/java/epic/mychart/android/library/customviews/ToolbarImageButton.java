package epic.mychart.android.library.customviews;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import epic.mychart.android.library.R;

/**
 * A class that encapsulates the functionality of a 2 state image button, with widely customizable paremeters. Can be customized in layout xml files.
 */

public class ToolbarImageButton extends ImageButton {
    //region Constructors
    public ToolbarImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(attrs);
    }

    public ToolbarImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromAttributes(attrs);
    }
    //endregion

    //region Members
    public boolean on = true;
    public int drawableOn; // The drawable that is active when the button is on
    public int drawableOff; // The drawable that is active when the button is off
    public CharSequence contentDescriptionOn; // The description read out when this button is on
    public CharSequence contentDescriptionOff; // The description read out when this button is off
    public int tintColor; // The color applied to the icon when clickable
    public int tintColorDisabled; // The color applied to the icon when disabled (unclickable)
    //endregion

    //region Methods
    // Initialize the button from attributes defined in xml
    private void initFromAttributes(AttributeSet attrs) {
        // This runs before tintColor is assigned below, so the filter applied here uses the
        // field's default value of 0.
        setColorFilterInternal(tintColor);
        if (attrs != null) {
            // Reads android:src from the layout, falling back to 0 when it is absent. Both states
            // start with the same drawable until setDrawableOn or setDrawableOff is called.
            drawableOff = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
            drawableOn = drawableOff;
        }
        this.setSelected(true);
        // These tints are assigned after the first color filter has been applied, so they take
        // effect at the next setClickable call.
        tintColor = getContext().getResources().getColor(R.color.wp_Toolbar_Tint);
        tintColorDisabled = getContext().getResources().getColor(R.color.wp_ToolbarDisabled_Tint);
    }

    // Change the tint of this icon
    private void setColorFilterInternal(int color) {
        this.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    // ********************************* Overridden methods *******************************

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // The base setOnClickListener makes the view clickable, so the prior clickable state is
        // captured here and restored afterwards, which also reapplies the matching tint.
        boolean clickable = this.isClickable(); // Will be reset when the super method is called
        super.setOnClickListener(listener);
        this.setClickable(clickable);
    }

    @Override
    public void setClickable(boolean clickable) {
        // Tinting follows clickability rather than the enabled state, so a non-clickable button is
        // greyed out even while it is enabled.
        super.setClickable(clickable);

        if (clickable) {
            // This button is enabled, color it appropriately
            setColorFilterInternal(tintColor);
        } else {
            // Make sure this button is greyed out in the action bar
            setColorFilterInternal(tintColorDisabled);
        }
    }
    //endregion

    //region Getters/Setters
    /**
     * Set the content description read out when this button is in the "off" state
     */
    public void setContentDescriptionOff(CharSequence contentDescriptionOff) {
        this.contentDescriptionOff = contentDescriptionOff;
        if (!on) {
            // The update will not be picked up unless we do this step
            this.setContentDescription(contentDescriptionOff);
        }
    }

    /**
     * Set the content description read out when this button is in the "on" state
     */
    public void setContentDescriptionOn(CharSequence contentDescriptionOn) {
        this.contentDescriptionOn = contentDescriptionOn;
        if (on) {
            // The update will not be picked up unless we do this step
            this.setContentDescription(contentDescriptionOn);
        }
    }

    /**
     * Sets the drawable that is used when this button is in the "off" state
     */
    public void setDrawableOff(int drawableOff) {
        this.drawableOff = drawableOff;
        if (!on) {
            // The update will not be picked up unless we do this step
            this.setImageResource(drawableOff);
        }
    }

    /**
     * Sets the drawable that is used when this button is in the "on" state
     */
    public void setDrawableOn(int drawableOn) {
        this.drawableOn = drawableOn;
        if (on) {
            // The update will not be picked up unless we do this step
            this.setImageResource(drawableOn);
        }
    }

    /**
     * Turns this button on or off. If this button is on, the image that will be visible is drawableOn,
     * and the content description is contentDescriptionOn, and vice versa if the button is off.
     */
    public void setOn(boolean on) {
        // Both the image and the description are always re-applied for the new state, even when it
        // matches the current one.
        this.on = on;
        if (on) {
            this.setImageResource(drawableOn);
            this.setContentDescription(contentDescriptionOn);
        } else {
            this.setImageResource(drawableOff);
            this.setContentDescription(contentDescriptionOff);
        }
    }

    /**
     * Set the tint color for this icon. The mode that is used for this is SRC_ATOP.
     */
    public void setTintColor(int color) {
        // Only the stored color changes here. The visible tint updates on the next setClickable or
        // setOnClickListener call.
        tintColor = color;
    }

    /**
     * Set the tint color for this icon that is used when the button is disabled. The mode that is used for this is SRC_ATOP.
     */
    public void setTintColorDisabled(int color) {
        // As with setTintColor, this has no visible effect until clickability is set again.
        tintColorDisabled = color;
    }

    //endregion
}
