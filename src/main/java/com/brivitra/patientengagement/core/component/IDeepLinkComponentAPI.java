package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.session.IPEPerson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Runs deep links from objects, URLs or a feature name with parameters and options; each execute
 * reports whether the link was handled.
 */
public interface IDeepLinkComponentAPI extends IComponentAPI{
    /**
     * Executes the given deep link.
     * @param clientDeepLink deep link to be executed.
     * @return  Whether the deep link was handled.
     */
    boolean execute(Context context, IDeepLink clientDeepLink);
    /**
     * A null url is accepted; the return value reports whether it was handled.
     */
    boolean execute(Context context, @Nullable String url);
    boolean execute(Context context, @Nullable String featureName, @NonNull Map<DeepLinkParam, Serializable> params);
    boolean execute(Context context, @Nullable String featureName, @NonNull Set<DeepLinkOption> options);
    boolean execute(Context context, @Nullable String featureName, @NonNull Map<DeepLinkParam, Serializable> params, @NonNull Set<DeepLinkOption> options);
    boolean execute(Context context, IDeepLink clientDeepLink, @Nullable Integer requestCode, @Nullable Fragment requestingFragment);

    /**
     * Gets the stored deep link to invoke after login.
     */
    IDeepLink getDeepLinkPendedForLogin();

    /**
     * Resets the next deep link to invoke after login.
     */
    void clearDeepLinkPendedForLogin();

    /**
     * Constructs a IDeepLink object from string.
     *
     * @param deeplinkURL
     * @return
     */
    IDeepLink constructDeepLinkFromString(@NonNull String deeplinkURL);

    /** IMPORTANT: This should only be constructing epichttp deep links.
     * Constructs a IDeepLink object from a feature identifier and parameters.
     * @param featureIdentifier
     * @param updatedHandleDeepLinkValueForTest
     * @return
     */
    IDeepLink constructEpicHttpDeepLink(@NonNull DeepLinkFeatureIdentifier featureIdentifier, HashMap<String, String> updatedHandleDeepLinkValueForTest);

    /**
     * Same as the overload above, with a flag choosing whether the link opens in an external
     * browser.
     */
    IDeepLink constructEpicHttpDeepLink(@NonNull DeepLinkFeatureIdentifier featureIdentifier, HashMap<String, String> updatedHandleDeepLinkValueForTest,@NonNull Boolean useExternalBrowser);

    /**
     * Constructs a IDeepLink object from a Uri.
     *
     * @param actionUrl
     * @return
     */
    IDeepLink constructDeepLinkFromUri(@NonNull Uri actionUrl);

    /**
     * Checks the current access that the IPEPerson can make the request.
     *
     * @param resource resource to be linked
     * @param ipePerson current app user
     *
     * @return access results for a deep link
     */
    ComponentAccessResult accessResultFor(@NonNull String resource, @NonNull IPEPerson ipePerson);

    /**
     * Builds a new intent for a given class name.
     *
     * @param className the full class name of the java or kotlin class.
     * @param deepLinkContext Context used to build the intent
     * @return a new intent
     */
    Intent makeIntentForActivity(@NonNull String className, @NonNull Context deepLinkContext);

    /**
     * The organization id cached by a deep link opened before login, if any.
     */
    @Nullable
    String getOrgIdCachePreLogin();
}
