package epic.mychart.android.library.customviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.GeneralTheme;

/**
 * A solid rectangular button with a theme tinted background, and theme tinted text.
 * The style can be changed with {@link CustomButton#applyStyle(Context, ButtonStyle)}.
 */
public class CustomButton extends AppCompatButton {

    /**
     * The different supported button types
     */
    @SuppressWarnings("unused")
    public enum ButtonStyle {
        /**
         * The main action button
         */
        POSITIVE,
        /**
         * Destructive secondary actions
         */
        NEGATIVE,
        /**
         * Less important secondary actions
         */
        NEUTRAL
    }

    /**
     * Constructor for this class. Requires the Context to retrieve theming information.
     *
     * @param context context to retrieve theming information from.
     */
    @SuppressWarnings("unused")
    public CustomButton(Context context) {
        super(context);
        initFromAttributes(context, null);
    }

    /**
     * Constructor for this class, to be used when inflating from xml
     * @param context context used to inflate childviews
     * @param attrs xml attributes
     */
    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs);
    }

    /**
     * Constructor for this class, to be used when inflating from xml
     * @param context context used to inflate childviews
     * @param attrs xml attributes
     * @param defStyleAttr style to apply to this button
     */
    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs);
    }

    // Initialize from the xml attributes
    private void initFromAttributes(Context context, AttributeSet attrs) {
        ButtonStyle style = ButtonStyle.POSITIVE;
        if (attrs != null) {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomButton);
            // The attribute's integer is used directly as an index into ButtonStyle.values(), so
            // the XML enum values must stay 0, 1, 2 in the declared order; a missing attribute
            // falls back to 0, which is POSITIVE.
            style = ButtonStyle.values()[a.getInt(R.styleable.CustomButton_customButtonStyle, 0)];
            // The TypedArray must be recycled once read and not touched afterwards.
            a.recycle();
        }
        applyStyle(context, style);
    }

    /**
     * Takes a button style, and applies that style programatically.
     * @param context context to retrieve theming information from.
     * @param buttonStyle style to apply.
     */
    public void applyStyle(Context context, ButtonStyle buttonStyle) {
        // With no organization theme available, the general theme supplies the colors, so theme is
        // never null below.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme == null) {
            theme = GeneralTheme.getInstance();
        }
        applyBackgroundTint(context, theme, buttonStyle);
        applyTextColor(context, theme, buttonStyle);
    }

    // create a state list, with a specific color depending on whether the button is active, inactive, or pressed
    private void applyBackgroundTint(Context context, @NonNull IPETheme theme, @NonNull ButtonStyle buttonStyle) {
        final int enabledColor;
        switch (buttonStyle) {
            case NEGATIVE:
                enabledColor = theme.getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR);
                break;
            case NEUTRAL:
                enabledColor = theme.getBrandedColor(context, IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR);
                break;
            case POSITIVE:
            default:
                enabledColor = theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR);
        }
        // The disabled color comes from a fixed resource, not from the theme, so it is the same
        // for every button style.
        int disabledColor = context.getResources().getColor(R.color.wp_DisabledButtonColor);
        // The pressed color equals the enabled color, so pressing gives no separate tint.
        int pressedColor = enabledColor;
        final int[] colors = {
                enabledColor,
                disabledColor,
                pressedColor
        };

        // A ColorStateList uses the first state set that matches, so an enabled, pressed button
        // matches the first entry and the pressed entry is never reached while enabled.
        final int[][] states = {
                {android.R.attr.state_enabled},
                {-android.R.attr.state_enabled},
                {android.R.attr.state_pressed}
        };

        ColorStateList buttonColorList = new ColorStateList(states, colors);
        this.setBackgroundTintList(buttonColorList);
    }

    private void applyTextColor(Context context, @NonNull IPETheme theme, @NonNull ButtonStyle buttonStyle) {
        final int textColor;
        switch (buttonStyle) {
            case NEGATIVE:
                textColor = theme.getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_BUTTON_TEXT_COLOR);
                break;
            case NEUTRAL:
                textColor = theme.getBrandedColor(context, IPETheme.BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR);
                break;
            case POSITIVE:
            default:
                textColor = theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR);
                break;
        }
        // This sets a single color for every state, so disabled text keeps the branded text color.
        this.setTextColor(textColor);
    }

    /**
     * Sets the button as enabled or disabled.
     *
     * @param enabled Whether the button should be enabled or disabled.
     */
    public void setPseudoEnabled(boolean enabled) {
        // This only calls setEnabled, so the disabled tint and touch handling follow the normal
        // enabled state.
        setEnabled(enabled);
    }
}
