package com.brivitra.patientengagement.core.utilities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TabWidget;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import java.util.Optional;

/**
 * Utility class providing methods relating to accessibility.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class AccessibilityUtil {

    /**
     * Enum for accessibility node info class names.
     */
    public enum Role {
        /**
         * NONE. The view has no role.
         */
        NONE(null),
        /**
         * Role for {@link android.widget.Button Button}
         */
        BUTTON(Button.class.getName()),
        /**
         * Role for {@link android.widget.CompoundButton CompoundButton}
         */
        CHECKBOX(CompoundButton.class.getName()),
        /**
         * Role for {@link android.widget.Spinner Spinner}
         */
        DROP_DOWN_LIST(Spinner.class.getName()),
        /**
         * Role for {@link android.widget.EditText EditText}
         */
        EDIT_TEXT(EditText.class.getName()),
        /**
         * Role for {@link android.widget.GridView GridView}
         */
        GRID(GridView.class.getName()),
        /**
         * Role for {@link android.widget.ImageView ImageView}
         */
        IMAGE(ImageView.class.getName()),
        /**
         * Role for {@link android.widget.ImageButton ImageButton}
         */
        IMAGE_BUTTON(ImageButton.class.getName()),
        /**
         * Role for {@link android.widget.AbsListView AbsListView}
         */
        LIST(AbsListView.class.getName()),
        /**
         * Role for {@link android.widget.RadioButton RadioButton}
         */
        RADIO_BUTTON(RadioButton.class.getName()),
        /**
         * Role for {@link android.widget.SeekBar SeekBar}
         */
        SEEK_CONTROL(SeekBar.class.getName()),
        /**
         * Role for {@link android.widget.Switch Switch}
         */
        SWITCH(Switch.class.getName()),
        /**
         * Role for {@link android.widget.TabWidget TabWidget}
         */
        TAB_BAR(TabWidget.class.getName()),
        /**
         * Role for {@link android.widget.ToggleButton ToggleButton}
         */
        TOGGLE_BUTTON(ToggleButton.class.getName()),
        /**
         * Role for {@link android.view.ViewGroup ViewGroup}
         */
        VIEW_GROUP(null),
        /**
         * Role for {@link android.webkit.WebView WebView}
         */
        WEB_VIEW(WebView.class.getName()),
        /**
         * Role for {@link androidx.viewpager.widget.ViewPager ViewPager}
         */
        PAGER(ViewPager.class.getName()),
        /**
         * Role for {@link android.widget.CheckedTextView CheckedTextView}
         */
        CHECKED_TEXT_VIEW(CheckedTextView.class.getName()),
        /**
         * Role for {@link android.widget.ProgressBar ProgressBar}
         */
        PROGRESS_BAR(ProgressBar.class.getName()),
        /**
         * Role for {@link android.app.ActionBar.Tab ActionBar.Tab}
         */
        ACTION_BAR_TAB(ActionBar.Tab.class.getName()),
        /**
         * Role for {@link androidx.drawerlayout.widget.DrawerLayout DrawerLayout}
         */
        DRAWER_LAYOUT(DrawerLayout.class.getName()),
        /**
         * Role for {@link android.widget.SlidingDrawer SlidingDrawer}
         */
        SLIDING_DRAWER(SlidingDrawer.class.getName()),
        /**
         * Role for an icon menu view.
         */
        ICON_MENU("com.android.internal.view.menu.IconMenuView"),
        /**
         * Role for {@link android.widget.Toast Toast}
         */
        TOAST(Toast.class.getName()),
        /**
         * Role for {@link AlertDialog AlertDialog}
         */
        ALERT_DIALOG(AlertDialog.class.getName()),
        /**
         * Role for {@link android.app.DatePickerDialog DatePickerDialog}
         */
        DATE_PICKER_DIALOG(DatePickerDialog.class.getName()),
        /**
         * Role for {@link android.app.TimePickerDialog TimePickerDialog}
         */
        TIME_PICKER_DIALOG(TimePickerDialog.class.getName()),
        /**
         * Role for {@link android.widget.DatePicker DatePicker}
         */
        DATE_PICKER(DatePicker.class.getName()),
        /**
         * Role for {@link android.widget.TimePicker TimePicker}
         */
        TIME_PICKER(TimePicker.class.getName()),
        /**
         * Role for {@link android.widget.NumberPicker NumberPicker}
         */
        NUMBER_PICKER(NumberPicker.class.getName()),
        /**
         * Role for {@link android.widget.ScrollView ScrollView}
         */
        SCROLL_VIEW(ScrollView.class.getName()),
        /**
         * Role for {@link android.widget.HorizontalScrollView HorizontalScrollView}
         */
        HORIZONTAL_SCROLL_VIEW(HorizontalScrollView.class.getName()),
        /**
         * Role for the Android Keyboard key
         */
        KEYBOARD_KEY(Keyboard.Key.class.getName()),
        /**
         * Role for an EditText as handled by Talkback.
         */
        TALKBACK_EDIT_TEXT_OVERLAY("TalkbackEditTextOverlay");

        /**
         * Null for NONE and VIEW_GROUP, which makes setAccessibilityRole set a null class name on
         * the node.
         */
        private final String className;

        Role(@Nullable String className) {
            this.className = className;
        }

        /**
         * May return null; callers that pass this on must accept a null class name.
         */
        public String getClassName() {
            return className;
        }
    }

    private AccessibilityUtil() {
        // no-op
    }

    /**
     * Send an accessibility event to announce with TalkBack.
     *
     * @param context The Context.
     * @param resourceId The Id of the String resource that will be announced with TalkBack.
     */
    public static void announceWithTalkBack(@NonNull Context context, @StringRes int resourceId) {
        // Resolves the string here, so an invalid resource id throws before the TalkBack check
        // runs.
        announceWithTalkBack(context, context.getString(resourceId));
    }

    /**
     * Send an accessibility event to announce with TalkBack.
     *
     * @param context The Context.
     * @param text The text that will be announced with TalkBack.
     */
    public static void announceWithTalkBack(@NonNull Context context, String text) {
        // Announcements are skipped unless touch exploration is on, so other accessibility
        // services never receive them; null text is also dropped.
        if (!isTalkBackEnabled(context) || null == text) {
            return;
        }

        // The event text list starts empty, so the announced text is exactly the one string added.
        AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        e.getText().add(text);
        ((AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE)).sendAccessibilityEvent(e);
    }

    /**
     * Returns if any accessibility service is enabled.
     *
     * <p>TalkBack will typically only be enabled if there is a touch exploration service active. Use
     * {@link #isTalkBackEnabled(Context)} to check only for enabled touch exploration services.</p>
     *
     * @param context A Context
     * @return If any accessibility service is enabled.
     */
    public static boolean isAnyAccessibilityServiceEnabled(@NonNull Context context) {
        // Guards against callers that ignore the NonNull annotation; a null context counts as no
        // service enabled.
        if (null == context) {
            return false;
        }
        final AccessibilityManager accessibilityManager = (AccessibilityManager)
            context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return null != accessibilityManager && accessibilityManager.isEnabled();
    }

    /**
     * Returns if the animation duration scale is set to "off" (0.0x multiplier).
     *
     * @param context A Context
     * @return If the animation duration scale is set to "off" (0.0x multiplier).
     */
    public static boolean isReduceAnimationsEnabled(@NonNull Context context) {
        // Defaults to 1 (normal speed) when the setting is absent, so only an explicit 0 counts as
        // reduced animations.
        float animationDurationScale = Settings.Global.getFloat(context.getContentResolver(),
            Settings.Global.ANIMATOR_DURATION_SCALE, 1f);
        return 0f == animationDurationScale;
    }

    /**
     * Returns if there are active touch exploration services enabled.
     *
     * <p>{@link #isAnyAccessibilityServiceEnabled(Context)} will return <code>true</code> if TalkBack
     * is disabled but other accessibility services are active.</p>
     *
     * @param context A Context
     * @return If there is an active touch exploration service (e.g. TalkBack) installed.
     */
    public static boolean isTalkBackEnabled(@Nullable Context context) {
        // A null context or missing AccessibilityManager yields false instead of throwing.
        return Optional.ofNullable(context)
            .map(c -> c.getSystemService(AccessibilityManager.class))
            .map(AccessibilityManager::isTouchExplorationEnabled)
            .orElse(Boolean.FALSE);
    }

    /**
     * Remove the ACTION_CLICK accessibility event and clickable from a given view.
     *
     * @param view The view to disable the accessibility click.
     */
    public static void removeActionClickable(@Nullable final View view) {
        if (view == null) {
            return;
        }
        // Replaces any accessibility delegate already on the view, so earlier delegate
        // customizations are lost.
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(final View host, final AccessibilityNodeInfoCompat info) {
                // Calls super first so the default node info is filled before the click action and
                // flag are stripped.
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                info.setClickable(false);
            }
        });
    }

    /** Makes the specified {@code view} focusable and sends focused and selected events for it. */
    public static void setAccessibilityFocusAndSelect(@Nullable final View view) {
        if (view == null) {
            return;
        }

        // Focusable is set before sending events, since focus events for a non-focusable view may
        // be ignored by services.
        view.setFocusable(true);

        // Focused is sent before selected so services see the focus change first.
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
    }

    /**
     * Set the Role description (i.e. the {@link View#getAccessibilityDelegate()}) of the given view.
     *
     * @param view The view to set the role of.
     * @param role The role to set.
     */
    @SuppressLint("NewApi")
    public static void setAccessibilityRole(@NonNull View view, Role role) {
        // Dereferences role, so a null role throws; the class name is captured once outside the
        // delegate.
        final String className = role.getClassName();
        // Replaces any existing delegate on the view, including one installed by
        // removeActionClickable.
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(@NonNull View host,
                                                          @NonNull AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Overrides the class name reported to services, so they describe the view as the
                // role's widget type.
                info.setClassName(className);
            }
        });
    }
}
