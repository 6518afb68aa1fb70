/*
 * Lays out an icon above a label by inflating a fixed layout into this LinearLayout and keeping
 * references to its image and text views. Both constructors run init, which inflates the layout,
 * gives the label the organization's tint color when a theme is available, and then blanks both
 * views so nothing from the layout shows until a caller supplies content. Callers fill the button
 * either through the text and image setters or in one step through setViewModel, which prefers a
 * drawable icon over a bitmap.
 */
package epic.mychart.android.library.shared.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;

/**
 * Shows an icon and text stacked vertically inside a button.
 */
public class VerticalIconTextButton extends LinearLayout {

    /**
     * Both views are looked up only in init, so every setter relies on a constructor having
     * already run.
     */
    private ImageView imageView;
    private TextView textView;

    public VerticalIconTextButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerticalIconTextButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Because this view is passed as the root, the layout's children are attached here and the
        // returned view is this button, so the lookups below search the newly added children.
        View view = inflate(getContext(), R.layout.wp_vertical_icon_text_button, this);
        imageView = view.findViewById(R.id.wp_icon_text_button_image_view);
        textView = view.findViewById(R.id.wp_icon_text_button_text_view);

        // Set the text color to tint color
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // Without a theme the label keeps whatever color the layout gives it.
        if (theme != null) {
            textView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }

        // Clear any values set in the layout
        setText(null);
        setImageDrawable(null);
    }

    public void setImageBitmap(@Nullable Bitmap icon) {
        imageView.setImageBitmap(icon);
    }

    public void setImageDrawable(@Nullable Drawable icon) {
        // Colorizing runs on every drawable passed here, including the null used to clear the
        // icon.
        UiUtil.colorifyDrawable(getContext(), icon);
        imageView.setImageDrawable(icon);

        // Animated drawables are started as soon as they are shown; a null icon fails the
        // instanceof test and is skipped.
        if (icon instanceof Animatable) {
            ((Animatable) icon).start();
        }
    }

    public void setText(@Nullable String text) {
        textView.setText(text);
    }

    /**
     * A null view model clears both label and icon. Otherwise the text is always replaced, and the
     * icon comes from the view model's drawable when it has one, falling back to its bitmap, where
     * a null bitmap leaves the image empty.
     */
    public void setViewModel(@Nullable IconTextButtonViewModel viewModel) {
        if (viewModel == null) {
            setText(null);
            setImageDrawable(null);
            return;
        }

        setText(viewModel.getText(getContext()));

        Drawable iconDrawable = viewModel.getIconDrawable(getContext());
        if (iconDrawable != null) {
            setImageDrawable(iconDrawable);
        } else {
            // The bitmap path skips the colorizing and animation done in setImageDrawable.
            setImageBitmap(viewModel.getIconBitmap());
        }
    }
}
