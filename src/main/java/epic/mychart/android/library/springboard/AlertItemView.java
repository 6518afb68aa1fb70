/*
 * Builds one row of the alerts dialog from one alert. The constructor inflates the row layout and
 * caches its child views, then fills the icon, secondary icon, color bar and title from the alert.
 * It attaches the click listener only when the alert type allows it. The alert is stored on the
 * root view under alertTagKey so that a shared click listener can find out which alert was tapped.
 * When an alert belongs to a patient and more than one patient exists, the patient's avatar
 * becomes the main icon and the alert's own icon moves to a tinted secondary badge.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.alerts.models.AbstractAlert;
import epic.mychart.android.library.alerts.models.TelemedicineAlert;
import epic.mychart.android.library.customobjects.InitialsAvatarDrawable;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.general.WpPatient;
import epic.mychart.android.library.telemedicine.TelemedicineUtil;
import epic.mychart.android.library.utilities.ViewUtil;

import java.util.Optional;

/**
 * A single alert row in the alerts dialog.
 *
 */
class AlertItemView {
    /**
     * Tag key under which the constructor stores the alert on the row's root view; the dialog's
     * click handler reads the alert back with the same key, so both sides must use this field.
     */
    static int alertTagKey = R.id.wp_key_tag_alert;

    private ImageView colorBar;
    private ImageView icon;

    /**
     * Holds the alert's icon when the primary icon shows the patient's avatar.
     */
    private ImageView secondaryIcon;
    private TextView title;
    /**
     * Set by bindViews and returned by getView.
     */
    private View rootView;

    public AlertItemView(Context context, LayoutInflater inflater, ViewGroup container, AbstractAlert alert, View.OnClickListener clickListener) {
        View rootView = inflater.inflate(R.layout.wp_spr_main_alert_item_fragment, container, false);

        // bindViews must run before bindAlert, because bindAlert writes into the cached child
        // views.
        bindViews(rootView);
        bindAlert(context, alert);

        // Rows that are not clickable get no listener, but they still carry the alert tag set
        // below.
        if (isClickable(alert)) {
            InstrumentationCallbacks.setOnClickListenerCalled(rootView, clickListener);
        }
        rootView.setTag(alertTagKey, alert);
    }

    public View getView() {
        return rootView;
    }

    private void bindViews(View rootView) {
        colorBar = (ImageView) rootView.findViewById(R.id.wp_fragment_main_alert_item_colorbar);
        icon = (ImageView) rootView.findViewById(R.id.wp_fragment_main_alert_item_icon);
        secondaryIcon = (ImageView) rootView.findViewById(R.id.wp_fragment_main_alert_item_secondaryicon);
        title = (TextView) rootView.findViewById(R.id.wp_fragment_main_alert_item_title);
        this.rootView = rootView;
    }

    private void bindAlert(Context context, AbstractAlert alert) {
        Drawable primaryIconDrawable;
        Drawable secondaryIconDrawable = null;
        int bgColor;

        // A negative index marks an alert with no patient; such an alert takes the organization
        // tint color and the plain alert icon.
        int patientIndex = alert.getPatientIndex();

        // If there's a patient, get the bitmap for their icon, if there is one.
        if (patientIndex >= 0) {
            // Falls back to a new ProxyUser when no person is active, so the color lookup still
            // gets an object to read accountId from instead of failing on null.
            MyChartPerson mcPerson = Optional.ofNullable(ProxyUser.getActivePerson()).orElse(new ProxyUser());
            bgColor = ViewUtil.getColorForKey(context, mcPerson.accountId);

            // With one patient only the alert icon is shown; with two or more, the avatar of the
            // patient at patientIndex is primary and the alert icon moves to the secondary slot.
            if (WpPatient.getPatientList().size() > 1) {
                WpPatient patient = ProxyUser.getCurrentUserOrDefault().getPatientAt(patientIndex);
                primaryIconDrawable = ViewUtil.getPatientAvatar(context, patient, null);
                secondaryIconDrawable = getTintedBitmapDrawable(context, alert);
            } else {
                primaryIconDrawable = getIconDrawable(context, alert);
            }
        } else {
            bgColor = ContextProvider.getThemeForCurrentOrganization().getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR);
            primaryIconDrawable = getIconDrawable(context, alert);
        }

        setIcon(primaryIconDrawable);
        setSecondaryIcon(secondaryIconDrawable);
        setColorBar(bgColor);
        title.setText(alert.getDisplayString(context));
    }

    /**
     * Uses the alert's bitmap, or else its icon resource decoded to a bitmap, drawn inside an
     * InitialsAvatarDrawable built with the organization tint color and the window background
     * color. Returns null when the alert has neither, which hides the secondary icon.
     */
    private Drawable getTintedBitmapDrawable(Context context, AbstractAlert alert) {
        Bitmap bitmap = alert.getBitmap();
        Drawable result = null;

        if (bitmap == null) {
            int resId = alert.getIconResId();
            if (resId != 0) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            }
        }

        if (bitmap != null) {
            int tintColor = ContextProvider.getThemeForCurrentOrganization().getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR);
            int backgroundColor = UiUtil.getColorFromAttribute(context, android.R.attr.windowBackground);
            InitialsAvatarDrawable drawable = new InitialsAvatarDrawable(context, tintColor, backgroundColor);
            drawable.setBitmap(bitmap);
            result = drawable;
        }

        return result;
    }

    /**
     * Prefers the alert's bitmap, then its icon resource; a resource id of 0 means there is none,
     * and the null result makes setIcon hide the icon.
     */
    private Drawable getIconDrawable(Context context, AbstractAlert alert) {
        Drawable drawable = null;
        Bitmap bitmap = alert.getBitmap();

        if (bitmap != null) {
            drawable = new BitmapDrawable(context.getResources(), bitmap);
        } else {
            int resId = alert.getIconResId();
            if (resId != 0) {
                drawable = AppCompatResources.getDrawable(context, resId);
            }
        }

        return drawable;
    }

    /**
     * A null drawable makes the slot INVISIBLE, which unlike GONE keeps its space in the row
     * layout.
     */
    private void setSecondaryIcon(Drawable drawable) {
        if (drawable != null) {
            secondaryIcon.setImageDrawable(drawable);
            secondaryIcon.setVisibility(View.VISIBLE);
        } else {
            secondaryIcon.setVisibility(View.INVISIBLE);
        }
    }

    private void setIcon(Drawable drawable) {
        if (drawable != null) {
            icon.setImageDrawable(drawable);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A color of 0 is taken as no color and hides the bar instead of drawing it.
     */
    private void setColorBar(int color) {
        if (color != 0) {
            Drawable colorBarDrawable = new ColorDrawable(color);
            colorBar.setImageDrawable(colorBarDrawable);
        } else {
            colorBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Decides whether tapping the row does anything. Proxy access expiration alerts never do, and
     * web-only alerts depend on the web-only jump feature. Cross-organization telemedicine alerts
     * depend on telehealth being available, and every other type is clickable.
     */
    private boolean isClickable(AbstractAlert alert) {
        boolean isClickable;

        switch (alert.getAlertType()) {
            case PROXY_ACCESS_EXPIRATION:
                isClickable = false;
                break;
            case WEB_ONLY:
                isClickable = ProxyUser.isFeatureAvailable(EpicServicesAvailable2018.WEB_ONLY_ALERT_JUMP);
                break;
            case TELEMEDICINE:
                // The cast relies on TELEMEDICINE alerts being TelemedicineAlert instances.
                if (((TelemedicineAlert) alert).isCrossOrg()) {
                    isClickable = TelemedicineUtil.isTelehealthAvailable();
                } else {
                    isClickable = true;
                }
                break;
            default:
                isClickable = true;
                break;
        }

        return isClickable;
    }
}
