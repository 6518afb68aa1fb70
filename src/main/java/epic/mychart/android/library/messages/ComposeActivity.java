/*
 * Builds intents whose extras describe a message to write, then in readIntentExtras turns those
 * extras into a page mode, a title and URL parameters and loads the portal page, through single
 * sign-on when the organization is external. The static builders can be chained: createIntent sets
 * the kind, putProvider (reached through withProvider or the provider overloads) adds the
 * recipient and organization, and putSubject or createIntentForTask add the subject. initialize
 * shows the title picked in readIntentExtras, and onCompleteWorkflow reports a sent message.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.companion.model.TaskInstance;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.webapp.Parameter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Composes a message (medical advice, customer service, a reply or a question about a task) in the
 * portal's message web page, named by the mode of its kind; the recipient, subject, organization
 * and original message come from the intent's extras.
 */
public class ComposeActivity extends JavaScriptWebViewActivity {

    /**
     * Holds a MessageType as a string; readIntentExtras turns it back with valueOf, which throws
     * for any string that is not a constant's name, so createIntent's toString must give that
     * name.
     */
    private static final String EXTRA_MESSAGE_TYPE = "extras_messagetype";
    private static final String EXTRA_FROM_ACTIVITY = "extras_fromActivity";
    private static final String EXTRA_SUBJECT = "extras_subject";
    private static final String EXTRA_ORIGINAL = "extras_original";
    private static final String EXTRA_ORGANIZATION = "extras_msgOrganization";
    private static final String EXTRA_PROVIDER_ID = "extras_provider_id";
    private static final String EXTRA_PROVIDER_ID_ENCRYPTED = "extras_provider_id_encrypted";
    private static final String EXTRA_TASK = "extras_task";

    /**
     * Whether the user can compose any message: medical advice or customer service.
     */
    public static boolean isComposeAvailable() {
        return MessageListFragment.canSendMessage();
    }

    public static Intent createIntent(Context context, Message.MessageType messageType) {
        Intent intent = new Intent(context, ComposeActivity.class);
        intent.putExtra(EXTRA_MESSAGE_TYPE, messageType.toString());
        return intent;
    }

    public static Intent createIntent(Context context, Message.MessageType messageType, OrganizationInfo organization) {
        // Adds the organization to the kind-only intent; readIntentExtras uses it only when it is
        // external.
        Intent intent = createIntent(context, messageType);
        intent.putExtra(EXTRA_ORGANIZATION, organization);
        return intent;
    }

    /**
     * A medical advice message to the given provider.
     */
    public static Intent createIntent(Context context, IMessagingComponentAPI.IMessageProvider provider) {
        Intent intent = createIntent(context, Message.MessageType.kMessageTypeMedicalAdvice);
        // Goes through the same putProvider as withProvider, but takes its values from the
        // messaging component's provider type instead of Provider.
        putProvider(intent, provider.getId(), provider.isIdEncrypted(), provider.getPEOrganizationForMessage());
        return intent;
    }

    /**
     * A medical advice message to the given provider.
     */
    public static Intent newIntent(Context context, Provider provider) {
        return withProvider(createIntent(context, Message.MessageType.kMessageTypeMedicalAdvice), provider);
    }

    /**
     * Addresses the message of the intent to the given provider.
     */
    public static Intent withProvider(Intent intent, Provider provider) {
        putProvider(intent, provider.getId(), provider.isIdEncrypted(), provider.getPEOrganizationForMessage());
        return intent;
    }

    /**
     * Gives the message of the intent its subject, with the screen it was started from.
     */
    public static void putSubject(Intent intent, String subject, int fromActivity) {
        intent.putExtra(EXTRA_SUBJECT, subject);
        intent.putExtra(EXTRA_FROM_ACTIVITY, fromActivity);
    }

    /**
     * A question about the given education task.
     */
    public static Intent createIntentForTask(Context context, TaskInstance taskInstance) {
        Intent intent = createIntent(context, Message.MessageType.kMessageTypeMedicalAdvice);
        // No provider is set, so readIntentExtras sends the task id with isLtkIdEncrypted=1 and
        // the task title as the subject.
        intent.putExtra(EXTRA_TASK, taskInstance.getInfo().getTaskId());
        intent.putExtra(EXTRA_SUBJECT, taskInstance.getInfo().getTitle());
        return intent;
    }

    private static void putProvider(Intent intent, String providerId, boolean isIdEncrypted, PEOrganizationInfo organization) {
        intent.putExtra(EXTRA_PROVIDER_ID, providerId);
        intent.putExtra(EXTRA_PROVIDER_ID_ENCRYPTED, isIdEncrypted);
        // A null organization leaves any EXTRA_ORGANIZATION already on the intent in place instead
        // of clearing it.
        if (organization != null) {
            intent.putExtra(EXTRA_ORGANIZATION, new OrganizationInfo(organization));
        }
    }

    @Override
    public void readIntentExtras(Intent intent) {
        super.readIntentExtras(intent);
        buttonType = 1;
        loadingContainer = findViewById(R.id.Loading_Container);

        String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        // A missing or blank type falls back to medical advice.
        Message.MessageType messageType = StringUtils.isNullOrWhiteSpace(type)
                ? Message.MessageType.kMessageTypeMedicalAdvice : Message.MessageType.valueOf(type);
        OrganizationInfo organization = intent.getParcelableExtra(EXTRA_ORGANIZATION);
        List<Parameter> parameters = new ArrayList<>();
        String mode;

        // Customer service and reply are checked before the task extra, so a reply intent that
        // also carries EXTRA_TASK is still a conversation. For example, an intent from
        // createIntentForTask is medical advice with a task, so it gets mode educationquestion.
        if (messageType == Message.MessageType.kMessageTypeCustomerService) {
            mode = "customerservice";
            title = CustomStrings.getStringValue(this, CustomStrings.StringType.CUST_SVC_TITLE);
        } else if (messageType == Message.MessageType.kMessageTypeReply) {
            // A reply is written in the conversation of the original message.
            mode = "conversation";
            title = getString(R.string.wp_compose_title);
            parameters.add(new Parameter("id", intent.getStringExtra(EXTRA_ORIGINAL)));
            // The original message id is sent marked as not encrypted.
            parameters.add(new Parameter("isencrypted", "0"));
        } else if (intent.hasExtra(EXTRA_TASK)) {
            mode = "educationquestion";
            title = CustomStrings.getStringValue(this, CustomStrings.StringType.MED_ADVICE_TITLE);
            parameters.add(new Parameter("task", intent.getStringExtra(EXTRA_TASK)));
            parameters.add(new Parameter("isLtkIdEncrypted", "1"));
        } else {
            mode = "medicaladvice";
            title = CustomStrings.getStringValue(this, CustomStrings.StringType.MED_ADVICE_TITLE);
        }

        String providerId = intent.getStringExtra(EXTRA_PROVIDER_ID);
        // Provider parameters are added in every mode when the id is not blank; a missing
        // encrypted extra defaults to false, giving "0".
        if (!StringUtils.isNullOrWhiteSpace(providerId)) {
            parameters.add(new Parameter("provRecip", providerId));
            parameters.add(new Parameter("isProvEncrypted", intent.getBooleanExtra(EXTRA_PROVIDER_ID_ENCRYPTED, false) ? "1" : "0"));
        }
        String subject = intent.getStringExtra(EXTRA_SUBJECT);
        // A blank subject is left out rather than sent empty.
        if (!StringUtils.isNullOrWhiteSpace(subject)) {
            parameters.add(new Parameter("subject", subject));
        }

        // Only an external organization changes the load: it is kept in organizationInfo, its id
        // goes UTF-8 URL-encoded into the org parameter, and the page opens through loadSsoUrl
        // with the raw id. A null or internal organization loads through loadUrl and leaves
        // organizationInfo as it was.
        if (organization != null && organization.isExternal()) {
            organizationInfo = organization;
            try {
                parameters.add(new Parameter("org", URLEncoder.encode(organization.getOrganizationID(), "UTF-8")));
            } catch (UnsupportedEncodingException e) {
                // On an encoding failure an error is shown and no page is loaded.
                showServerError();
                return;
            }
            loadSsoUrl(mode, parameters, true, true, organization.getOrganizationID());
        } else {
            loadUrl(mode, parameters, true);
        }
    }

    @Override
    public void initialize() {
        setTitle(title);
    }

    /**
     * The message was sent: the message lists reload, and the caller gets an OK result.
     */
    @Override
    public void onCompleteWorkflow(Uri uri) {
        // The superclass handling runs first, then the local broadcast, then the OK result.
        super.onCompleteWorkflow(uri);
        BroadcastManager.sendLocalBroadcast(this, "epic.mychart.android.library.broadcast.ComposeActivity#ACTION_USER_SENT_MESSAGE");
        setFinishResult(true);
    }
}
