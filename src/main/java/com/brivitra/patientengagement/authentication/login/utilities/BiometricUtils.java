/*
 * Static helpers that run a strong-biometric prompt tied to a cipher from the hosting application
 * and route its results to an IOnBiometricLogin callback. The Fragment and FragmentActivity entry
 * points each build a BiometricPrompt whose callbacks run on the main executor. Both then take one
 * shared path: make sure a biometric token exists for the org, build the prompt text, fetch the
 * crypto object and authenticate. Prompt errors are mapped to cancel, lockout or failure
 * callbacks, and a success is reported to the MyChartRef component API before the caller hears of
 * it. Lookups of the hosting application and of that component may return null, and the code
 * checks for that before each use.
 */
package com.brivitra.patientengagement.authentication.login.utilities;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyPermanentlyInvalidatedException;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;

import java.security.KeyStoreException;
import java.util.Optional;
import java.util.concurrent.Executor;

public class BiometricUtils{

    private BiometricUtils() {
        // Private constructor to prevent instantiation
    }

    /**
     * Receives the outcome of one prompt. onCancel and onFailure default to doing nothing, so an
     * implementer must handle only success, the lockouts and changed biometrics.
     */
    public interface IOnBiometricLogin {
        void onSuccess(@NonNull BiometricPrompt.AuthenticationResult result);
        /**
         * Called on a temporary lockout, and also when the prompt cannot be started and
         * shouldInvalidateBiometricTokenOnError returns true.
         */
        void onMaxAttempts();
        void onPermanentLockout();
        /**
         * Called when the cipher's key has been permanently invalidated, after biometric login for
         * favorite orgs has been removed.
         */
        void onBiometricsChanged();

        default void onCancel() {}
        default void onFailure() {}
    }

    /**
     * Does nothing when the MyChartRef component is not registered.
     */
    public static void didSucceedBiometricLogin(String orgId) {
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
            .get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (myChartRefComponentAPI == null) {
            return;
        }
        myChartRefComponentAPI.didSucceedBiometricLogin(orgId);
    }

    /**
     * Binds the prompt to the fragment, and its callbacks run on the context's main executor.
     */
    private static BiometricPrompt createBiometricPrompt(@NonNull Context context,
                                                  @NonNull Fragment fragment,
                                                  @NonNull IOnBiometricLogin callback,
                                                  String orgId) {

        final Executor executor = getExecutor(context);
        final BiometricPrompt.AuthenticationCallback promptCallback = getAuthenticationCallback(callback, orgId);
        return new BiometricPrompt(fragment, executor, promptCallback);
    }

    public static void showBiometricPrompt(@NonNull Fragment fragment,
                                    @NonNull String token,
                                    @NonNull IOnBiometricLogin callback,
                                    String orgId) {
        // Returns without calling the callback when the fragment is not attached to a context.
        Context appCtx = fragment.getContext();
        if (appCtx == null) {
            return;
        }

        BiometricPrompt prompt = createBiometricPrompt(appCtx, fragment, callback, orgId);
        showBiometricPrompt(appCtx, prompt, callback, token, orgId);
    }

    private static BiometricPrompt createBiometricPrompt(@NonNull FragmentActivity activity,
                                                         @NonNull IOnBiometricLogin callback,
                                                         String orgId) {

        final Executor executor = getExecutor(activity);
        final BiometricPrompt.AuthenticationCallback promptCallback = getAuthenticationCallback(callback, orgId);
        return new BiometricPrompt(activity, executor, promptCallback);
    }

    public static void showBiometricPrompt(@NonNull FragmentActivity activity,
                                           @NonNull String token,
                                           @NonNull IOnBiometricLogin callback,
                                           String orgId) {

        BiometricPrompt prompt = createBiometricPrompt(activity, callback, orgId);
        showBiometricPrompt(activity, prompt, callback, token, orgId);
    }

    /**
     * Both entry points end here. The token migration runs before the cipher is fetched.
     * Authenticate is called only with a non-null cipher, and a null crypto object or cipher
     * returns without any callback.
     */
    public static void showBiometricPrompt(@NonNull Context context,
                                            BiometricPrompt prompt,
                                           @NonNull IOnBiometricLogin callback,
                                           @NonNull String token,
                                           String orgId) {

        // Make sure a biometric token exists for this organization before prompting.
        migrateLegacyBiometricKey(orgId);

        BiometricPrompt.PromptInfo promptInfo = getPromptInfo(context, token);
        try {
            BiometricPrompt.CryptoObject cryptoObject = getCryptoObject();
            if(cryptoObject == null || cryptoObject.getCipher() == null) {
                return;
            }
            prompt.authenticate(promptInfo, cryptoObject);
        } catch (KeyPermanentlyInvalidatedException e) { // The Biometric Key has been invalidated
            // The key behind the cipher can no longer be used. If the component exists, biometric
            // login is removed for favorite orgs, and the caller is then told that biometrics
            // changed.
            Optional.ofNullable(ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class))
                .ifPresent(component -> {
                    component.removeBiometricLoginForFavoriteOrgs(context);
                });

            callback.onBiometricsChanged();
        } catch (Exception e) {
            // For any other setup error, the org's policy decides between the max-attempts
            // callback and the generic failure callback. The policy counts as true when the
            // component is absent.
            if (shouldInvalidateBiometricTokenOnError(orgId)) {
                callback.onMaxAttempts();
            } else {
                callback.onFailure();
            }
        }
    }

    private static BiometricPrompt.AuthenticationCallback getAuthenticationCallback(@NonNull IOnBiometricLogin callback, String orgId) {
        return new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode,
                                              @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // Cancellation by the system, by the user or by the negative button becomes
                // onCancel. Permanent and temporary lockouts get their own callbacks, and every
                // other error code is reported as onFailure.
                switch(errorCode) {
                    case BiometricPrompt.ERROR_CANCELED:
                    case BiometricPrompt.ERROR_USER_CANCELED:
                    case BiometricPrompt.ERROR_NEGATIVE_BUTTON:
                        callback.onCancel();
                        break;

                    case BiometricPrompt.ERROR_LOCKOUT_PERMANENT:
                        callback.onPermanentLockout();
                        break;

                    case BiometricPrompt.ERROR_LOCKOUT:
                        callback.onMaxAttempts();
                        break;

                    default:
                        callback.onFailure();
                        break;
                }
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                // We handle this in onAuthenticationError instead
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // The org's success is recorded with the component before the caller's onSuccess
                // runs.
                didSucceedBiometricLogin(orgId);
                callback.onSuccess(result);
            }
        };
    }

    /**
     * Returns null when no hosting application instance is registered. Exceptions from the host's
     * cipher lookup propagate to showBiometricPrompt, which turns them into callbacks.
     */
    private static BiometricPrompt.CryptoObject getCryptoObject() throws KeyPermanentlyInvalidatedException, KeyStoreException {
        IAuthenticationComponentHostingApplication instance = IAuthenticationComponentHostingApplication.getInstance();
        if (instance == null) {
            return null;
        }
        return new BiometricPrompt.CryptoObject(instance.getBiometricLoginCipher());
    }

    private static Executor getExecutor(@NonNull Context context) {
        return ContextCompat.getMainExecutor(context);
    }

    /**
     * The title is formatted with the token. Device-credential fallback and confirmation are off
     * and only strong biometrics are allowed, so the prompt needs a negative button, here labeled
     * cancel.
     */
    private static BiometricPrompt.PromptInfo getPromptInfo(@NonNull Context context, @NonNull String token) {
        return new BiometricPrompt.PromptInfo.Builder()
                .setTitle(context.getString(R.string.wp_login_biometric_popup_title, token))
                .setSubtitle(context.getString(R.string.wp_login_biometric_popup_subtitle))
                .setNegativeButtonText(context.getString(R.string.wp_generic_cancel))
                .setDeviceCredentialAllowed(false)
                .setConfirmationRequired(false)
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                .build();
    }

    /**
     * True when strong biometrics can authenticate. The weak check is tried only on API 29 and
     * only when the strong check returns -1; every other status yields false.
     */
    public static boolean isBiometricAvailable(@NonNull Context context) {
        BiometricManager bm = BiometricManager.from(context);
        int canAuthenticate = bm.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        if (canAuthenticate == BiometricManager.BIOMETRIC_SUCCESS)
            return true;

        // On Android 10, an unknown status for Strong biometrics falls back to checking Weak biometrics.
        if (canAuthenticate == -1 && Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            int canAuthenticateWeak = bm.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK);
            if (canAuthenticateWeak == BiometricManager.BIOMETRIC_SUCCESS)
                return true;
        }

        return false;
    }

    /**
     * If no biometric token exists for the given org ID, updates the biometric token
     * and syncs it with the passcode token.
     * @param orgId The organization ID.
     */
    private static void migrateLegacyBiometricKey(String orgId) {
        // Acts only when a host instance exists and has no token for this org, so an existing
        // token is left untouched.
        IAuthenticationComponentHostingApplication instance = IAuthenticationComponentHostingApplication.getInstance();
        if (instance != null && !instance.biometricTokenExists(orgId)) {
            instance.updateBiometricTokenAndSyncWithPasscodeToken(orgId);
        }
    }

    /**
     * Defaults to true when the MyChartRef component is not registered, which sends setup errors
     * to onMaxAttempts.
     */
    public static boolean shouldInvalidateBiometricTokenOnError(String orgId) {
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
            .get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (myChartRefComponentAPI == null) {
            return true;
        }
        return myChartRefComponentAPI.shouldInvalidateBiometricTokenOnError(orgId);
    }
}
