package com.brivitra.patientengagement.authentication.utilities;

import android.content.Context;

import com.brivitra.patientengagement.authentication.models.RestrictedAccessToken;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * A class for the logic around access token.
 */
public class RestrictedAccessTokenUtilities {

    /**
     * Retrieves a restricted access token associated with the given type from storage.
     * @param type The type of the restricted access token.
     * @return A {@link RestrictedAccessToken} object containing the token, username and organization for the given type,
     * or null if nothing was found or could not be retrieved.
     */
    public static RestrictedAccessToken getToken(IAuthenticationComponentAPI.RestrictedAccessTokenType type) {
        RestrictedAccessToken token = null;
        IMyChartRefComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);

        if (componentAPI == null)
            return null;

        // Only the token is read with the encrypted flag; username and orgId are stored in plain
        // form.
        String storedToken = componentAPI.getDeviceStoredString(getTokenStorageKey(type), true);
        String storedUsername = componentAPI.getDeviceStoredString(getUsernameStorageKey(type), false);
        String orgId = componentAPI.getDeviceStoredString(getOrgIdStorageKey(type), false);

        // All three values must be present, otherwise null is returned, so a partial save never
        // yields a token.
        if (!StringUtils.isNullOrWhiteSpace(storedToken) && !StringUtils.isNullOrWhiteSpace(storedUsername) && !StringUtils.isNullOrWhiteSpace(orgId))
            token = new RestrictedAccessToken(type, storedToken, storedUsername, orgId);

        return token;
    }

    /**
     * Saves a restricted access token and the username associate with it for the given type to storage.
     * @param activity The context in which the application is running.
     * @param type The type of the restricted access token.
     * @param token The token to save.
     * @param username The username associated with the token.
     * @param orgId The organization associated with the token.
     * @throws Exception Thrown if the device cannot be set up for encryption or the values cannot be stored.
     */
    public static void saveToken(Context activity, IAuthenticationComponentAPI.RestrictedAccessTokenType type, String token, String username, String orgId) throws Exception {
        IMyChartRefComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (componentAPI == null)
            return;

        // Encryption setup must come before the encrypted token write on the next line.
        componentAPI.setupDeviceForEncryption(activity);
        // The writes are not atomic. If a later write throws, getToken treats the incomplete set
        // as missing.
        componentAPI.setDeviceStoredString(token, getTokenStorageKey(type), true);
        componentAPI.setDeviceStoredString(username, getUsernameStorageKey(type), false);
        componentAPI.setDeviceStoredString(orgId, getOrgIdStorageKey(type), false);
    }

    /**
     * Checks if there is a Restricted Access Token in storage.
     * @param type The {@link IAuthenticationComponentAPI.RestrictedAccessTokenType} of the token to return.
     * @param orgId The organization to check the token for.  If the string is null or whitespace, no organization logic is checked.
     * @return True if there is a token in storage, false if there is no token.
     */
    public static boolean hasValidToken(IAuthenticationComponentAPI.RestrictedAccessTokenType type, String orgId) {
        IMyChartRefComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (componentAPI == null)
            return false;

        // getToken already checks the three values; hasValues() repeats the same check.
        RestrictedAccessToken token = getToken(type);
        if (token == null || !token.hasValues())
            return false;

        // A blank orgId means any stored organization is accepted.
        if (StringUtils.isNullOrWhiteSpace(orgId))
            return true;

        return StringUtils.isEqual(token.getOrgId(), orgId);
    }

    /**
     * Returns the storage key for a given {@link IAuthenticationComponentAPI.RestrictedAccessTokenType}.
     * @param type The type of the token to construct the storage key for.
     * @return The storage key for the token.
     */
    private static String getTokenStorageKey(IAuthenticationComponentAPI.RestrictedAccessTokenType type) {
        // Keys are namespaced by class name and type value, so each token type has its own token,
        // orgId and username slots. Renaming this class or the key text orphans tokens that are
        // already stored.
        return RestrictedAccessTokenUtilities.class.getName() + ".#restricted_access_tokens#" + type.getValue() + "#";
    }
    /**
     * Returns the storage key for a given {@link IAuthenticationComponentAPI.RestrictedAccessTokenType}.
     * @param type The type of the token to construct the storage key for.
     * @return The storage key for the token's associated organization ID.
     */
    private static String getOrgIdStorageKey(IAuthenticationComponentAPI.RestrictedAccessTokenType type) {
        return RestrictedAccessTokenUtilities.class.getName() + ".#restricted_access_token_orgid#" + type.getValue() + "#";
    }
    /**
     * Returns the storage key for a given {@link com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.RestrictedAccessTokenType}.
     * @param type The type of the token to construct the storage key for.
     * @return The storage key for the token's associated username.
     */
    private static String getUsernameStorageKey(IAuthenticationComponentAPI.RestrictedAccessTokenType type) {
        return RestrictedAccessTokenUtilities.class.getName() + ".#restricted_access_token_username#" + type.getValue() + "#";
    }

    /**
     * Clear a Restricted Access Token associated with the given type from storage.
     * Also clears the {@link RestrictedAccessSession}.
     * @param type The type of the token to remove.
     */
    public static void clearToken(IAuthenticationComponentAPI.RestrictedAccessTokenType type) {
        // The session is cleared before the provider lookup, so it is cleared even when storage
        // cannot be reached.
        RestrictedAccessSession.getInstance().clearSession();
        IMyChartRefComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (componentAPI == null)
            return;

        componentAPI.removeDeviceStoredString(getTokenStorageKey(type));
        componentAPI.removeDeviceStoredString(getUsernameStorageKey(type));
        componentAPI.removeDeviceStoredString(getOrgIdStorageKey(type));
    }
}
