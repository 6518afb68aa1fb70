/*
 * CoreButton is a FrameLayout with one inner button view, built by createButton for the current
 * type. Each setter stores its value in a field and also forwards it to the inner button. When
 * setType rebuilds the inner button, applySettings replays the stored fields onto the new one.
 * Getters read either the stored field or the inner button, and clicks, enabled state and
 * accessibility calls are passed on to the inner view.
 */
package com.brivitra.patientengagement.core.ui.buttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;

/**
 * A themable button that shows one of the core button kinds (standard, link, shortcut, ...),
 * chosen by its {@link ButtonType}. Settings made on the CoreButton carry over when the type
 * changes.
 */
public class CoreButton extends FrameLayout {

    /**
     * The kinds of button a CoreButton can show.
     */
    public enum ButtonType {
        STANDARD,
        /**
         * LINK and ACTION_STRIP are announced to accessibility services as links unless a control
         * type override is set; every other type is announced as a button.
         */
        LINK,
        SHORTCUT,
        SQUARE_SHORTCUT,
        EMBEDDED_INPUT,
        ACTION_STRIP
    }

    /**
     * With this default, the constructors build a StandardButton before any attributes are read.
     */
    private ButtonType _type = ButtonType.STANDARD;
    /**
     * The current inner button; every IButton built here is cast to View and added as the only
     * child.
     */
    private IButton _button;
    /**
     * These nullable fields mean not set: applySettings skips null ones, so a rebuilt inner button
     * keeps its own default for them.
     */
    private ButtonTone _tone;
    private ButtonPriority _priority;
    private ButtonOrientation _orientation;
    /**
     * Never null: setText maps null to an empty string, and applySettings always passes it on.
     */
    private String _text = "";
    private Drawable _icon;
    private boolean _putIconAfterText;
    private boolean _disabled;
    private boolean _loading;
    private IPETheme _themeOverride;
    private Integer _toneColorOverride;
    private Integer _textColorOverride;
    private Integer _iconColorOverride;
    private float[] _cornerRadiiOverride;
    private Float _cornerRadiusOverride;
    /**
     * Boxed so that a value never set differs from false.
     */
    private Boolean _shouldTintIcon;
    private ControlType _controlTypeOverride;
    /**
     * Only the ScrollView overload stores this, and applySettings does not pass it to a rebuilt
     * inner button.
     */
    private ScrollView _scrollView;
    private Float _textSize;
    private Integer _iconSize;
    /**
     * Held so createButton can attach it to a rebuilt inner button.
     */
    private OnClickListener _onClickListener;

    public CoreButton(@NonNull Context context) {
        this(context, null);
    }

    public CoreButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoreButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Built before the attributes are read, so setText has an inner button to forward to.
        createButton();
        if (attrs != null) {
            // Only android:text is read, at index 0 of the one-element array, and the TypedArray
            // is recycled at once.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.text}, defStyleAttr, 0);
            CharSequence text = a.getText(0);
            a.recycle();
            if (text != null) {
                setText(text.toString());
            }
        }
    }

    private void createButton() {
        // Drops the previous inner button so exactly one child remains.
        removeAllViews();
        Context context = getContext();
        switch (_type) {
            case LINK:
                _button = new LinkButton(context);
                break;
            case SHORTCUT:
                _button = new ShortcutButton(context);
                break;
            case SQUARE_SHORTCUT:
                _button = new SquareShortcutButton(context);
                break;
            case EMBEDDED_INPUT:
                _button = new EmbeddedInputButton(context);
                break;
            case ACTION_STRIP:
                _button = new ActionStripButton(context);
                break;
            case STANDARD:
            default:
                _button = new StandardButton(context);
                break;
        }
        View view = (View) _button;
        // The inner view takes its drawable state, such as pressed, from this layout.
        view.setDuplicateParentStateEnabled(true);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Also runs on first construction, when every field still holds its default.
        applySettings();
    }

    /**
     * Carries every setting made on this CoreButton over to the current inner button.
     */
    private void applySettings() {
        if (_themeOverride != null) {
            _button.setTheme(_themeOverride);
        }
        if (_priority != null) {
            _button.setButtonPriority(_priority);
        }
        if (_tone != null) {
            _button.setButtonTone(_tone);
        }
        if (_orientation != null) {
            _button.setButtonOrientation(_orientation);
        }
        // Text, icon placement, disabled and loading are always applied; the other settings are
        // applied only when set.
        _button.setButtonText(_text);
        if (_textSize != null) {
            _button.setButtonTextSize(_textSize);
        }
        _button.setPutIconAfterText(_putIconAfterText);
        if (_iconSize != null) {
            _button.setIconSize(_iconSize);
        }
        // Only a Drawable icon is replayed; an icon loaded from an image source sets _icon to null
        // and is not carried over.
        if (_icon != null) {
            _button.getIconView().setImage(_icon);
            _button.configureIcon(true);
        }
        if (_shouldTintIcon != null) {
            _button.setShouldTintIcon(_shouldTintIcon);
        }
        if (_toneColorOverride != null) {
            _button.setToneColor(_toneColorOverride);
        }
        if (_textColorOverride != null) {
            _button.setTextColor(_textColorOverride);
        }
        if (_iconColorOverride != null) {
            _button.setIconColor(_iconColorOverride);
        }
        if (_cornerRadiusOverride != null) {
            _button.setCornerRadius(_cornerRadiusOverride);
        }
        if (_cornerRadiiOverride != null) {
            _button.setCornerRadii(_cornerRadiiOverride);
        }
        _button.setDisabled(_disabled);
        _button.setLoading(_loading);
        if (_onClickListener != null) {
            ((View) _button).setOnClickListener(_onClickListener);
        }
    }

    /**
     * The inner button takes the taps: its touch handling clicks it, and takes none while it is
     * disabled or loading. So the listener is the inner button's, and this view's click and listener are its.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        // Stored for createButton, so the listener survives a type change.
        _onClickListener = listener;
        ((View) _button).setOnClickListener(listener);
    }

    @Override
    public boolean performClick() {
        // Programmatic clicks go to the inner button, whose listener is the one set here.
        return ((View) _button).performClick();
    }

    @Override
    public boolean hasOnClickListeners() {
        return ((View) _button).hasOnClickListeners();
    }

    public ButtonType getType() {
        return _type;
    }

    /**
     * Changes the kind of button shown; null keeps the current type.
     */
    public void setType(ButtonType type) {
        // A repeated type skips the rebuild, which would otherwise reset inner-only state such as
        // text alpha and text visibility.
        if (type != null && type != _type) {
            _type = type;
            createButton();
        }
    }

    public String getText() {
        // Reads the inner button rather than _text.
        return _button.getButtonText();
    }

    public void setText(@StringRes int textRes) {
        setText(getContext().getString(textRes));
    }

    public void setText(String text) {
        _text = text != null ? text : "";
        _button.setButtonText(_text);
    }

    public ButtonTone getTone() {
        return _button.getButtonTone();
    }

    public void setTone(ButtonTone tone) {
        // Null is ignored, so a tone cannot be cleared once set; the same holds for priority and
        // orientation.
        if (tone != null) {
            _tone = tone;
            _button.setButtonTone(tone);
        }
    }

    public ButtonPriority getPriority() {
        return _button.getButtonPriority();
    }

    public void setPriority(ButtonPriority priority) {
        if (priority != null) {
            _priority = priority;
            _button.setButtonPriority(priority);
        }
    }

    public ButtonOrientation getOrientation() {
        return _button.getButtonOrientation();
    }

    public void setOrientation(ButtonOrientation orientation) {
        if (orientation != null) {
            _orientation = orientation;
            _button.setButtonOrientation(orientation);
        }
    }

    public void setThemeOverride(@Nullable IPETheme theme) {
        _themeOverride = theme;
        // A null theme clears the stored override, but the current inner button keeps its theme
        // until it is rebuilt.
        if (theme != null) {
            _button.setTheme(theme);
        }
    }

    @Nullable
    public Integer getToneColorOverride() {
        return _toneColorOverride;
    }

    public void setToneColorOverride(@Nullable @ColorInt Integer color) {
        _toneColorOverride = color;
        // Null clears the stored color but leaves the inner button's current color in place; the
        // text color override works the same way.
        if (color != null) {
            _button.setToneColor(color);
        }
    }

    public void setTextColorOverride(@Nullable @ColorInt Integer color) {
        _textColorOverride = color;
        if (color != null) {
            _button.setTextColor(color);
        }
    }

    public void setIconColorOverride(@Nullable @ColorInt Integer color) {
        _iconColorOverride = color;
        // Unlike the other color overrides, null is passed on to the inner button too, though
        // applySettings replays only a non-null value.
        _button.setIconColor(color);
    }

    @Nullable
    public float[] getCornerRadiiOverride() {
        return _cornerRadiiOverride;
    }

    public void setCornerRadiiOverride(@Nullable float[] cornerRadii) {
        _cornerRadiiOverride = cornerRadii;
        if (cornerRadii != null) {
            _button.setCornerRadii(cornerRadii);
        }
    }

    @Nullable
    public Float getCornerRadiusOverride() {
        return _cornerRadiusOverride;
    }

    public void setCornerRadiusOverride(@Nullable Float cornerRadius) {
        _cornerRadiusOverride = cornerRadius;
        if (cornerRadius != null) {
            _button.setCornerRadius(cornerRadius);
        }
    }

    @Nullable
    public Drawable getIcon() {
        return _icon;
    }

    public void setIcon(@Nullable Drawable icon) {
        _icon = icon;
        _button.getIconView().setImage(icon);
        _button.configureIcon(true);
    }

    public void setIcon(@DrawableRes int iconRes) {
        // AppCompatResources resolves vector drawables on older platform versions too.
        setIcon(AppCompatResources.getDrawable(getContext(), iconRes));
    }

    /**
     * Loads the icon from an image source.
     */
    public void setIcon(@Nullable IImageDataSource source, boolean shouldTintIcon, @Nullable ImageLoaderImageView.IImageProcessor imageProcessor) {
        // Cleared so applySettings does not replay an earlier Drawable over this loaded image.
        _icon = null;
        setShouldTintIcon(shouldTintIcon);
        _button.getIconView().setImage(source, null, null, null, imageProcessor);
        _button.configureIcon(true);
    }

    public void setShouldTintIcon(boolean shouldTintIcon) {
        _shouldTintIcon = shouldTintIcon;
        _button.setShouldTintIcon(shouldTintIcon);
    }

    public int getIconSize() {
        return _button.getIconSize();
    }

    public void setIconSize(int size) {
        _iconSize = size;
        _button.setIconSize(size);
    }

    public boolean getPutIconAfterText() {
        return _putIconAfterText;
    }

    public void setPutIconAfterText(boolean putIconAfterText) {
        _putIconAfterText = putIconAfterText;
        _button.setPutIconAfterText(putIconAfterText);
    }

    public boolean getDisabled() {
        return _disabled;
    }

    public void setDisabled(boolean disabled) {
        _disabled = disabled;
        _button.setDisabled(disabled);
    }

    @Nullable
    public ControlType getControlTypeOverride() {
        return _controlTypeOverride;
    }

    /**
     * Sets whether accessibility services present the button as a button or as a link; null
     * leaves it to the button type.
     */
    public void setControlTypeOverride(@Nullable ControlType controlType) {
        // Only stored here; it is read when accessibility node info is built.
        _controlTypeOverride = controlType;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // With no override, LINK and ACTION_STRIP map to LINK and the rest map to BUTTON. A LINK
        // role reports the generic View class plus the role description link, so it is not
        // announced as a button.
        ControlType controlType = _controlTypeOverride != null ? _controlTypeOverride
                : (_type == ButtonType.LINK || _type == ButtonType.ACTION_STRIP ? ControlType.LINK : ControlType.BUTTON);
        if (controlType == ControlType.BUTTON) {
            info.setClassName(Button.class.getName());
        } else {
            info.setClassName(View.class.getName());
            AccessibilityNodeInfoCompat.wrap(info).setRoleDescription("link");
        }
    }

    /**
     * Sets the size of the button text, in pixels.
     */
    public void setTextSize(float textSize) {
        // Stored so a rebuilt inner button gets the same size.
        _textSize = textSize;
        _button.setButtonTextSize(textSize);
    }

    /**
     * Fades the button text; 1 is fully shown.
     */
    public void setTextAlpha(float alpha) {
        // Not stored, so a type change resets the alpha.
        _button.getButtonTextView().setAlpha(alpha);
    }

    public int getTextViewVisibility() {
        return _button.getButtonTextView().getVisibility();
    }

    public void setTextViewVisibility(int visibility) {
        // Likewise not stored, so a type change resets the visibility.
        _button.getButtonTextView().setVisibility(visibility);
    }

    public boolean textIsMultiline() {
        return _button.getTextIsMultiline();
    }

    public boolean textIsEllipsized() {
        return _button.getTextIsEllipsized();
    }

    public void startLoading() {
        startLoading(null);
    }

    /**
     * Shows the loading indicator in place of the button content.
     * @param accessibilityLoadingAnnouncement announced to accessibility services, if not null
     */
    public void startLoading(@Nullable String accessibilityLoadingAnnouncement) {
        // _loading is stored so a rebuilt inner button comes up loading too.
        _loading = true;
        _button.setLoading(true);
        if (accessibilityLoadingAnnouncement != null) {
            // The announcement is made from this layout, not from the inner button.
            announceForAccessibility(accessibilityLoadingAnnouncement);
        }
    }

    public void stopLoading() {
        _loading = false;
        _button.setLoading(false);
    }

    /**
     * Lets a floating standard button collapse and expand as the scroll view scrolls.
     */
    @Nullable
    public ScrollView getScrollView() {
        return _scrollView;
    }

    public void setScrollView(@Nullable ScrollView scrollView) {
        _scrollView = scrollView;
        // Only a StandardButton takes a scroll view; other types ignore the call.
        if (_button instanceof StandardButton) {
            ((StandardButton) _button).setScrollView(scrollView);
        }
    }

    public void setScrollView(@Nullable NestedScrollView scrollView) {
        // This overload leaves _scrollView unchanged, so getScrollView does not return it.
        if (_button instanceof StandardButton) {
            ((StandardButton) _button).setScrollView(scrollView);
        }
    }

    public void setRecyclerView(@Nullable RecyclerView recyclerView) {
        // Only StandardButton and SquareShortcutButton accept a RecyclerView; other types ignore
        // it, and it is not stored.
        if (_button instanceof StandardButton) {
            ((StandardButton) _button).setRecyclerView(recyclerView);
        } else if (_button instanceof SquareShortcutButton) {
            ((SquareShortcutButton) _button).setRecyclerView(recyclerView);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabled state is forwarded but not stored, so unlike setDisabled it is not replayed
        // after a type change.
        super.setEnabled(enabled);
        ((View) _button).setEnabled(enabled);
    }
}
