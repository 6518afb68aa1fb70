package epic.mychart.android.library.general;

import androidx.annotation.ColorInt;

/**
 * The colours of a screen drawn in the current theme: its background, its tool bar and its buttons.
 */
public final class ColorScheme {

    @ColorInt
    private final int backgroundColor;
    @ColorInt
    private final int toolbarColor;
    @ColorInt
    private final int buttonColor;

    public ColorScheme(@ColorInt int backgroundColor, @ColorInt int toolbarColor, @ColorInt int buttonColor) {
        this.backgroundColor = backgroundColor;
        this.toolbarColor = toolbarColor;
        this.buttonColor = buttonColor;
    }

    @ColorInt
    public int getBackgroundColor() {
        return backgroundColor;
    }

    @ColorInt
    public int getToolbarColor() {
        return toolbarColor;
    }

    @ColorInt
    public int getButtonColor() {
        return buttonColor;
    }
}
