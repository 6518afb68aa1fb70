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
import com.brivitra.patientengagement.core.ui.UnreadIndicatorView;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;

public class HorizontalIconTextButton extends LinearLayout {

    private ImageView iconView;
    private UnreadIndicatorView unreadIndicatorView;
    private TextView textView;

    public HorizontalIconTextButton(Context context) {
        super(context);
        initViews();
    }

    public HorizontalIconTextButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public HorizontalIconTextButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View view = inflate(getContext(), R.layout.wp_horizontal_icon_text_button, this);

        // Children such as the unread indicator may draw outside the bounds, so clipping is turned
        // off.
        setClipChildren(false);
        setClipToPadding(false);

        iconView = view.findViewById(R.id.wp_icon_text_button_image_view);
        unreadIndicatorView = view.findViewById(R.id.wp_icon_text_button_unread_indicator_view);

        textView = view.findViewById(R.id.wp_icon_text_button_text_view);
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            textView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }

        // Starts with no text and no icon until a view model is bound.
        setText(null);
        setImageDrawable(null);
    }

    private void setImageBitmap(@Nullable Bitmap bitmap) {
        iconView.setImageBitmap(bitmap);
    }

    private void setImageDrawable(@Nullable Drawable drawable) {
        // Tints the drawable with the theme before showing it. Animated drawables are started so
        // they play.
        UiUtil.colorifyDrawable(getContext(), drawable);
        iconView.setImageDrawable(drawable);

        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }

    private void setText(@Nullable String text) {
        textView.setText(text);
    }

    public void setUnread(boolean isUnread) {
        unreadIndicatorView.setUnread(isUnread);
    }

    public void setViewModel(@Nullable IconTextButtonViewModel viewModel) {
        if (viewModel == null) {
            setText(null);
            setImageDrawable(null);
            return;
        }

        setText(viewModel.getText(getContext()));

        UnreadIndicatorView.UnreadIndicatorStyle unreadStyle = viewModel.getUnreadStyle();
        // A style takes precedence: the indicator is shown and the icon view hidden. Otherwise the
        // indicator is hidden, and a drawable is preferred over a bitmap.
        if (unreadStyle != null) {
            unreadIndicatorView.setStyle(unreadStyle);
            iconView.setVisibility(GONE);
        } else {
            Drawable iconDrawable = viewModel.getIconDrawable(getContext());
            if (iconDrawable != null) {
                setImageDrawable(iconDrawable);
            } else {
                // The bitmap may be null, which leaves the icon empty.
                setImageBitmap(viewModel.getIconBitmap());
            }
            unreadIndicatorView.setVisibility(GONE);
        }

        // The role is set on the text view, so accessibility announces the text as a button.
        AccessibilityUtil.setAccessibilityRole(textView, AccessibilityUtil.Role.BUTTON);
    }
}
