/*
 * Shows one campaign card inside a host that must implement CampaignCardListener. The card comes
 * from the arguments that newInstance sets, and onCreateView fills in the title, image, body, info
 * link, action status, action link and last-visited text from it. Clicking the action or info link
 * opens a hyperlink, a scheduling deep link or a detail activity, then audits the click; a
 * completed action also notifies the listener and sends a local refresh broadcast. The dismiss
 * button either dismisses at once or opens a confirm dialog, and dismissDialogVisible carries that
 * dialog's open state across recreation so onActivityCreated can reopen it.
 */
package epic.mychart.android.library.campaigns;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.IntentUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.general.WpPatient;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Optional;

/**
 * Fragment class that represents a single campaign card.
 */

public class CampaignCardFragment extends MyChartFragment
{
    /**
     * Read from the arguments in onCreate and stays null without them; onCreateView and every
     * setup method dereference it without a check, so the fragment must be built through
     * newInstance.
     */
    private CampaignCard campaignCard;
    private ImageView cardImage;
    private ImageView dismissButton;
    private TextView bodyText;
    private TextView infoLinkText;
    private RelativeLayout actionStatusLayout;
    private ImageView actionStatusIcon;
    private TextView actionStatusText;
    private View actionSeparator;
    private RelativeLayout actionLinkLayout;
    private ImageView actionLinkIcon;
    private TextView actionLinkText;
    private TextView lastVisitedText;

    /**
     * Set in onAttach from the activity or the parent fragment and cleared in onDetach;
     * dismissCard and performActionButton call it unchecked, so they rely on the fragment being
     * attached.
     */
    private CampaignCardListener listener;

    /**
     * Listener for the CampaignCardFragment. Use this to receive notifications when a
     * campaign is dismissed or the action button is clicked.
     */
    public interface CampaignCardListener {
        /**
         * Fired when a campaign is dismissed
         * @param dismissedFragment The CampaignCardFragment that was dismissed
         */
        void onCampaignDismissed(CampaignCardFragment dismissedFragment);

        /**
         * Fired when the campaign action link was clicked.
         */
        void onCampaignActionPerformed();
    }

    /**
     * True from the moment the confirm dialog is shown until any of its three callbacks fires, and
     * written into the saved state by onSaveInstanceState.
     */
    private boolean dismissDialogVisible;

    /**
     * Sets up the action link, with a glyph matching the type of the action button.
     */
    private void setupActionLink()
    {
        // The card's scheduling-action flag hides the link before the button is looked at, even
        // when the card has an action button.
        if (campaignCard.hasSchedulingAction()) {
            hideActionLink();
            return;
        }

        CampaignButton campaignButton = campaignCard.getActionButton();
        if (campaignButton != null) {
            actionSeparator.setVisibility(View.VISIBLE);
            actionLinkLayout.setVisibility(View.VISIBLE);

            // With no theme for the current organization, the link keeps the text color from the
            // layout.
            IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
            if (theme != null) {
                actionLinkText.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
            }
            actionLinkText.setText(campaignButton.getLabel());

            // Pick appropriate glyph for action link
            switch (campaignButton.getActionType()) {
                case HYPERLINK:
                    actionLinkIcon.setImageResource(R.drawable.wp_icon_openurl);
                    break;
                case SCHEDULING:
                    // A scheduling button gets its glyph only when AppointmentService allows
                    // scheduling; otherwise the link and separator are hidden, so the user cannot
                    // start that flow.
                    if (AppointmentService.canSchedule()) {
                        actionLinkIcon.setImageResource(R.drawable.wp_icon_action_schedule);
                    } else {
                        hideActionLink();
                    }
                    break;
                // Any other action type hides the action link.
                default:
                hideActionLink();
            }

            // Set appropriate color for the icon
            if (actionLinkLayout.getVisibility() == View.VISIBLE) {
                Drawable actionLinkIconDrawable = actionLinkIcon.getDrawable();
                UiUtil.colorifyDrawable(getContext(), actionLinkIconDrawable);
            }

            // The click listener is attached whatever the switch decided; a GONE layout takes no
            // clicks, and performActionButton checks the action type again on its own.
            InstrumentationCallbacks.setOnClickListenerCalled(actionLinkLayout, new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    performActionButton(campaignCard);
                }
            });
        } else {
            hideActionLink();
        }
    }

    /**
     * Hides the separator together with the link so no orphan divider stays above an empty row.
     */
    private void hideActionLink()
    {
        actionSeparator.setVisibility(View.GONE);
        actionLinkLayout.setVisibility(View.GONE);
    }

    /**
     * Sets up the action status, which shows whether the campaign's action was scheduled or requested.
     */
    private void setupActionStatus()
    {
        String actionStatusTextString = "";
        boolean campaignHasActionStatus = false;
        // Both statuses use this same completed-step icon; only the text differs.
        int actionStatusIconID = R.drawable.wp_icon_prep_step_complete;

        // If we're scheduled, we need to show that.
        if (campaignCard.isScheduled()) {
            // Checked before isRequested, so a card that is both scheduled and requested shows the
            // scheduled text.
            campaignHasActionStatus = true;
            actionStatusTextString = getContext().getString(R.string.wp_campaign_action_status_scheduled);
        }
        // Otherwise, if we've made a request, we need to show that instead.
        else if (campaignCard.isRequested()) {
            campaignHasActionStatus = true;
            actionStatusTextString = getContext().getString(R.string.wp_campaign_action_status_requested);
        }

        // Display that status, if we have one.
        if (campaignHasActionStatus) {
            actionStatusLayout.setVisibility(View.VISIBLE);
            actionStatusIcon.setImageResource(actionStatusIconID);
            actionStatusText.setText(actionStatusTextString);
        }
        // Otherwise, don't show any of these views.
        else {
            actionStatusLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The activity is tried before the parent fragment. If neither implements the listener,
        // attaching throws IllegalArgumentException, so the card cannot run without someone to
        // receive dismiss and action events.
        if (context instanceof CampaignCardListener) {
            listener = (CampaignCardListener)context;
        }
        else if (getParentFragment() instanceof CampaignCardListener) {
            listener = (CampaignCardListener)getParentFragment();
        }
        else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // The key must match the one newInstance writes, or campaignCard stays null.
            campaignCard = args.getParcelable(".springboard.WPPatientCampaignFragment#ARG_CAMPAIGN");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View v = inflater.inflate(R.layout.wp_spr_patient_campaigns_item_fragment, container, false);
        TextView title = (TextView)v.findViewById(R.id.wp_campaigncardlistitem_title);

        title.setText(campaignCard.getTitle());

        cardImage = (ImageView)v.findViewById(R.id.wp_campaigncardlistitem_image);
        // Each setup call comes after the view it uses is found, since the setup methods read the
        // view fields directly.
        loadImage();

        dismissButton = (ImageView)v.findViewById(R.id.wp_campaigncardlistitem_dismiss);
        setupDismissButton();

        bodyText = (TextView)v.findViewById(R.id.wp_campaigncardlistitem_text);
        setupText();

        infoLinkText = (TextView)v.findViewById(R.id.wp_campaigncardlistitem_infoLink);
        setupInfoLink();

        actionStatusLayout = (RelativeLayout)v.findViewById(R.id.wp_campaigncardlistitem_actionStatus);
        actionStatusIcon = (ImageView)v.findViewById(R.id.wp_campaigncardlistitem_actionStatusIcon);
        actionStatusText = (TextView)v.findViewById(R.id.wp_campaigncardlistitem_actionStatusText);
        setupActionStatus();

        actionSeparator = v.findViewById(R.id.wp_campaigncardlistitem_action_separator);
        actionLinkLayout = (RelativeLayout)v.findViewById(R.id.wp_campaigncardlistitem_action_link);
        actionLinkIcon = (ImageView)v.findViewById(R.id.wp_campaigncardlistitem_action_link_icon);
        actionLinkText = (TextView)v.findViewById(R.id.wp_campaigncardlistitem_action_link_text);
        // Runs after all four action views are assigned, because both setupActionLink and
        // hideActionLink touch the separator and the layout.
        setupActionLink();

        lastVisitedText = (TextView)v.findViewById(R.id.wp_campaigncardlistitem_action_link_last_visited_text);
        setupLastVisited();

        return v;
    }

    /**
     * The index goes in as an Integer extra under the receiver's patient-index key.
     */
    private static void addPatientIndexExtra(@NonNull Intent intent, @NonNull Integer patientIndex) {
        intent.putExtra("SpringboardBroadcastReceiver#EXTRA_PATIENT_INDEX", patientIndex);
    }

    /**
     * Only HYPERLINK and SCHEDULING actions go on past the switch, and a link that fails to open
     * returns early, so no audit, listener call or broadcast happens. Any exception shows the
     * generic server error snackbar, but only while the fragment still has a view.
     */
    private void performActionButton(@NonNull CampaignCard campaignCard)
    {
        try {
            if (campaignCard != null && getContext() != null) {
                CampaignButton campaignButton = campaignCard.getActionButton();
                switch (campaignButton.getActionType()) {
                    case HYPERLINK:
                        // The destination URL is lower-cased before openLink parses its scheme.
                        String linkUrl = TextUtil.toLowerCaseUs(campaignButton.getDestinationUrl());
                        if (!openLink(linkUrl)) {
                            return;
                        }
                        break;
                    case SCHEDULING:
                        // Open the scheduling flow.
                        HashMap<String, String> params = new HashMap<>();
                        // Example: campaign id "42" with workflow "W" and an empty display reason
                        // gives the parameters {campaignID=42, workflow=W}; empty values are left
                        // out, not sent blank.
                        params.put("campaignID", campaignCard.getCampaignId());
                        // check if workflow is specified
                        if (!TextUtil.isEmpty(campaignCard.getActionButton().getSchedulingWorkflow())) {
                            params.put("workflow", campaignCard.getActionButton().getSchedulingWorkflow());
                        }

                        // check if display reason is specified
                        if (!TextUtil.isEmpty(campaignCard.getActionButton().getDisplayReason())) {
                            params.put("rfvId", campaignCard.getActionButton().getDisplayReason());
                        }

                        String schedulingUrl = DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.SCHEDULING, params);
                        // Any result other than ExecuteSuccess stops here, without auditing or
                        // notifying.
                        if (DeepLinkManager.executeUrl(getContext(), schedulingUrl) != WPAPIDeepLinkExecuteResult.ExecuteSuccess) {
                            return;
                        }
                        break;
                    default:
                        return;
                }

                // Auditing comes first, then the listener, whose shown implementation removes the
                // host campaigns fragment, and last the broadcast that asks campaign trackers to
                // refresh.
                CampaignsService.auditCampaign(campaignCard.getCampaignId(), CampaignsService.CampaignAuditAction.ACTIONLINKCLICK);
                listener.onCampaignActionPerformed();

                Intent i = new Intent("epic.mychart.android.library.broadcast.SpringboardBroadcastReceiver#ACTION_PATIENT_CAMPAIGNS_REFRESH");
                // The patient-index extra is added only when there is an active patient whose
                // index is not null; otherwise the broadcast goes without it.
                Optional.ofNullable(ProxyUser.getActivePatient())
                        .map(WpPatient::getPatientIndex)
                        .ifPresent(index -> addPatientIndexExtra(i, index));
                // Tell anyone who's tracking campaigns that they should refresh it.
                BroadcastManager.sendLocalBroadcast(getContext(), i);
            }
        }
        catch (Exception ex) {
            View fragmentView = getView();
            if (fragmentView != null) {
                Snackbar.make(fragmentView, getString(R.string.wp_generic_servererror), Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns false only when the URL has no scheme (a relative-URL toast is shown) or when a deep
     * link fails with a non-empty error message. A deep link that fails with an empty message, and
     * the browser path even when no browser intent can be built, both return true, so the caller
     * goes on to audit.
     */
    private boolean openLink(@NonNull String linkUrl)
    {
        // Example: a bare host with no scheme parses to a null or empty scheme and takes this
        // branch.
        if (TextUtil.isEmpty(Uri.parse(linkUrl).getScheme())) {
            Toast.makeText(getContext(), getString(R.string.wp_campaign_relative_url_error), Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (DeepLinkManager.isValidDeepLinkUrl(linkUrl)) {
            WPAPIDeepLinkExecuteResult result = DeepLinkManager.executeUrl(getContext(), linkUrl);
            if (result == WPAPIDeepLinkExecuteResult.ExecuteSuccess) {
                return true;
            }
            String errorString = result.getErrorMessage(getContext());
            if (!TextUtil.isEmpty(errorString)) {
                Toast.makeText(getContext(), errorString, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        else {
            Intent intent = IntentUtil.getBrowserIntent(linkUrl);
            if (intent != null) {
                startActivityForResult(intent, 0);
            }
        }
        return true;
    }

    /**
     * Same pattern as performActionButton, but for the info button: a hyperlink goes through
     * openLink and a popup opens CampaignDetailActivity. Only the INFOLINKCLICK audit follows,
     * with no listener call and no refresh broadcast.
     */
    private void handleInfoLink(@NonNull CampaignCard campaignCard)
    {
        if (campaignCard != null) {
            try {
                CampaignButton campaignButton = campaignCard.getInfoButton();
                switch (campaignButton.getInfoType()) {
                    case HYPERLINK:
                        String linkUrl = TextUtil.toLowerCaseUs(campaignButton.getDestinationUrl());
                        if (!openLink(linkUrl)) {
                            return;
                        }
                        break;
                    case POPUP:
                        // The detail activity is started only when createIntent returns an intent;
                        // the click is still audited either way.
                        Intent i = CampaignDetailActivity.createIntent(getContext(), campaignCard);
                        if (i != null) {
                            startActivityForResult(i, 0);
                        }
                        break;
                    default:
                        return;
                }

                CampaignsService.auditCampaign(campaignCard.getCampaignId(), CampaignsService.CampaignAuditAction.INFOLINKCLICK);
            }
            catch (Exception ex) {
                View fragmentView = getView();
                if (fragmentView != null) {
                    Snackbar.make(fragmentView, getString(R.string.wp_generic_servererror), Snackbar.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Dismisses the campaign card, asking the user for confirmation first when needed.
     * @param campaignCard The campaign card to dismiss
     */
    private void confirmRemoval(@NonNull final CampaignCard campaignCard)
    {
        // This local holds the card's action button and hides the dismiss ImageView field of the
        // same name inside this method.
        CampaignButton dismissButton = campaignCard.getActionButton();

        // Without an action button, or with either action flag set, dismiss without asking.
        if (campaignCard.hasSchedulingAction()
                || campaignCard.hasHyperlinkAction()
                || dismissButton == null) {
            dismissCard();
            return;
        }

        String title = campaignCard.getTitle();
        // The message is chosen by the button's action type: scheduling and hyperlink each have
        // their own text, and any other type gets an empty message.
        String message = dismissButton.getActionType() == CampaignButton.ActionButtonType.SCHEDULING
                ? getString(R.string.wp_schedcampaign_removal_confirm_msg)
                : dismissButton.getActionType() == CampaignButton.ActionButtonType.HYPERLINK
                ? getString(R.string.wp_hyperlinkcampaign_removal_confirm_msg)
                : "";
        // All three callbacks clear dismissDialogVisible; only the positive button dismisses the
        // card, and it does so before the flag is cleared.
        DialogUtil.showConfirmDialog(getContext(), title, message, getString(R.string.wp_campaign_removal_confirm_action), getString(R.string.wp_campaign_removal_cancel_action), new DialogUtil.ConfirmDialogCallback()
        {
            @Override public void onNegativeClick(DialogInterface dialog, int whichButton)
            {
                dismissDialogVisible = false;
            }

            @Override public void onPositiveClick(DialogInterface dialog, int whichButton)
            {
                dismissCard();
                dismissDialogVisible = false;
            }

            @Override public void onDismiss(DialogInterface dialog)
            {
                dismissDialogVisible = false;
            }
        });
        // Set after showConfirmDialog returns, so a save that happens while the dialog is open
        // records it as visible.
        dismissDialogVisible = true;
    }

    public static CampaignCardFragment newInstance(CampaignCard campaignCard)
    {
        CampaignCardFragment fragment = new CampaignCardFragment();

        Bundle args = new Bundle();
        // The card travels as a Parcelable argument, so the framework can rebuild the fragment
        // with it after recreation.
        args.putParcelable(".springboard.WPPatientCampaignFragment#ARG_CAMPAIGN", campaignCard);
        fragment.setArguments(args);

        return fragment;
    }

    public CampaignCard getCampaignCard()
    {
        return campaignCard;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // The assignment inside the condition both restores the flag and decides whether to
            // reopen the dialog; confirmRemoval then sets it again or dismisses outright.
            if (dismissDialogVisible = savedInstanceState.getBoolean(".springboard.WPPatientCampaignFragment#DISMISS_DIALOG_VISIBLE")) {
                confirmRemoval(campaignCard);
            }
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        // Dropping the reference stops the fragment from holding on to a host it has left.
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Only the dialog flag is saved; the card itself comes back from the arguments.
        if (outState != null) {
            outState.putBoolean(".springboard.WPPatientCampaignFragment#DISMISS_DIALOG_VISIBLE", dismissDialogVisible);
        }
    }

    private void dismissCard()
    {
        // The host is told first and can remove this fragment, then the campaign is dismissed
        // through CampaignsService by id.
        listener.onCampaignDismissed(this);
        CampaignsService.dismissCampaign(campaignCard.getCampaignId());
    }

    private void setupText()
    {
        String bodyTextString = campaignCard.getText();

        // getText must not return null, because isEmpty is called on it; an empty body hides the
        // text view instead of leaving a blank gap.
        if (!bodyTextString.isEmpty()) {
            bodyText.setText(bodyTextString);
        } else {
            bodyText.setVisibility(View.GONE);
        }
    }

    private void setupDismissButton()
    {
        final Drawable dismissDrawable = dismissButton.getDrawable();
        // The dismiss glyph is always tinted gray, apart from the organization theme used for the
        // links.
        UiUtil.colorifyDrawable(dismissDrawable, Color.GRAY);

        InstrumentationCallbacks.setOnClickListenerCalled(dismissButton, new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                confirmRemoval(campaignCard);
            }
        });
    }

    private void setupInfoLink()
    {
        CampaignButton infoButton = campaignCard.getInfoButton();

        if (infoButton != null) {
            infoLinkText.setVisibility(View.VISIBLE);
            infoLinkText.setText(infoButton.getLabel());

            IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
            if (theme != null) {
                infoLinkText.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
            }

            InstrumentationCallbacks.setOnClickListenerCalled(infoLinkText, new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    handleInfoLink(campaignCard);
                }
            });
        } else {
            infoLinkText.setVisibility(View.GONE);
        }
    }

    private void loadImage()
    {
        // An image is requested only when ImageLoader reports the card can supply one and the
        // fragment has an activity. In every other case, and when loading fails, the image view is
        // hidden so the card shrinks around it.
        if (ImageLoader.canLoadImage(campaignCard) && getActivity() != null) {
            ImageLoader.loadImage(getActivity(), campaignCard, new IImageLoaderListener()
            {
                @Override
                public void onImageLoaded(BitmapDrawable drawable, IImageDataSource dataSource)
                {
                    cardImage.setImageDrawable(drawable);
                }

                @Override
                public void onImageLoadFailed(IImageDataSource dataSource)
                {
                    cardImage.setVisibility(View.GONE);
                }
            });
        } else {
            cardImage.setVisibility(View.GONE);
        }
    }

    private void setupLastVisited() {

        // Only cards with the hyperlink-action flag show the last-visited line; the click date is
        // formatted by DateUtil and placed into the localized format string.
        if (campaignCard.hasHyperlinkAction()) {
            lastVisitedText.setVisibility(View.VISIBLE);
            Date lastVisitDate = campaignCard.getActionLinkLastClickedDate();
            String dateString = DateUtil.formatDateDefault(getContext(), lastVisitDate);
            lastVisitedText.setText(String.format(getContext().getString(R.string.wp_campaign_action_last_visited), dateString));
        } else {
            lastVisitedText.setVisibility(View.GONE);
        }

    }

    /**
     * Does this campaign card exist on the screen?
     * @return True if any part of this card's view is visible on the screen
     */
    public boolean isVisibleOnScreen() {
        // The rectangle only receives output; getGlobalVisibleRect returns true when any part of
        // the view is on screen. PatientCampaignsFragment uses this result to decide when a card
        // counts as seen.
        Rect scrollBounds = new Rect();
        View fragmentView = getView();
        return fragmentView != null && fragmentView.getGlobalVisibleRect(scrollBounds);
    }
}
