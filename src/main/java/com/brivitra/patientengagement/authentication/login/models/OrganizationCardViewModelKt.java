package com.brivitra.patientengagement.authentication.login.models;

import android.content.Context;

import com.brivitra.patientengagement.core.mychartcentral.MyChartCentralLoginInfo;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;

import kotlin.text.Regex;
import kotlin.text.StringsKt__StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OrganizationCardViewModelKt {
    private static final int QueryFrameworkResponseCodeSuccess = 200;
    private static final int QueryFrameworkResponseCodeFromCache = 10;
    /**
     * Local part is limited to 1-64 characters, and the lookahead limits everything after "@" to
     * 3-253 characters. The domain needs at least one dot-terminated label followed by a final
     * label of letters only.
     */
    @NotNull
    static final Regex EmailRegex = new Regex("^[A-Za-z0-9\\x{00c0}-\\x{00ff}\\x{0192}\\x{0160}\\x{0152}\\x{017d}\\x{0161}\\x{0153}\\x{017e}\\x{0178}._$!#&\\'*/=?^`{|}~%+-]{1,64}@(?=.{3,253}$)([A-Za-z0-9\\x{00c0}-\\x{00ff}\\x{0192}\\x{0160}\\x{0152}\\x{017d}\\x{0161}\\x{0153}\\x{017e}\\x{0178}-]+\\.)+[A-Za-z\\x{00c0}-\\x{00ff}\\x{0192}\\x{0160}\\x{0152}\\x{017d}\\x{0161}\\x{0153}\\x{017e}\\x{0178}]+$");

    /**
     * For a MyChart Central login the entry's own DxoId is returned; otherwise the ID comes from
     * the central config. Returns null if the login, entry or config is null.
     */
    static final String getMyChartCentralDxoId(@Nullable OrganizationLogin login) {
        if (login != null && login.isMyChartCentral()) {
            return login.getPhonebookEntry().getDxoId();
        } else {
            return login != null && login.getPhonebookEntry() != null && login.getPhonebookEntry().getCentralConfig() != null ?
                login.getPhonebookEntry().getCentralConfig().getMyChartCentralDxoId() : null;
        }
    }

    @Nullable()
    static final IPEPhonebookEntry getMyChartCentralPhonebookEntry(@Nullable OrganizationLogin login) {
        if (login != null && login.isMyChartCentral()) {
            return login.getPhonebookEntry();
        } else {
            return login != null && login.getPhonebookEntry() != null && login.getPhonebookEntry().getCentralConfig() != null ?
                login.getPhonebookEntry().getCentralConfig().getCentralAuthorityPBEntry() : null;
        }
    }

    /**
     * Secondary methods show if they are directly available. Otherwise custom methods show unless
     * SAML is marked secondary while username/password is also allowed.
     */
    private static final boolean shouldShowSecondaryLoginMethods(OrganizationLogin login, Context context) {
        if (login.areSecondaryLoginMethodsAvailable(context)) {
            return true;
        } else if (!login.areCustomLoginMethodsAvailable()) {
            return false;
        } else {
            return !login.getPhonebookEntry().isSAMLLoginMethodSecondary() || !login.getPhonebookEntry().isUsernamePasswordLoginAllowed();
        }
    }

    /**
     * Order matters: null yields HideAll, a central login yields EpicID, and a passkey
     * reauthentication outranks secondary methods, which outrank OneField and then
     * username/password.
     */
    static final LoginMode getLoginMode(OrganizationLogin login, Context context) {
        LoginMode loginMode;
        boolean isMyChartCentralReauthenticated = false;
        if (login == null) {
            return LoginMode.HideAll.INSTANCE;
        } else if (login.isMyChartCentral()) {
            return LoginMode.EpicID.INSTANCE;
        } else if (login.isLiveOnMyChartCentral()) {
            MyChartCentralLoginInfo centralAuthorityLoginInfo = login.getPhonebookEntry()
                    .getSavedCentralLoginInfo(getMyChartCentralDxoId(login));
            // Counts as reauthenticated only when the saved passkey state is USED and a non-blank
            // central username was stored.
            if (centralAuthorityLoginInfo != null && centralAuthorityLoginInfo.getPasskeyState() == MyChartCentralLoginInfo.PasskeyState.USED) {
                String centralUsername = centralAuthorityLoginInfo.getCentralUsername();
                if (centralUsername != null && !StringsKt__StringsKt.isBlank(centralUsername)) {
                    isMyChartCentralReauthenticated = true;
                }
            }
        }
        if (login.isLiveOnMyChartCentral() && isMyChartCentralReauthenticated) {
            loginMode = LoginMode.Secondary.INSTANCE;
        } else if(shouldShowSecondaryLoginMethods(login, context)) {
            loginMode = LoginMode.Secondary.INSTANCE;
        }else if (login.isLiveOnMyChartCentral()) {
            loginMode = LoginMode.OneField.INSTANCE;
        } else {
            boolean userLoginsAllowed = login.getPhonebookEntry().isUsernamePasswordLoginAllowed();
            if (userLoginsAllowed) {
                loginMode = LoginMode.UsernamePassword.INSTANCE;
            } else {
                loginMode = LoginMode.HideAll.INSTANCE;
            }
        }

        return loginMode;
    }

}
