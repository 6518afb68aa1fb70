package com.brivitra.patientengagement.core.ui.buttons;

import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An interface for building themable buttons.
 */
public interface IButton {
    /**
     * @return The tone of the button.
     */
    @NotNull
    ButtonTone getButtonTone();

    /**
     * @return The priority of the button.
     */
    @NotNull
    ButtonPriority getButtonPriority();

    /**
     * @return A reference to the button's TextView.
     */
    @NotNull
    TextView getButtonTextView();

    /**
     * @return The button orientation.
     */
    @NotNull
    ButtonOrientation getButtonOrientation();

    /**
     * @return The button's text size.
     */
    float getButtonTextSize();

    /**
     * @return The button text color.
     */
    int getTextColor();

    /**
     * @return The tone color of the button.
     */
    int getToneColor();

    /**
     * @return The corner radius of the button.
     */
    float getCornerRadius();

    /**
     * @return The corner radii of the button.
     */
    @NotNull
    float[] getCornerRadii();

    /**
     * @return A reference to the button's icon.
     */
    @NotNull
    ImageLoaderImageView getIconView();

    /**
     * @return The button text.
     */
    @NotNull
    String getButtonText();

    /**
     * @return true, if the text is multiline.
     */
    boolean getTextIsMultiline();

    /**
     * @return true, if the text is ellipsized. Otherwise, false.
     */
    boolean getTextIsEllipsized();

    /**
     * @return true, if the icon should be tinted to the button's text color. Otherwise, false.
     */
    boolean getShouldTintIcon();

    /**
     * @return The icon tint color.
     */
    @Nullable
    Integer getIconColor();

    /**
     * @return The icon size.
     */
    int getIconSize();

    /**
     * @return true, if the icon should be after the text. Otherwise, the icon will be before the text.
     */
    boolean getPutIconAfterText();

    /**
     * Sets the button tone.
     * @param buttonTone The desired button tone.
     */
    void setButtonTone(@NotNull ButtonTone buttonTone);

    /**
     * Sets the button priority.
     * @param buttonPriority The desired button priority.
     */
    void setButtonPriority(@NotNull ButtonPriority buttonPriority);

    /**
     * Sets the button orientation.
     * @param buttonOrientation An {@link ButtonOrientation}.
     */
    void setButtonOrientation(@NotNull ButtonOrientation buttonOrientation);

    /**
     * Sets the button text size.
     * @param textSize The desired button text size.
     */
    void setButtonTextSize(float textSize);

    /**
     * Sets the button text color.
     * @param color The color of the text on the button.
     */
    void setTextColor(@ColorInt int color);

    /**
     * Sets the tone color of the button.
     * @param color The color of the tone of the button.
     */
    void setToneColor(@ColorInt int color);

    /**
     * Sets the corner radii of the button.
     * @param corners An array defining the corners of the button.
     */
    void setCornerRadii(@NotNull float[] corners);

    /**
     * Sets the corner radii of the button.
     * @param corners The radius of all four corners of the button.
     */
    void setCornerRadius(float corners);

    /**
     * Configures the icon view.
     * @param replaceExistingIcon true, if the icon should be forced to update.
     *                            Otherwise, false.
     */
    void configureIcon(boolean replaceExistingIcon);

    /**
     * Sets the color of the icon.
     * @param color The desired color for the icon.
     */
    void setIconColor(@Nullable @ColorInt Integer color);

    /**
     * Sets the size of the icon.
     * @param size The desired size for the icon.
     */
    void setIconSize(int size);

    /**
     * Sets the button text.
     * @param text The desired button text.
     */
    void setButtonText(@NotNull String text);

    /**
     * Sets the tintable attribute of the icon.
     * @param shouldTint true, if the icon should be tintable. Otherwise, false.
     */
    void setShouldTintIcon(boolean shouldTint);

    /**
     * Sets the mode of the icon's position relative to the text.
     * @param putIconAfterText true to put the icon to the right of the text.
     *                         False to put it to the left of the text.
     */
    void setPutIconAfterText(boolean putIconAfterText);

    /**
     * Sets the disabled state of the button.
     * @param disabled true to make the button disabled, false to make the state be enabled.
     */
    void setDisabled(boolean disabled);

    /**
     * @return true, if the button is disabled. Otherwise, false.
     */
    boolean isDisabled();

    /**
     * Sets the loading state of the button.
     * @param loading true to make the button show a loading dialog, false to replace the loading
     *                dialog with the button's text.
     */
    void setLoading(boolean loading);

    /**
     * @return true, if the button is in a loading state.
     */
    boolean isLoading();

    /**
     * @return true, if the button's logs should be prevented.
     */
    boolean getLogStatementLock();

    /**
     * Sets whether or not the button's logs should be prevented.
     * @param lockLogs true to prevent the button from logging, false to let it log.
     */
    void setLogStatementLock(boolean lockLogs);

    /**
     * @return The theme assigned to the button.
     */
    @Nullable
    IPETheme getTheme();

    /**
     * Sets the theme used to style the button.
     * @param theme The theme to use in styling the button.
     */
    void setTheme(@Nullable IPETheme theme);
}
