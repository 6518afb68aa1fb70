/*
 * Shows one message folder as a paged, swipeable list and launches the compose flows for new
 * messages. The folder comes in as a fragment argument read in onCreate, views are bound in
 * onCreateView, and onViewCreated builds the adapter before starting the first fetch, so
 * refreshMessages relies on the recycler view and adapter already existing. refreshMessages
 * reloads from the first page and loadMessages appends later pages. Both hand their results to
 * applyLoadResult, which updates the shared messages list, the pagination state and the list model
 * the adapter reads, then requests further pages until the list holds 25 entries or the server
 * reports no more. The isLoading flag keeps loadMessages from starting a second request while one
 * is pending, and the Sent folder also reloads on a local broadcast sent after the user sends a
 * message.
 */
package epic.mychart.android.library.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.BottomButton;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.community.CommunityDataSourceDialog;
import epic.mychart.android.library.community.CommunityUpdateStatusManager;
import epic.mychart.android.library.customobjects.ObjectContainer;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.customviews.GrowableRecyclerView;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.sharedcontrol.CommunityDataSourceFragment;
import epic.mychart.android.library.sharedmodel.IncrementalLoadingTracker;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class MessageListFragment extends MyChartFragment {
    private View loadingView;
    private View communityLoadingView;
    private SwipeRefreshLayout swipeRefresh;
    private GrowableRecyclerView recyclerView;
    private MessageListAdapter adapter;

    private TextView emptyView;
    private LinearLayout errorBanner;
    private TextView errorText;
    private BottomButton newMessageButton;

    /**
     * Folder shown by this fragment. It is INBOX when the bundle lacks the key, and stays null
     * when the fragment has no arguments at all.
     */
    private MessageService.MessageFolder folder;
    /**
     * Set when a list request starts and cleared by its callback. loadMessages returns immediately
     * while it is true.
     */
    private boolean isLoading;
    /**
     * Taken from the server's load-more flag on each successful load. It drives both the chained
     * loads in canLoadMore and the trailing null footer entry.
     */
    private boolean hasMoreMessages;
    /**
     * Position string returned by the server in the path without HAPPY_TOGETHER, passed back on
     * the next page request. refreshMessages asks with null instead.
     */
    private String paginationPosition;
    private AlertDialog typeDialog;

    /**
     * Backing list for the adapter through listModel. A trailing null entry may be appended as a
     * footer, so any code reading it must allow for null.
     */
    private final List<Message> messages = new ArrayList<>();
    /**
     * Per-organization loading trackers from the latest load when HAPPY_TOGETHER is available.
     * They are passed back to the server on the next page request.
     */
    private final List organizations = new ArrayList<>();
    /**
     * Built during field initialization, when paginationPosition and hasMoreMessages still hold
     * their defaults of null and false. Later values reach it through setTitle, setSelected and
     * setExtraItems in applyLoadResult.
     */
    private final RecipientSelection listModel = new RecipientSelection(messages, paginationPosition, hasMoreMessages, organizations);
    /**
     * Organizations reported with errors on the latest load. A non-empty list shows the error
     * banner and is the data shown in the popup opened from it.
     */
    private final List<OrganizationInfo> orgInfos = new ArrayList<>();

    /**
     * Creates an instance of {@link MessageListFragment} with the appropriate arguments set.
     *
     * @param folder - The {@link epic.mychart.android.library.messages.MessageService.MessageFolder} that the fragment
     *               displays.
     *
     * @return The instance of {@link MessageListFragment}
     */
    public static MessageListFragment newInstance(MessageService.MessageFolder folder) {
        MessageListFragment fragment = new MessageListFragment();
        Bundle args = new Bundle();
        // The folder is stored as its integer value under a string key, and readArguments reads it
        // back with the same literal.
        args.putInt(".messages.MessageService#KEY_MESSAGE_FOLDER", folder.getValue());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional. Without them readArguments is skipped, so folder stays null and
        // the Sent receiver is never registered.
        Optional.ofNullable(getArguments()).ifPresent(this::readArguments);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wp_msg_list_fragment, container, false);
        loadingView = rootView.findViewById(R.id.wp_messages_Loading);
        swipeRefresh = rootView.findViewById(R.id.wp_messages_root);
        recyclerView = rootView.findViewById(R.id.wp_Messages);
        emptyView = rootView.findViewById(R.id.wp_Messages_Empty);
        errorBanner = rootView.findViewById(R.id.wp_msg_h2g_error_banner_container);
        errorText = rootView.findViewById(R.id.wp_msg_h2g_error_banner);
        newMessageButton = rootView.findViewById(R.id.wp_message_new);
        communityLoadingView = rootView.findViewById(R.id.wp_community_list_loading);

        // Pull-to-refresh goes through refreshMessages, so it discards loaded pages and starts
        // again from the first.
        swipeRefresh.setOnRefreshListener(this::refreshMessages);
        // The button is made visible and wired only when composing is allowed. Otherwise it keeps
        // the visibility set in the layout.
        if (canSendMessage()) {
            newMessageButton.setVisibility(View.VISIBLE);
            newMessageButton.setRecyclerView(recyclerView);
            // The click listener is registered through the AppDynamics instrumentation helper, so
            // the tap goes to onNewMessageClick.
            InstrumentationCallbacks.setOnClickListenerCalled(newMessageButton, this::onNewMessageClick);
        }
        // The theme can be null for the current organization, and the refresh spinner then keeps
        // its default colors.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            swipeRefresh.setColorSchemeColors(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the Sent folder registered the receiver in readArguments, so only it unregisters.
        // This is skipped if no context is available by then.
        if (folder == MessageService.MessageFolder.SENT) {
            Optional.ofNullable(getContext()).ifPresent(this::unregisterRefreshReceiver);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before refreshMessages runs, because the load callbacks notify
        // it.
        setUpRecyclerView();
        refreshMessages();
    }

    /**
     * Returns {@code true} if the user can compose a message, either because the active user has the
     * MEDICALADVICE security point or because customer service messaging is enabled.
     *
     * @return If the user can compose a message
     */
    public static boolean canSendMessage() {
        boolean isCustomerServiceEnabled = BaseFeatureType.GET_CUSTOMER_SERVICE.isFeatureEnabled();
        boolean canSendMedadvice = MyChartPerson.hasSecurityPoint("MEDICALADVICE", ProxyUser.getActivePerson());

        // Either permission is enough to show the button. startComposeFlow repeats the same two
        // checks to choose the route.
        return canSendMedadvice || isCustomerServiceEnabled;
    }

    /**
     * Resets the swiped holder and refreshes the list for the given message.
     *
     * @param message the message that needs to be updated
     */
    public void refreshAfterSwipe(Message message, MessageViewHolder holder) {
        // Returns the swiped row to its resting position before the adapter is told about the
        // change.
        holder.resetSwipe();
        int position = messages.indexOf(message);
        // A message not found in the list gives -1 and is ignored. The full data-set notification
        // afterwards rebinds every row.
        if (position >= 0) {
            adapter.notifyItemRemoved(position);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the given message as having been read.
     *
     * @param message The {@link Message} to set read
     */
    public void setMessageHighlighted(Message message) {
        int position = messages.indexOf(message);
        if (position >= 0) {
            // Updates the instance held in the list, which indexOf matches by equals and so may
            // differ from the argument. Only that one row is redrawn.
            messages.get(position)
                    .setRead(true);
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Sets the given message to no longer highlight a related incomplete task.
     *
     * @param message The {@link Message} to update.
     */
    public void clearMessageHighlight(Message message) {
        int position = messages.indexOf(message);
        if (position >= 0) {
            messages.get(position)
                    .setHasIncompleteTask(false);
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Removes a message that has been deleted.
     *
     * @param message the message that needs to be updated
     */
    public void removeMessage(Message message) {
        int position = messages.indexOf(message);
        if (position >= 0) {
            // Removing by index and notifying the same index keeps the adapter's positions in step
            // with the list.
            messages.remove(position);
            adapter.notifyItemRemoved(position);
        }
    }

    /**
     * Refreshes the message list and clears all loaded messages.
     */
    public void refreshMessages() {
        // A NO_LIST folder never calls the server. The view simply settles into its empty state,
        // and updateViewVisibility hides the empty text for this folder.
        if (folder == MessageService.MessageFolder.NO_LIST) {
            updateViewVisibility();
            return;
        }

        // Resets the paging state of GrowableRecyclerView before a fresh first-page request.
        recyclerView.resetLoadState();
        isLoading = true;
        // A null position and null organizations request the first page. The current list stays on
        // screen until a successful response clears it.
        MessageService.getMessageList(
                null,
                null,
                folder,
                new MessageService.MessageListCallback() {
                    @Override
                    public void onFailure(ServiceResponse errorResponse) {
                        // The flag is cleared even though dismissing the dialog finishes the
                        // activity.
                        MessageListFragment.this.isLoading = false;

                        // A failed first page shows a generic server error dialog. Dismissing it
                        // finishes the hosting activity.
                        DialogUtil.showMessageDialog(getContext(),
                                0,
                                R.string.wp_generic_servererror,
                                0,
                                new DialogUtil.DialogCallback() {
                                    @Override
                                    public void onPositiveClick(DialogInterface dialog, int which) {
                                    }

                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        MessageListFragment.this.getActivity()
                                                .finish();
                                    }
                                });
                    }

                    @Override
                    public void onSuccess(ObjectContainer messageContainer, List<IncrementalLoadingTracker> sections, List errorOrgInfos) {
                        // Both lists are cleared only on success, so the new first page replaces
                        // the old content instead of being appended to it.
                        messages.clear();
                        orgInfos.clear();

                        // errorOrgInfos may be null or empty. In either case orgInfos stays empty
                        // and the banner is hidden on the next visibility update.
                        if (errorOrgInfos != null && !errorOrgInfos.isEmpty()) {
                            orgInfos.addAll(errorOrgInfos);
                        }

                        applyLoadResult(messageContainer, sections);

                        // Check if we need to make another request
                        if (canLoadMore()) {
                            // Requests the next page while the server reports more and fewer than
                            // 25 entries are held. applyLoadResult has already cleared isLoading,
                            // so loadMessages is not blocked.
                            loadMessages();
                        }
                    }
                }
        );
    }

    /**
     * Shows the appropriate UI for composing a new message based upon the available message types.
     */
    public void startComposeFlow(Context context) {
        boolean isCustomerServiceEnabled = BaseFeatureType.GET_CUSTOMER_SERVICE.isFeatureEnabled();
        boolean canSendMedadvice = MyChartPerson.hasSecurityPoint("MEDICALADVICE", ProxyUser.getActivePerson());

        // With both permissions the user picks the type, with one of them that type opens
        // directly, and with neither nothing happens.
        if (canSendMedadvice && isCustomerServiceEnabled) {
            showMessageTypeDialog(context);
        } else if (isCustomerServiceEnabled) {
            startActivity(ComposeActivity.createIntent(context, Message.MessageType.kMessageTypeCustomerService));
        } else if (canSendMedadvice) {
            // When external messaging is enabled, medical advice first looks up the user's
            // organizations in startMedicalAdviceCompose.
            if (TextViewUtil.isExternalMessagingEnabled()) {
                startMedicalAdviceCompose();
            } else {
                startActivity(ComposeActivity.createIntent(context, Message.MessageType.kMessageTypeMedicalAdvice));
            }
        }
    }

    /**
     * Error click listener that takes the user to organizations with errors.
     *
     * @param v the error view that was clicked
     */
    private void onErrorBannerClick(View v) {
        String title = getString(R.string.wp_community_msg_popup_title);
        // Passes the error organizations to a popup shown on the activity's fragment manager, so
        // the fragment must be attached when the banner is clicked.
        CommunityDataSourceFragment.newInstance(orgInfos, title)
                .show(getActivity().getSupportFragmentManager(), "OrganizationInfoPopup");
    }

    /**
     * Extracts the message folder from the provided {@link Bundle}.
     *
     * @param args The {@link Bundle} containing the folder.
     */
    private void readArguments(Bundle args) {
        // A missing key falls back to INBOX's integer value before it is converted back to the
        // enum.
        folder = MessageService.MessageFolder.getEnum(args.getInt(".messages.MessageService#KEY_MESSAGE_FOLDER", MessageService.MessageFolder.INBOX.getValue()));
        if (folder == MessageService.MessageFolder.SENT) {
            // Registered once per fragment instance and paired with unregistration in onDestroy.
            Optional.ofNullable(getContext()).ifPresent(this::registerRefreshReceiver);
        }
    }

    private void registerRefreshReceiver(Context context) {
        // Listens on the local broadcast channel only for the compose screen's sent-message
        // action.
        BroadcastManager.registerLocalReceiver(context, refreshReceiver, "epic.mychart.android.library.broadcast.ComposeActivity#ACTION_USER_SENT_MESSAGE");
    }

    private void unregisterRefreshReceiver(Context context) {
        BroadcastManager.unregisterReceiver(context, refreshReceiver);
    }

    /*
     * Broadcast receiver that refreshes the Sent folder when the user sends a new message.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            // Any send triggers a full reload from the first page rather than an append.
            refreshMessages();
        }
    };

    /**
     * Click callback for the new message button, which launches the new message flow.
     *
     * @param view The view that was clicked.
     */
    private void onNewMessageClick(View view) {
        startComposeFlow(getContext());
    }

    /**
     * Instantiates the recycler view, including its associated adapter and listeners.
     */
    private void setUpRecyclerView() {
        // The adapter reads listModel instead of messages directly. Both click callbacks first
        // check that the message is still in the list, and do nothing when the host is a different
        // activity type.
        adapter = new MessageListAdapter(getContext(), listModel, folder, new MessageService.MessageClickListener() {
            @Override
            public void onItemClick(Message message, View v) {
                FragmentActivity activity = getActivity();
                if (activity instanceof MessagesActivity && messages.indexOf(message) >= 0) {
                    ((MessagesActivity) activity).showMessageDetails(folder, message, v);
                }
            }

            @Override
            public void onItemLinkClick(Message message, MessageViewHolder holder) {
                FragmentActivity activity = getActivity();
                if (activity instanceof MessageService.MessageSelectionListener && messages.indexOf(message) >= 0) {
                    ((MessageService.MessageSelectionListener)activity).onMessageSelected(message, folder, holder);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // GrowableRecyclerView raises these paging events as the user scrolls. onLoadMore passes
        // through the same isLoading guard as the chained loads.
        recyclerView.setPagingListener(new GrowableRecyclerView.PagingListener() {
            @Override
            public void onScrolledAwayFromTop() {
                // Pull-to-refresh is turned off while the list is scrolled down, so a downward
                // drag scrolls the list instead of refreshing it. It is turned back on in onScrolledToTop.
                swipeRefresh.setEnabled(false);
            }

            @Override
            public void onLoadMore() {
                loadMessages();
            }

            @Override
            public void onScrolledToTop() {
                swipeRefresh.setEnabled(true);
            }
        });

        // Handle swipe actions for messages
        ItemTouchHelper.SimpleCallback itemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                FragmentActivity activity = getActivity();
                if (activity instanceof MessageService.MessageSelectionListener && viewHolder instanceof MessageViewHolder) {
                    // The holder's adapter position is used directly as an index into messages.
                    int position = viewHolder.getAdapterPosition();
                    ((MessageService.MessageSelectionListener)activity).onMessageSelected(messages.get(position), folder, (MessageViewHolder)viewHolder);
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                if (viewHolder instanceof MessageViewHolder) {
                    // A dX of 0 keeps the previous reveal state. A negative dX (swiping left)
                    // reveals the delete side, so dX = -40 sets it true and dX = 40 sets it false.
                    if (dX != 0) {
                        ((MessageViewHolder)viewHolder).setDeleteRevealed(dX < 0);
                    }
                    // Only the holder's cell root view is translated by dX, not the whole item
                    // view.
                    ItemTouchHelper.Callback.getDefaultUIUtil().onDraw(c, recyclerView, ((MessageViewHolder)viewHolder).getCellRoot(), dX, dY, actionState, isCurrentlyActive);
                }
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Loads the next page of messages unless a load is already in progress.
     */
    private void loadMessages() {
        // Returns while a first-page or next-page request is pending. The flag is cleared by
        // applyLoadResult on success or by the failure callback.
        if (isLoading) return;

        isLoading = true;
        // Sends back the saved position string and organization trackers, so the server continues
        // where the previous page ended.
        MessageService.getMessageList(paginationPosition, organizations, folder, new MessageService.MessageListCallback() {
            @Override
            public void onFailure(ServiceResponse errorResponse) {
                // A failed page only shows a snackbar. The loaded messages and the footer entry
                // stay as they were.
                ViewUtil.showSnackbarError(recyclerView);
                isLoading = false;
            }

            @Override
            public void onSuccess(ObjectContainer messageContainer, List<IncrementalLoadingTracker> sections, List newOrgInfos) {
                // Drops the null footer left by the previous load before appending, which keeps
                // the footer at the end. For example, [m1, m2, null] becomes [m1, m2] and then
                // [m1, m2, m3, m4, null].
                if (messages.get(messages.size() - 1) == null) {
                    // Remove the end message item
                    messages.remove(messages.size() - 1);
                }

                // Each page's error report replaces the previous list of error organizations
                // instead of being merged with it.
                orgInfos.clear();

                if (newOrgInfos != null && !newOrgInfos.isEmpty()) {
                    orgInfos.addAll(newOrgInfos);
                }

                applyLoadResult(messageContainer, sections);

                // Check if we need to make another request
                if (canLoadMore()) {
                    loadMessages();
                }
            }
        });
    }

    /**
     * Shared by the first-page and next-page success paths. It tags each new message with the
     * folder, appends them, updates pagination from the container's extra elements, adds the
     * footer, notifies the adapter and updates visibility.
     */
    private void applyLoadResult(ObjectContainer messageContainer, List sections) {
        // update messages list
        for (Message message : (List<Message>) messageContainer.getObjectList()) {
            message.setMessageFolder(folder);
        }
        messages.addAll(messageContainer.getObjectList());

        // With HAPPY_TOGETHER, paging is tracked per organization through sections plus one
        // combined load-more flag. Otherwise it uses a single PositionInfo string and a LoadMore
        // flag.
        if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.HAPPY_TOGETHER)) {
            organizations.clear();
            organizations.addAll(sections);
            listModel.setExtraItems(organizations);

            // Boolean.parseBoolean returns false for a missing (null) value or any text other than
            // true, ignoring case, and false ends the paging.
            hasMoreMessages = Boolean.parseBoolean((String) messageContainer.getExtraElements().get(".messages.MessageService#KEY_LOAD_MORE_FOR_ALL_ORGS"));
        } else {
            // The position string is also given to the list model through setTitle.
            paginationPosition = (String) messageContainer.getExtraElements().get("PositionInfo");
            listModel.setTitle(paginationPosition);

            hasMoreMessages = Boolean.parseBoolean((String) messageContainer.getExtraElements().get("LoadMore"));
        }

        listModel.setSelected(hasMoreMessages);

        // Add a trailing empty item to the list.
        if (hasMoreMessages || MyChartPerson.hasSecurityPoint("MEDICALADVICE", ProxyUser.getActivePerson())) {
            // The null entry is added when more pages exist or when the user has MEDICALADVICE,
            // even if there are zero messages. isListEmpty treats a lone null as empty.
            messages.add(null);
        }

        // A full notification is used because the footer may have been removed and new items added
        // in the same update.
        adapter.notifyDataSetChanged();

        // Cleared before updateViewVisibility and before the caller's canLoadMore check, so the
        // chained loadMessages call can proceed.
        isLoading = false;
        updateViewVisibility();
    }

    /**
     * Returns {@code true} if there are more messages that can be loaded.
     *
     * @return If there are more messages to load.
     */
    private boolean canLoadMore() {
        // Load more only while there are more to get and fewer than 25 messages are loaded
        return hasMoreMessages && messages.size() < 25;
    }

    /**
     * Uses the message list to determine if the list is empty
     *
     * @return true if the list is empty
     */
    private boolean isListEmpty() {
        // A list holding only the footer null counts as empty. For example, [] and [null] are
        // empty, while [m1, null] is not.
        return messages.isEmpty() || (messages.size() == 1 && messages.get(0) == null);
    }

    /**
     * Updates the visibility of the loading/empty/list views.
     */
    public void updateViewVisibility() {
        // Runs after every successful load and for NO_LIST. It hides the initial loading view and
        // stops the pull-to-refresh spinner.
        loadingView.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        if (isListEmpty()) {
            swipeRefresh.setVisibility(View.GONE);
            // For NO_LIST both the list and the empty text are hidden, so neither is shown.
            if (folder == MessageService.MessageFolder.NO_LIST) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            emptyView.setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.VISIBLE);
        }

        // The banner is updated on every call, so it follows the latest orgInfos.
        showErrorBanner();
    }

    /**
     * Shows the community error banner if any organizations were reported.
     */
    private void showErrorBanner() {
        // The banner is shown while organization errors are reported and hidden once they
        // clear.
        if (!orgInfos.isEmpty()) {
            errorBanner.setVisibility(View.VISIBLE);
            errorText.setText(getString(R.string.wp_community_msg_error));
            InstrumentationCallbacks.setOnClickListenerCalled(errorBanner, this::onErrorBannerClick);
            // In right-to-left layouts the banner text is aligned to its end edge through gravity.
            if (getResources().getBoolean(R.bool.wp_is_right_to_left)) {
                errorText.setGravity(Gravity.END);
                errorText.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            }
        } else {
            errorBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a dialog to choose between a medical advice and a customer service message.
     *
     * @param context A Context instance.
     */
    public void showMessageTypeDialog(final Context context) {
        // Index 0 is medical advice and index 1 is customer service. onMessageTypeSelected relies
        // on this order.
        CharSequence[] typeOptions = new CharSequence[2];
        typeOptions[0] = CustomStrings.getStringValue(context, CustomStrings.StringType.MED_ADVICE_TYPE);
        typeOptions[1] = CustomStrings.getStringValue(context, CustomStrings.StringType.CUST_SVC_TYPE);

        typeDialog = null;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setCancelable(true);
        builder.setTitle(R.string.wp_message_type_title);
        builder.setItems(typeOptions, (dialog, which) -> onMessageTypeSelected(context, dialog, which));
        builder.setNegativeButton(R.string.wp_generic_cancel, this::onTypeDialogCancel);

        // Kept in a field so the Cancel button handler can cancel it.
        typeDialog = builder.create();

        typeDialog.show();
    }

    /**
     * Starts composing the message type picked in the type dialog.
     */
    private void onMessageTypeSelected(Context context, DialogInterface dialog, int which) {
        // which is the index of the tapped item from setItems. Any other value does nothing.
        switch (which) {
            case 0:
                // Same routing as startComposeFlow: with external messaging, the organization
                // lookup runs before compose opens.
                if (TextViewUtil.isExternalMessagingEnabled()) {
                    startMedicalAdviceCompose();
                } else {
                    startActivity(ComposeActivity.createIntent(context, Message.MessageType.kMessageTypeMedicalAdvice));
                }
                break;
            case 1:
                startActivity(ComposeActivity.createIntent(context, Message.MessageType.kMessageTypeCustomerService));
                break;
        }
    }

    private void onTypeDialogCancel(DialogInterface dialog, int which) {
        // Cancels the dialog stored by showMessageTypeDialog rather than using the dialog
        // argument.
        typeDialog.cancel();
    }

    /**
     * Fetches the community organizations the active user can message, then starts composing a medical advice
     * message based upon the result.
     */
    public void startMedicalAdviceCompose() {
        // The loading overlay is shown while organizations are fetched and hidden again in
        // onOrganizationsLoaded.
        communityLoadingView.setVisibility(View.VISIBLE);
        CommunityUpdateStatusManager.fetchOrganizationsWithAccess(new CommunityUpdateStatusManager.AccessibleOrganizationsListener() {
            @Override
            public void onOrganizationsLoaded(List<OrganizationInfo> organizations) {
                // With more than one organization the user picks one. With one or none, compose
                // opens without an organization.
                if (organizations.size() > 1) {
                    final CommunityDataSourceDialog dialog = CommunityDataSourceDialog.newInstance(organizations,
                            getString(R.string.wp_msg_organization_select));
                    // Choosing an organization opens compose for it and then dismisses the picker.
                    dialog.setListener(info -> startCompose(dialog, info));
                    dialog.show(getActivity().getSupportFragmentManager(),
                            "OrganizationInfoFragment");
                } else {
                    Context context = getContext();
                    startActivity(ComposeActivity.createIntent(context, Message.MessageType.kMessageTypeMedicalAdvice));
                }

                communityLoadingView.setVisibility(View.GONE);
            }

            private void startCompose(CommunityDataSourceDialog dialog, OrganizationInfo info) {
                Context context = getContext();
                startActivity(ComposeActivity.createIntent(context, Message.MessageType.kMessageTypeMedicalAdvice, info));
                dialog.dismiss();
            }

            @Override
            public void onFailure() {
                // A failed lookup shows the generic server error. Dismissing it finishes the
                // hosting activity.
                DialogUtil.showMessageDialog(getContext(),
                        0,
                        R.string.wp_generic_servererror,
                        0,
                        new DialogUtil.DialogCallback() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog, int which) {
                    }

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        MessageListFragment.this.getActivity()
                                .finish();
                    }
                });
            }
        }, "51");
    }
}
