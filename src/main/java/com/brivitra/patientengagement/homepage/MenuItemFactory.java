/*
 * Builds fixed Home menu entries as anonymous IMenuItem instances, each with an id, display text,
 * optional icon, launch URI and an empty synonym list. Localized entries capture the factory's
 * Context and read their label from string resources on every getDisplayText call, while getIcon
 * builds the drawable from the Context passed to it. The sandbox, theme, SVG library, appointment
 * monitoring and error test entries use fixed English text and no icon. The change-shortcuts entry
 * carries only a launch URI. The account settings entry launches whatever URI its caller supplies.
 */
package com.brivitra.patientengagement.homepage;

import android.content.Context;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.LocalImageDataSource;
import com.brivitra.patientengagement.homepage.menu.IMenuItem;

public class MenuItemFactory {

    /**
     * Entry with a hardcoded label and no icon that launches the button sandbox URI.
     */
    public static IMenuItem createButtonSandboxItem() {
        return new IMenuItem() {
            @Override
            public String getId() {
                return "button_sandbox";
            }

            @Override
            public CharSequence getDisplayText() {
                return "Button Sandbox";
            }

            @Override
            public IImageDataSource getIcon(Context context) {
                return null;
            }

            @Override
            public String getLaunchUri() {
                // Here the URI host repeats the item id.
                return "epichttp://button_sandbox";
            }

            @Override
            public String[] getSynonyms() {
                // A fresh empty array is returned on each call, so no synonyms are offered.
                return new String[0];
            }
        };
    }

    /**
     * Logout entry; the captured context is used only to look up the label.
     */
    public static IMenuItem createLogoutItem(final Context context) {
        return new IMenuItem() {
            @Override
            public String getId() {
                return "logout";
            }

            @Override
            public CharSequence getDisplayText() {
                // Read from the captured context's resources on each call rather than cached when
                // the item is created.
                return context.getResources().getString(R.string.wp_core_generic_log_out);
            }

            // This parameter shadows the captured context, so the icon is built from the caller's
            // context.
            @Override
            public IImageDataSource getIcon(Context context) {
                return new LocalImageDataSource(context, R.drawable.action_signout);
            }

            @Override
            public String getLaunchUri() {
                return "epichttp://logout";
            }

            @Override
            public String[] getSynonyms() {
                return new String[0];
            }
        };
    }

    /**
     * Entry that opens the full menu through the menu URI, with a localized label and a menu icon.
     */
    public static IMenuItem createMoreMenuItem(final Context context) {
        return new IMenuItem() {
            @Override
            public String getId() {
                return "more_menu_id";
            }

            @Override
            public CharSequence getDisplayText() {
                return context.getResources().getString(R.string.wp_home_menu);
            }

            @Override
            public IImageDataSource getIcon(Context context) {
                // The drawable comes from the caller-supplied context, not the captured one.
                return new LocalImageDataSource(context, R.drawable.action_menu);
            }

            @Override
            public String getLaunchUri() {
                return "epichttp://menu";
            }

            @Override
            public String[] getSynonyms() {
                return new String[0];
            }
        };
    }

    /**
     * Switch-organizations entry with a localized label and icon.
     */
    public static IMenuItem createSwitchOrgItem(final Context context) {
        return new IMenuItem() {
            @Override
            public String getId() {
                return "switchorg";
            }

            @Override
            public CharSequence getDisplayText() {
                return context.getResources().getString(R.string.wp_switch_organizations_feature);
            }

            @Override
            public IImageDataSource getIcon(Context context) {
                return new LocalImageDataSource(context, R.drawable.menu_switchorganizations);
            }

            @Override
            public String getLaunchUri() {
                return "epichttp://switchorg";
            }

            @Override
            public String[] getSynonyms() {
                return new String[0];
            }
        };
    }

    /**
     * Language picker entry whose URI host comes from the LANGUAGE_PICKER feature string rather
     * than a literal.
     */
    public static IMenuItem createLanguagePickerItem(final Context context) {
        return new IMenuItem() {
            @Override
            public String getId() {
                return "language_picker";
            }

            @Override
            public CharSequence getDisplayText() {
                return context.getResources().getString(R.string.wp_home_header_language_picker);
            }

            @Override
            public IImageDataSource getIcon(Context context) {
                return new LocalImageDataSource(context, R.drawable.wp_simple_globe);
            }

            @Override
            public String[] getSynonyms() {
                return new String[0];
            }

            @Override
            public String getLaunchUri() {
                return "epichttp://" + DeepLinkFeatureIdentifier.LANGUAGE_PICKER.getFeatureString();
            }
        };
    }

    /**
     * Debug theme selector entry with a fixed label and no icon.
     */
    public static IMenuItem createThemeSelectorItem() {
        return new IMenuItem() {
            @Override
            public String getId() {
                return "debug_theme_selector";
            }

            @Override
            public CharSequence getDisplayText() {
                return "Theme Selector";
            }

            @Override
            public IImageDataSource getIcon(Context context) {
                return null;
            }

            @Override
            public String getLaunchUri() {
                return "epichttp://debug_theme_selector";
            }

            @Override
            public String[] getSynonyms() {
                return new String[0];
            }
        };
    }

    /**
     * SVG theme library entry with a fixed label and no icon; its URI host repeats the id.
     */
    public static IMenuItem createSvgThemeLibraryItem() {
        return new IMenuItem() {
            @Override
            public String getId() {
                return "svg_theme_library";
            }

            @Override
            public CharSequence getDisplayText() {
                return "SVG Theme Library";
            }

            @Override
            public IImageDataSource getIcon(Context context) {
                return null;
            }

            @Override
            public String getLaunchUri() {
                return "epichttp://svg_theme_library";
            }

            @Override
            public String[] getSynonyms() {
                return new String[0];
            }
        };
    }

    /**
     * Entry with only a launch URI; its id, display text and icon are all null.
     */
    public static IMenuItem createChangeShortcutsItem() {
        return new IMenuItem() {
            @Override
            public String getId() {
                return null;
            }

            @Override
            public CharSequence getDisplayText() {
                return null;
            }

            @Override
            public IImageDataSource getIcon(Context context) {
                return null;
            }

            @Override
            public String getLaunchUri() {
                return "epichttp://Menu/ChangeShortcuts";
            }

            @Override
            public String[] getSynonyms() {
                return new String[0];
            }
        };
    }

    /**
     * Account settings entry; the launch URI is captured at creation and returned unchanged.
     */
    public static IMenuItem createAccountSettingsItem(final Context context, final String accountSettingsUri) {
        return new IMenuItem() {
            @Override
            public String getId() {
                return "account_settings";
            }

            @Override
            public CharSequence getDisplayText() {
                return context.getResources().getString(R.string.wp_home_header_account_settings);
            }

            @Override
            public IImageDataSource getIcon(Context context) {
                return new LocalImageDataSource(context, R.drawable.menu_mobileaccountsettings);
            }

            @Override
            public String[] getSynonyms() {
                return new String[0];
            }

            @Override
            public String getLaunchUri() {
                // No check is made here, so this returns exactly what the caller passed, null
                // included.
                return accountSettingsUri;
            }
        };
    }

    /**
     * Internal appointment monitoring test entry with fixed text and no icon.
     */
    public static IMenuItem createAppointmentMonitoringItem() {
        return new IMenuItem() {
            @Override
            public String getId() {
                return "internal_appointment_monitoring";
            }

            @Override
            public CharSequence getDisplayText() {
                return "Test Appointment Monitoring";
            }

            @Override
            public IImageDataSource getIcon(Context context) {
                return null;
            }

            @Override
            public String getLaunchUri() {
                return "epichttp://internal_appointment_monitoring";
            }

            @Override
            public String[] getSynonyms() {
                return new String[0];
            }
        };
    }

    /**
     * Error test entry that launches the home testerror URI.
     */
    public static IMenuItem createTestErrorItem() {
        return new IMenuItem() {
            @Override
            public String getId() {
                return "test_error";
            }

            @Override
            public CharSequence getDisplayText() {
                return "Test MO Errors";
            }

            @Override
            public IImageDataSource getIcon(Context context) {
                return null;
            }

            @Override
            public String getLaunchUri() {
                return "epichttp://home/testerror";
            }

            @Override
            public String[] getSynonyms() {
                return new String[0];
            }
        };
    }

    /**
     * Error test entry that differs from the one above only in its id, label and URI.
     */
    public static IMenuItem createTestOldErrorItem() {
        return new IMenuItem() {
            @Override
            public String getId() {
                return "test_error_old";
            }

            @Override
            public CharSequence getDisplayText() {
                return "Test Old MO Errors";
            }

            @Override
            public IImageDataSource getIcon(Context context) {
                return null;
            }

            @Override
            public String getLaunchUri() {
                return "epichttp://home/testerrorold";
            }

            @Override
            public String[] getSynonyms() {
                return new String[0];
            }
        };
    }

    /**
     * Private constructor; the class offers only static factories.
     */
    private MenuItemFactory() {

    }


}
