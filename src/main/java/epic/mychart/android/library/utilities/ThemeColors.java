package epic.mychart.android.library.utilities;

import androidx.annotation.ColorInt;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import java.util.HashSet;
import java.util.Set;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.ColorScheme;
import epic.mychart.android.library.general.GeneralTheme;

/**
 * The branded colours of the current organization's theme, for screens that colour their views
 * by hand; before an organization is chosen, the general theme's.
 */
public final class ThemeColors {

    /**
     * Indexes of the patients whose personalization (name, photo, colour) changed this session.
     */
    private static final Set<Integer> changedPatientIndexes = new HashSet<>();

    private ThemeColors() {
    }

    /**
     * The indexes of the patients whose personalization changed this session.
     */
    public static Set<Integer> getChangedPatientIndexes() {
        return new HashSet<>(changedPatientIndexes);
    }

    /**
     * The current organization's theme, or the general theme before an organization is chosen.
     */
    public static IPETheme getCurrent() {
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme == null) {
            theme = GeneralTheme.getInstance();
        }
        return theme;
    }

    @ColorInt
    private static int getColor(IPETheme.BrandedColor color) {
        return getCurrent().getBrandedColor(MyChartManager.applicationContext, color);
    }

    @ColorInt
    public static int getTintColor() {
        return getColor(IPETheme.BrandedColor.TINT_COLOR);
    }

    /**
     * The brand's primary colour, as selected tabs show it.
     */
    @ColorInt
    public static int getBrandColor() {
        return getColor(IPETheme.BrandedColor.TAB_BAR_SELECTED_ITEM_COLOR);
    }

    @ColorInt
    public static int getBackgroundColor() {
        return getColor(IPETheme.BrandedColor.BACKGROUND_COLOR);
    }

    /**
     * The gaps between cards and list rows show the background colour.
     */
    @ColorInt
    public static int getDividerColor() {
        return getColor(IPETheme.BrandedColor.BACKGROUND_COLOR);
    }

    @ColorInt
    public static int getHeaderTextColor() {
        return getColor(IPETheme.BrandedColor.HEADER_TEXT_COLOR);
    }

    @ColorInt
    public static int getSectionHeaderColor() {
        return getColor(IPETheme.BrandedColor.HEADER_TEXT_COLOR);
    }

    /**
     * The colours of a screen in the current theme: its background, its tool bar (as action bars
     * take it) and its buttons (the tint colour).
     */
    public static ColorScheme getThemeColors() {
        return new ColorScheme(getBackgroundColor(), getColor(IPETheme.BrandedColor.BAR_TINT_COLOR), getTintColor());
    }

    /**
     * The organization lets the user remember this device as trusted at two-factor sign-in.
     */
    public static boolean isTrustedDeviceAllowed() {
        AuthenticateResponse response = AppConfig.getAuthenticateResponse();
        return response != null && response.isAllowTrustedDevices();
    }
}
