/*
 * Static helpers for Home that read and store the user's default person through the MyChartRef
 * component, clone a CoreButton with new colors, and pick a person color that contrasts with the
 * organization's header background. The default person is stored as an identifier keyed by the
 * user's identifier. It is resolved back by matching against the user's person list.
 */
package com.brivitra.patientengagement.homepage;

import android.content.Context;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.color.ColorUtils;

public final class HomePersonUtils {

    /**
     * Returns the matching person, or null in any of these cases: the user is restricted to proxy
     * subject access, the component or user is missing, the stored id is blank, or no person in
     * the list matches.
     */
    public static IPEPerson getDefaultPerson(UserContext userContext) {
        if (userContext.getUser() != null &&
                userContext.getUser().isRestrictedToProxySubjectAccess()) {
            return null;
        }
        IMyChartRefComponentAPI myChartRefAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (myChartRefAPI != null && userContext.getUser() != null) {
            // Only reached with a current user; with no user there is no stored default to look up.
            String defaultWprId = myChartRefAPI.getDefaultPersonWprId(userContext.getUser().getIdentifier(), true);
            if (!StringUtils.isNullOrWhiteSpace(defaultWprId)) {
                // Linear scan in list order; the first person whose identifier equals the stored
                // id is returned.
                for (IPEPerson kp : userContext.getPersonList()) {
                    if (kp.getIdentifier().equals(defaultWprId)) {
                        return kp;
                    }
                }
            }
        }
        return null;
    }

    /**
     * When the MyChartRef component is registered, both the user and the person must be non-null
     * because both identifiers are read; with no component the call does nothing.
     */
    public static void setDefaultPerson(UserContext userContext, IPEPerson person) {
        IMyChartRefComponentAPI myChartRefAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (myChartRefAPI != null) {
            myChartRefAPI.setDefaultPersonWprId(userContext.getUser().getIdentifier(), person.getIdentifier());
        }
    }

    /**
     * Builds a new CoreButton with the given tone and icon color overrides and copies the
     * original's orientation, icon, icon size, type, text visibility and tone. The clone is then
     * added as a child view of the original button and returned.
     */
    public static CoreButton cloneButtonWithColors(Context context, @NonNull CoreButton originalButton, @ColorInt int toneColor, @ColorInt int iconColor) {
        CoreButton button = new CoreButton(context);
        button.setToneColorOverride(toneColor);
        button.setIconColorOverride(iconColor);
        button.setOrientation(originalButton.getOrientation());
        button.setIcon(originalButton.getIcon());
        button.setIconSize(originalButton.getIconSize());
        button.setType(originalButton.getType());
        button.setTextViewVisibility(originalButton.getTextViewVisibility());
        button.setTone(originalButton.getTone());
        // Per-corner radii take precedence; the single corner radius is copied only when no radii
        // override is set.
        if (originalButton.getCornerRadiiOverride() == null) {
            button.setCornerRadiusOverride(originalButton.getCornerRadiusOverride());
        } else {
            button.setCornerRadiiOverride(originalButton.getCornerRadiiOverride());
        }
        originalButton.addView(button);
        return button;
    }

    /**
     * Returns the person's color adjusted for contrast against the organization's branded header
     * background color, or the unadjusted person color when no organization is loaded.
     */
    public static @ColorInt
    int getContrastColor(@NonNull Context context, @NonNull IPEPerson person) {
        int personColor = person.getColor(context);
        OrganizationContext orgContext = ContextProvider.get().getContext();
        if (orgContext != null && orgContext.getOrganization() != null ) {
            return ColorUtils.getContrastCompliantColor(context, personColor, orgContext.getOrganization().getTheme().getBrandedColor(context, IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR), false, 1.25);
        }
        return  personColor;
    }

    private HomePersonUtils() {
    }
}
