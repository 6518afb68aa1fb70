package epic.mychart.android.library.shared.ViewModels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.ui.UnreadIndicatorView;

import epic.mychart.android.library.customobjects.DisplayText;

public class IconTextButtonViewModel {

    // Some fields are Nullable based on *how* they're set. The constructor simply ensures that the default is valid
    // An exception is unreadStyle, which if it is a valid value (not null) it supersedes all other fields.
    // Thus, this is a dictionary of all possible nullable values:
    // - icon
    // - iconResId
    // - iconBitmap
    // - unreadStyle
    //
    // Specifically, setting all 4 values to null results in a button with no text and no icon. The unread indicator may
    // be considered "no icon". However, unreadIndicatorStyle can only be mutated via the "unreadStyle" init parameter.
    @Nullable private DisplayText icon;
    @Nullable private Integer iconResId;
    @Nullable private Bitmap iconBitmap;
    @Nullable private UnreadIndicatorView.UnreadIndicatorStyle unreadStyle;
    private boolean unread = false;

    public IconTextButtonViewModel() { }

    public void setIcon(DisplayText icon) {
        this.icon = icon;
    }

    /**
     * Returns null when no text was set.
     */
    public String getText(Context context) {
        if (icon == null) {
            return null;
        }

        return icon.resolveString(context);
    }

    public void setIconResId(Integer iconResId) {
        this.iconResId = iconResId;
    }

    @Nullable
    public Drawable getIconDrawable(Context context) {
        // A null resource id yields no drawable instead of a lookup of id 0.
        if (this.iconResId == null) { return null; }
        return context.getDrawable(this.iconResId);
    }

    public void setIconBitmap(Bitmap iconBitmap) {
        this.iconBitmap = iconBitmap;
    }

    @Nullable
    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    public boolean isUnread() {
        return this.unread;
    }

    @Nullable
    public UnreadIndicatorView.UnreadIndicatorStyle getUnreadStyle() {
        return unreadStyle;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public IconTextButtonViewModel(final DisplayText icon, @Nullable final Integer iconResId) {
        this();

        setIcon(icon);
        setIconResId(iconResId);
    }

    public IconTextButtonViewModel(final DisplayText icon, @Nullable final Bitmap iconBitmap, boolean unread) {
        this();

        setIcon(icon);
        setIconBitmap(iconBitmap);
        setUnread(unread);
    }

    /**
     * Setting a non-null unreadStyle makes the button show the unread indicator in place of any
     * icon.
     */
    public IconTextButtonViewModel(final DisplayText icon, @Nullable final UnreadIndicatorView.UnreadIndicatorStyle unreadStyle) {
        this();

        setIcon(icon);
        this.unreadStyle = unreadStyle;
    }
}
