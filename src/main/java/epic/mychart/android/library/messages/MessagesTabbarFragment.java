package epic.mychart.android.library.messages;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.BottomNavigationView;
import com.brivitra.patientengagement.core.ui.BottomNavigationView.NavigationItem;
import com.brivitra.patientengagement.core.ui.INavigationItemClickListener;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.alerts.models.AbstractAlert;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.messages.MessageService.MessageFolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A Fragment to handle the list of messages that we can display
 */
public class MessagesTabbarFragment extends MyChartFragment implements INavigationItemClickListener {

    /**
     * Saved-state key for askedQuestionShown, so a recreated fragment does not open the compose
     * flow a second time.
     */
    private static String ASKED_QUESTION_SHOWN_KEY = "SHOWED_ASKED_QUESTION";

    /**
     * Set to true once the ask-question argument has been handled, or found absent, so onResume
     * acts on it at most once.
     */
    private boolean askedQuestionShown = false;

    private BottomNavigationView tabBar;
    private MessageListFragment inboxFragment;
    private MessageListFragment sentFragment;
    /**
     * Used only when neither folder list is available and the user may still send a message.
     */
    private MessageListFragment noListFragment;

    private View bottomNavLayout;

    private FolderSelectionListener folderListener;
    private MessageFolder currentFolder;

    /**
     * Running inbox badge value: reset from alerts in updateInboxTabCount and decremented in
     * removeInboxMessage.
     */
    private int inboxUnreadCount;

    /**
     * Listener interface to track selected folders
     */
    public interface FolderSelectionListener {
        void onFolderSelected(MessageFolder folder);
    }

    /**
     * The host must implement FolderSelectionListener; attaching to any other context throws
     * IllegalArgumentException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the FolderSelectionListener so we can send events to the host
            folderListener = (FolderSelectionListener)context;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw an exception
            throw new IllegalArgumentException(context.toString() +
                    " must implement " + FolderSelectionListener.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wp_msg_tabbar_fragment, container, false);
        View layoutRoot = v.findViewById(R.id.wp_message_layout_root);
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();

        if(theme != null) {
            layoutRoot.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        tabBar = v.findViewById(R.id.wp_messages_navigation);
        bottomNavLayout = v.findViewById(R.id.wp_messages_bottom_navigation_layout);

        return v;
    }

    /**
     * Clears the listener so the detached fragment keeps no reference to the old activity.
     */
    @Override
    public void onDetach(){
        super.onDetach();
        folderListener = null;
    }

    /**
     * Toggle between the Inbox and Sent folders. Avoid switching transactions if we're
     * just tapping the same item again.
     * @param folder The tapped folder, i.e. MessageFolder.INBOX
     */
    private void switchFolder(MessageFolder folder){
        // Re-tapping the selected folder commits no transaction. Both list fragments must be
        // non-null here, which holds only on the two-tab path in onViewCreated.
        if (currentFolder != folder) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (folder == MessageFolder.INBOX) {
                transaction.show(inboxFragment).hide(sentFragment).commit();
            } else if (folder == MessageFolder.SENT) {
                transaction.show(sentFragment).hide(inboxFragment).commit();
            }
            currentFolder = folder;
        }
    }

    @Override
    public void onNavItemClicked(int itemId) {
        // Item ids are MessageFolder values, so the id maps straight back to a folder. The
        // listener is told even when the folder did not change.
        MessageFolder clickedFolder = MessageFolder.getEnum(itemId);

        if (clickedFolder == MessageFolder.INBOX) {
            switchFolder(MessageFolder.INBOX);
        } else if (clickedFolder == MessageFolder.SENT) {
            switchFolder(MessageFolder.SENT);
        }
        folderListener.onFolderSelected(clickedFolder);
    }

    /**
     * Updates the inbox for the given message and decrements the unread count on the inbox tab.
     * @param message The Message in the inbox.
     */
    public void removeInboxMessage(Message message) {
        if (inboxFragment != null) {
            inboxFragment.setMessageHighlighted(message);
            // The predecrement keeps the field and the badge in step, for example 3 becomes 2. The
            // count is not clamped, so repeated calls can go below zero.
            tabBar.updateTabCount(MessageFolder.INBOX.getValue(), --inboxUnreadCount);
        }
    }

    /**
     * Removes the message from the inbox or sent folder.
     * @param message - The message that either the inbox or sent folder needs to remove
     */
    public void addMessageToFolder(Message message, MessageFolder folder){
        // A no-op when the folder's list was never created because the user lacks access.
        if (folder == MessageFolder.INBOX && inboxFragment != null){
            inboxFragment.removeMessage(message);
        }

        if (folder == MessageFolder.SENT && sentFragment != null){
            sentFragment.removeMessage(message);
        }
    }

    /**
     * Refreshes the message in the inbox or sent folder.
     * @param message - The message that needs to have changes reflected
     */
    public void updateMessageInFolder(Message message, MessageFolder folder, MessageViewHolder holder) {
        if (folder == MessageFolder.INBOX && inboxFragment != null){
            inboxFragment.refreshAfterSwipe(message, holder);
        }

        if (folder == MessageFolder.SENT && sentFragment != null) {
            sentFragment.refreshAfterSwipe(message, holder);
        }
    }

    /**
     * Rebuilds the badge from scratch by summing the counts of NEW_MESSAGE alerts for the active
     * patient. Alerts of other types are ignored.
     */
    private void updateInboxTabCount() {
        int newUnreadAlertCount = 0;
        List<AbstractAlert> alerts = AlertManager.getInstance().getAlertsFor(ProxyUser.getActivePatient());
        inboxUnreadCount = newUnreadAlertCount;
        for (AbstractAlert alert : alerts) {
            if (alert.getAlertType().equals(AlertType.NEW_MESSAGE)) {
                inboxUnreadCount += alert.getCount();
            }
        }
        tabBar.updateTabCount(MessageFolder.INBOX.getValue(), inboxUnreadCount);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(ASKED_QUESTION_SHOWN_KEY, askedQuestionShown);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each list is added only if the active person has the matching security point. The sent
        // list also requires the SENT_MESSAGES feature.
        if (MyChartPerson.hasSecurityPoint("INBOX", ProxyUser.getActivePerson())) {
            inboxFragment = MessageListFragment.newInstance(MessageFolder.INBOX);
            getChildFragmentManager().beginTransaction().add(R.id.wp_msg_list_container, inboxFragment).commit();
        }

        if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2018.SENT_MESSAGES) && MyChartPerson.hasSecurityPoint("OUTBOX", ProxyUser.getActivePerson())) {
            sentFragment = MessageListFragment.newInstance(MessageFolder.SENT);
            getChildFragmentManager().beginTransaction().add(R.id.wp_msg_list_container, sentFragment).commit();
        }

        // Restores the flag only from saved state, so a first launch starts at false.
        askedQuestionShown = savedInstanceState != null
                && savedInstanceState.containsKey(ASKED_QUESTION_SHOWN_KEY)
                && savedInstanceState.getBoolean(ASKED_QUESTION_SHOWN_KEY);

        // The tab bar appears only when both lists exist. Inbox is selected before the tabs are
        // built, so currentFolder matches the initial tab.
        if (inboxFragment != null && sentFragment != null){
            switchFolder(MessageFolder.INBOX);
            tabBar.setListener(this);

            List<NavigationItem> items = new ArrayList<>();
            items.add(new NavigationItem(MessageFolder.INBOX.getValue(),
                    getContext().getDrawable(R.drawable.wp_inbox_messages),
                    getString(R.string.wp_messages_tabbar_inbox_title),
                    0));
            items.add(new NavigationItem(MessageFolder.SENT.getValue(),
                    getContext().getDrawable(R.drawable.wp_sent_messages),
                    getString(R.string.wp_messages_tabbar_sent_title),
                    0));

            // This call expects a theme for the current organization, unlike onCreateView, which
            // checks for null.
            tabBar.initTabs(items,
                    MessageFolder.INBOX.getValue(),
                    ContextProvider.getThemeForCurrentOrganization().getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));

            updateInboxTabCount();
        }
        //if no sent folder is shown, show just inbox with no tab bar
        else if (inboxFragment != null) {
            getChildFragmentManager().beginTransaction().show(inboxFragment).commit();
                    bottomNavLayout.setVisibility(View.GONE);
        }
        //if no inbox folder is shown, show just sent with no tab bar
        else if (sentFragment != null) {
            getChildFragmentManager().beginTransaction().show(sentFragment).commit();
            bottomNavLayout.setVisibility(View.GONE);
        }
        else if (MessageListFragment.canSendMessage()){
            noListFragment = MessageListFragment.newInstance(MessageFolder.NO_LIST);
            getChildFragmentManager().beginTransaction().add(R.id.wp_msg_list_container, noListFragment).show(noListFragment).commit();
            bottomNavLayout.setVisibility(View.GONE);
        }
        else {
            getActivity().finish();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // The compose flow is started from the first list that exists, in the same order as the
        // folder setup.
        if (inboxFragment != null) {
            maybeShowAskedQuestion(getArguments(), inboxFragment);
        } else if (sentFragment != null) {
            maybeShowAskedQuestion(getArguments(), sentFragment);
        } else if (noListFragment != null) {
            maybeShowAskedQuestion(getArguments(), noListFragment);
        }

    }

    /**
     * @return true if the ask-question request has already been handled, false otherwise
     */
    public boolean isAskedQuestionShown() {
        return askedQuestionShown;
    }

    // Starts the compose flow once if the arguments ask for it
    private void maybeShowAskedQuestion(Bundle bundle, MessageListFragment messageListFragment) {
        // If no ask-question argument is present, the request counts as handled, so later resumes
        // skip it.
        if (bundle == null || !bundle.containsKey(MessagesActivity.ASK_QUESTION_EXTRA)) {
            askedQuestionShown = true;
            return;
        }

        // The compose flow starts only when the argument is true and has not run yet. The flag
        // then blocks a repeat on later resumes.
        if (bundle.getBoolean(MessagesActivity.ASK_QUESTION_EXTRA, false) && !askedQuestionShown) {
            messageListFragment.startComposeFlow(getContext());
            askedQuestionShown = true;
        }
    }

    /**
     * Clears the highlight of the given message in the inbox.
     * @param message which message is being selected
     */
    public void onMessageCreated(Message message) {
        if (inboxFragment != null) {
            inboxFragment.clearMessageHighlight(message);
        }
    }
}
