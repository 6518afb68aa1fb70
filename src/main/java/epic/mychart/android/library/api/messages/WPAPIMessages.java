package epic.mychart.android.library.api.messages;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.api.interfaces.IWPPerson;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.api.interfaces.IWPProvider;
import epic.mychart.android.library.api.enums.WPAPIAccessResult;
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.api.classes.WPAPIHomepage;
import epic.mychart.android.library.general.LaunchHelper;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.AppConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import com.google.gson.Gson;

/**
 * Public interface for accessing messaging-related functionality via the library.
 */
public final class WPAPIMessages {
    /**
     * Returns access result for composing a medical advice message.
     *
     * @return Access result for composing a medical advice message.
     */
    public static WPAPIAccessResult accessResultForComposeMessage() {
        // User must be authenticated
        if (!TextViewUtil.isAuthenticated()) {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        }

        // User's session must support medical advice requests
        if (!BaseFeatureType.GET_MEDICAL_ADVICE.isServerSupported()) {
            return WPAPIAccessResult.MISSING_SERVER_UPDATE;
        }

        // Medical advice springboard feature must be turned on
        if (!BaseFeatureType.GET_MEDICAL_ADVICE.isSecurityEnabled()) {
            return WPAPIAccessResult.MISSING_SECURITY;
        }

        return WPAPIAccessResult.ACCESS_ALLOWED;
    }


    /**
     * Returns access result for composing a customer service message.
     *
     * @return Access result for composing a customer service message.
     */
    public static WPAPIAccessResult accessResultForComposeCustomerServiceMessage() {
        // User must be authenticated
        if (!TextViewUtil.isAuthenticated()) {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        }

        // User's session must support customer service requests
        if (!BaseFeatureType.GET_CUSTOMER_SERVICE.isServerSupported()) {
            return WPAPIAccessResult.MISSING_SERVER_UPDATE;
        }

        // Customer service springboard feature must be turned on
        if (!BaseFeatureType.GET_CUSTOMER_SERVICE.isSecurityEnabled()) {
            return WPAPIAccessResult.MISSING_SECURITY;
        }

        return WPAPIAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Returns the access result for a message list.
     *
     * @return Access result for a message list.
     */
    public static WPAPIAccessResult accessResultForMessageList() {
        // User must be authenticated
        if (!TextViewUtil.isAuthenticated()) {
            return WPAPIAccessResult.NOT_AUTHENTICATED;
        }

        // User's session must support the messages list
        if (!BaseFeatureType.MESSAGES_LIST.isServerSupported()) {
            return WPAPIAccessResult.MISSING_SERVER_UPDATE;
        }

        // Messages springboard feature must be turned on
        if (!BaseFeatureType.MESSAGES_LIST.isSecurityEnabled()) {
            return WPAPIAccessResult.MISSING_SECURITY;
        }

        return WPAPIAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Returns the access result for a message details.
     *
     * @return Access result for a message details.
     */
    public static WPAPIAccessResult accessResultForMessageDetails() {
        // Only constraint is the user's access to the list of messages
        return accessResultForMessageList();
    }

    /**
     * Returns an intent to compose a customer service message.
     *
     * @param context The context from which to start the intent.
     * @return An intent to launch from an activity.
     */
    public static Intent makeComposeCustomerServiceMessageIntent(Context context) {
        // In order to start a new compose activity, compose request must be accessible.
        if (accessResultForComposeCustomerServiceMessage() != WPAPIAccessResult.ACCESS_ALLOWED) {
            return null;
        }

        // The customer-service screen takes no parameters, so null is passed.
        return LaunchHelper.makeIntent(context, LaunchHelper.makeActivity("custsvc", null));
    }

    /**
     * Returns an intent to compose a message.
     *
     * @param context The context from which to start the intent.
     * @return An intent to launch from an activity.
     */
    public static Intent makeComposeMessageIntent(Context context) {
        // In order to start a new compose activity, compose request must be accessible.
        if (accessResultForComposeMessage() != WPAPIAccessResult.ACCESS_ALLOWED) {
            return null;
        }

        return LaunchHelper.makeIntent(context, LaunchHelper.makeActivity("medadvice", null));
    }

    /**
     * Returns an intent to compose a message to a specified provider.
     *
     * @param context  The context from which to start the intent.
     * @param provider The provider.
     * @return An intent to launch from an activity.
     */
    public static Intent makeComposeMessageIntent(Context context, IWPProvider provider) {
        // In order to start a new compose activity, compose request must be accessible.
        if (accessResultForComposeMessage() != WPAPIAccessResult.ACCESS_ALLOWED) {
            return null;
        }

        // The provider is wrapped in the model class so it can be serialized to JSON; a null
        // provider is passed straight to that constructor.
        Provider providerImpl = new Provider(provider);
        String providerImplJson = new Gson().toJson(providerImpl);
        HashMap<String, String> substitutedParams = new HashMap<>();
        // If encoding ever threw, the map would stay empty and the intent would be built without a
        // provider, the same as the no-provider overload.
        try {
            // The provider JSON is URL-encoded because it is substituted into an activity
            // parameter. For example, a space becomes "+" and a quote becomes "%22".
            substitutedParams.put("provider", URLEncoder.encode(providerImplJson, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported.
        }
        // Uses the same "medadvice" activity as the no-provider overload, so only the parameters
        // differ.
        return LaunchHelper.makeIntent(context, LaunchHelper.makeActivity("medadvice", substitutedParams));
    }

    /**
     * Returns an intent to view a list of messages.
     *
     * @param context The context from which to start the intent.
     * @return An intent to launch from an activity.
     */
    public static Intent makeMessageListIntent(Context context) {
        // User must have messages list access
        if (accessResultForMessageList() != WPAPIAccessResult.ACCESS_ALLOWED) {
            // Any failed list check yields null, never a partial intent.
            return null;
        }

        return LaunchHelper.makeIntent(context, LaunchHelper.makeActivity("messages", null));
    }

    /**
     * Returns the message details intent if allowed.
     *
     * @param context   The context from which to start the intent.
     * @param messageID The message ID associated with the message details.
     * @return An intent to launch from an activity.
     */
    public static Intent makeMessageDetailsIntent(Context context, final String messageID) {
        // A blank message ID returns null before any access check.
        if (StringUtils.isNullOrWhiteSpace(messageID)) {
            return null;
        }

        // In webapp flow, route through the webapp homepage.
        if (WPAPIHomepage.accessResultForHomepage() == WPAPIAccessResult.ACCESS_ALLOWED) {
            IWPPerson user = AppConfig.getCurrentPerson();

            return LaunchHelper.makeWebAppIntent(new WPAPIActivityIdentifier.MessageDetails(messageID), user, context);
        }

        // Message details must be accessible
        if (accessResultForMessageDetails() != WPAPIAccessResult.ACCESS_ALLOWED) {
            return null;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        // The raw ID is used as the parameter here, while the provider JSON above is URL-encoded.
        params.put("messageid", messageID);

        return LaunchHelper.makeIntent(context, LaunchHelper.makeActivity("messageDetail", params));
    }
}
