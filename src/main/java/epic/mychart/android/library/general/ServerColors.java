package epic.mychart.android.library.general;

import android.content.Context;

import androidx.annotation.ColorInt;

import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.prelogin.WebServer;

/**
 * The login screen's colours of a server whose branding names no colour of its own for them,
 * derived from the server's theme colour (its THEMECOLOR option).
 */
public final class ServerColors {

    private final Context context;
    private final WebServer server;

    public ServerColors(Context context, WebServer server) {
        this.context = context;
        this.server = server;
    }

    /**
     * @return The server's theme colour.
     */
    @ColorInt
    public int getBrandColor() {
        return server.getThemeColor();
    }

    /**
     * @return The action bar takes the theme colour.
     */
    @ColorInt
    public int getActionBarColor() {
        return getBrandColor();
    }

    /**
     * @return The status bar takes the theme colour darkened as the branding engine darkens it.
     */
    @ColorInt
    public int getStatusBarColor() {
        return MyChartBrandingConfiguration.darkenColor(getBrandColor());
    }

    /**
     * @return The server's LOGINBGCOLOR option, else the background colour of its theme.
     */
    @ColorInt
    public int getLoginBackgroundColor() {
        Integer loginBgColor = server.getLoginBgColor();
        if (loginBgColor != null) {
            return loginBgColor;
        }
        return server.getBrandingTheme().resolveColor(context, IPETheme.BrandedColor.BACKGROUND_COLOR);
    }
}
