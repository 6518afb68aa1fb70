package epic.mychart.android.library.scheduling;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.CharacterSetInputFilter;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.android.material.appbar.AppBarLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.AppointmentListFragment;
import epic.mychart.android.library.appointments.Services.PostAppointmentResponse;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customviews.CustomButton;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.messages.MessageLengthFilter2;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.timer.IdleTimer;
import epic.mychart.android.library.utilities.AsyncCallback;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.ViewUtil;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.AppConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The activity that shows a lot of information regarding a slot that the user can review prior to scheduling.
 */
public class SlotReviewActivity extends TitledMyChartActivity
{
    // Filters the length of the typed-in comments
    private static final int MAX_COMMENTS_LENGTH = 100;

    // Header card views
    private TextView visitTypeView;
    private TextView dateTimeView;
    private TextView warningsView;
    private TextView instructionsView;

    // details card views
    private View contentView;
    private View loadingView;
    private TextView departmentView;
    private TextView mapButton;
    private TextView directionsTextView;
    private TextView phoneButton;
    private TextView phoneTextView;
    private TextView providerView;
    private EditText commentsEditText;

    // Schedule button at the bottom of the screen
    private CustomButton scheduleButton;

    // The size (in pixels) of the drawable icons in the text-views
    private int iconSize;

    private ScheduleStartActivity.Origin origin;

    // Intent extras
    private static final String INTENT_EXTRA_SLOT = "epic.mychart.android.library.scheduling.SlotReviewActivity.intent_extra_slot";
    private static final String INTENT_EXTRA_REASON_INDEX = "epic.mychart.android.library.scheduling.SlotReviewActivity.intent_extra_reason_index";
    private static final String INTENT_EXTRA_PROVIDER_IDS = "epic.mychart.android.library.scheduling.SlotReviewActivity.intent_extra_provider_ids";

    /** EXTRA_ORIGIN holds the Origin of the scheduling flow, which decides where to go once the appointment is scheduled. */
    private static final String EXTRA_ORIGIN = "epic.mychart.android.library.scheduling.SlotReviewActivity.EXTRA_ORIGIN";

    // Data models
    private Slot slot;
    private long reasonIndex;
    private SlotReviewInformation reviewInformation; // The model for all of the data to show on this screen
    private HashMap providerIds;
    private PostAppointmentResponse appointmentResponse;

    /**
     * Method returns an INTENT with the appropriate extras to start this activity.
     *
     * @param context   the Context for the newly created Intent
     * @param slot      A Slot Object which hold all information about this slot.
     * @param reasonNameIndex   The index of the reason for the visit.
     * @param providerIds   The provider IDs, each mapped to a list of department IDs
     * @param origin    Where the scheduling flow was started from
     */
    public static Intent newIntent(Context context, Slot slot, long reasonNameIndex, HashMap providerIds, ScheduleStartActivity.Origin origin)
    {
        Intent intent = new Intent(context, SlotReviewActivity.class);
        intent.putExtra(INTENT_EXTRA_SLOT, slot);
        intent.putExtra(INTENT_EXTRA_REASON_INDEX, reasonNameIndex);
        intent.putExtra(INTENT_EXTRA_PROVIDER_IDS, providerIds);
        intent.putExtra(EXTRA_ORIGIN, origin);
        return intent;
    }

    /**
     * BUILD THE XML FOR THE SPECIFIC SLOT WITH ALL OF THE PROVIDER INFO AND SLOT INFO
     * @param sb    The StringBuilder we will append XML to.
     */
    private void appendSlotXml(StringBuilder sb)
    {
        // Both the slot review request and the schedule request build their body from this method,
        // so both send the same reason index, provider and department list and slot. A change here
        // changes both calls.
        sb.append(XmlUtils.wrapElement("ReasonForVisitIndex", Long.toString(reasonIndex)));

        sb.append(XmlUtils.wrapElement("UseTeams", "false"));

        // Departments & providers
        sb.append(XmlUtils.openTag("ProviderDepartments"));
        // Providers come out in HashMap key order, which is not fixed. Each key must be a String,
        // and each value must be an ArrayList of Strings. Any other type fails at the cast on the
        // line below or in the for-each loop.
        Set<String> ids = providerIds.keySet();
        for(String providerId : ids)
        {
            sb.append(XmlUtils.openTag("SlotRequestProvider"));

            // Provider ID
            sb.append(XmlUtils.wrapElement("ProviderID", providerId));

            // Departments
            sb.append(XmlUtils.openTag("Departments"));
            // A provider mapped to null throws here when the loop starts. A provider mapped to an
            // empty list still writes a SlotRequestProvider with an empty Departments element.
            ArrayList<String> departmentIds = (ArrayList<String>)providerIds.get(providerId);
            for(String departmentId : departmentIds)
            {
                sb.append(XmlUtils.openTag("SlotDepartment"));
                sb.append(XmlUtils.wrapElement("ID", departmentId));
                // Only the department ID is sent. Name is always written empty.
                sb.append(XmlUtils.wrapElement("Name", ""));
                sb.append(XmlUtils.closeTag("SlotDepartment"));
            }

            sb.append(XmlUtils.closeTag("Departments"));
            sb.append(XmlUtils.closeTag("SlotRequestProvider"));
        }
        sb.append(XmlUtils.closeTag("ProviderDepartments"));

        // Slot information
        slot.appendXml(sb);
    }

    /**
     * STORE THE GIVEN MODEL OBJECT
     *
     * @param info  The slot review information
     * @return  True if the information is not null
     */
    @Override
    public boolean handleRetainedObject(Object info)
    {
        // A non-null value that is not a SlotReviewInformation throws ClassCastException. A null
        // value is stored, and the method then returns false.
        this.reviewInformation = (SlotReviewInformation)info;
        return reviewInformation != null;
    }

    /**
     * BIND THE PROVIDER ICON AND THE NAME TO THE CARD HEADER
     *
     * @param p The provider object containing all the information about the provider
     */
    private void bindProvider(Provider p, ProviderImageView photoImageView)
    {
        // Provider name
        String providerName = p.getName();
        TextViewUtil.setTextOrHide(providerView, providerName);

        // Provider photo
        if(ProviderImageView.canLoadImage(p))
        {
            photoImageView.setVisibility(View.VISIBLE);
            photoImageView.loadImage(p, providerName);
        }
        else
        {
            photoImageView.setVisibility(View.GONE);
        }
    }

    /**
     * OPEN THE SCREEN THAT FITS WHERE THE USER STARTED SCHEDULING FROM. IF NO SCREEN FITS, JUST CLOSE THIS ONE
     *
     * @param csn   The CSN we will send to the next screen
     */
    private void openNextScreen(String csn)
    {
        // TOAST to tell the user that their appointment has been scheduled
        Toast.makeText(this, getString(R.string.wp_slotreview_scheduled), Toast.LENGTH_LONG)
                .show();

        // A new appointment was scheduled, so the location dialog is no longer shown
        AppointmentLocationManager.setShowLocationDialog(false);

        Intent intent = null;
        // A null origin throws NullPointerException at this switch. That happens when the intent
        // was built without EXTRA_ORIGIN.
        switch(origin)
        {
            case APPOINTMENTS_ACTIVITY:
                // CREATE THE INTENT THAT OPENS THE APPOINTMENT LIST WITH THE NEW CSN
                intent = AppointmentListFragment.buildLaunchIntent(this, csn, null);
                break;
            case MAIN_ACTIVITY:
                // CREATE THE INTENT TO RETURN TO THE MAIN ACTIVITY AND CLOSE THE REST OF THE SCHED SCREENS
                intent = MyChartManager.getMainActivityIntentInternal(this);
                break;
            case LIBRARY:
                // BY SENDING BACK THE COMPLETE INTENT WE CLOSE EVERYTHING ELSE AND RETURN TO THE COMPLETE SCREEN
                intent = ScheduleStartActivity.createCompleteIntent(this, csn, origin);
                break;
            default:
                break;
        }

        // ONCE THE INTENT IS CREATED START THE INTENT
        if(intent != null)
        {
            // CLEAR_TOP removes the scheduling screens stacked above the target activity, so Back
            // does not lead into the finished flow.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else
        {
            // With no matching origin there is no screen to go to, so this screen closes and the
            // screen below it shows again.
            finish();
        }
    }

    /**
     * CREATE A SCHEDULE REQUEST TO MAKE AN APPOINTMENT BY POSTING TO THE SCHEDULING ENDPOINT
     *
     * @return The schedule xml in the body of the request
     */
    private String buildScheduleRequest(String comments)
    {
        // Build the request
        StringBuilder sb = new StringBuilder();
        sb.append(XmlUtils.openTagWithNamespace("PostAppointmentRequest", CustomAsyncTask.Namespace.MyChart_2011_Service));
        appendSlotXml(sb);

        // Comments:
        // The comments passed here are a CDATA because the user could enter special characters (like '<')
        comments = comments.replace("]]>", "]]]]><![CDATA[>"); // Replace any CDATA closing tags the user enters
        // The comments are wrapped in CDATA so characters such as '<' or '&' can go in unescaped.
        // Any "]]>" the user typed was split across two CDATA sections first, because a literal "]]>" inside would end
        // the section early and leave the rest of the text as raw markup.
        sb.append(XmlUtils.wrapElement("Comments", "<![CDATA[" + comments + "]]>"));

        sb.append(XmlUtils.closeTag("PostAppointmentRequest"));
        return sb.toString();
    }

    /**
     * RETURN THE APPROPRIATE MESSAGE FOR THE PASSED IN REASON
     *
     * @param reason    The reason for the error returned to gather the correct error string.
     * @return  The error-string of the problem code
     */
    private String getReasonMessage(String reason)
    {
        String errorString;

        if(reason.equalsIgnoreCase("referralrequired"))
        {
            errorString = getString(R.string.wp_slotreview_referralrequired);
        }
        else if(reason.equalsIgnoreCase("servicenotcovered"))
        {
            errorString = getString(R.string.wp_slotreview_servicenotcovered);
        }
        else if(reason.equalsIgnoreCase("provoutofnetwork"))
        {
            errorString = getString(R.string.wp_slotreview_provoutofnetwork);
        }
        else
        {
            // Codes not listed above are shown as they arrive, without translation.
            errorString = reason;
        }

        return errorString;
    }

    /**
     * WHEN A SLOT REVIEW ACTIVITY IS CREATED, SCHEDULE WITHOUT COMMENTS SHOULD BE DISABLED
     * WHEN ALL THE REQUIRED INFORMATION IS ENTERED THEN SCHEDULE SHOULD BE ENABLED
     */
    private void setupListeners()
    {
        // ENTER A COMMENT AND THE BUTTON WILL BECOME ENABLED NOW THAT THE COMMENTS ARE ENTERED
        commentsEditText.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // The key listener and the text watcher both re-check the comment rule. The key
                // listener returns false, so the key event still reaches the field and the typed
                // character is kept.
                setScheduleEnabled(hasRequiredComments());
                return false;
            }
        });

        commentsEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // NOTHING TO ENABLE YET
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // NOTHING TO ENABLE YET
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Runs after every change, including pastes and deletions, so the button state
                // follows the text as it is now.
                setScheduleEnabled(hasRequiredComments());
                // The user is typing, so reset the inactivity timer
                IdleTimer.restartTimer();
            }
        });

        // Input over 100 characters is rejected, and the message shows that same limit.
        // CharacterSetInputFilter then applies its own character rules.
        commentsEditText.setFilters(new InputFilter[]{new MessageLengthFilter2(this, MAX_COMMENTS_LENGTH, getString(R.string.wp_slotreview_maxcommentslength, String.valueOf(MAX_COMMENTS_LENGTH))), new CharacterSetInputFilter(this)});

        // Call Provider
        phoneTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                phonePressed(v);
            }
        });
        phoneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                phonePressed(v);
            }
        });

        // Map
        directionsTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                directionsPressed(v);
            }
        });
        mapButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                directionsPressed(v);
            }
        });

        // Schedule
        scheduleButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                schedulePressed(v);
            }
        });
    }

    /**
     * THE SCHEDULE BUTTON SHOULD BE ENABLED ONLY WHEN THE ADD'N INFO EDITTEXT IS FILLED OUT
     *
     * @param enabled   True or false on whether the pseudo enabled or not
     */
    private void setScheduleEnabled(boolean enabled)
    {
        // The button is only pseudo-enabled. It still takes clicks, and schedulePressed checks the
        // comment rule again before it sends anything.
        scheduleButton.setPseudoEnabled(enabled);
    }

    /**
     * SHOW THE LOADED SLOT REVIEW INFORMATION, OR THE PROBLEM IF THERE IS ONE
     */
    @Override
    public void onContentReady()
    {
        // A blank problem code means the slot can be booked. Any other value skips the content and
        // shows an error instead, and the spinner is left visible.
        if(StringUtils.isNullOrWhiteSpace(reviewInformation.getProblemCode()))
        {
            // TITLE
            setTitle(reviewInformation.getVisitType().getName());

            // Now that we have data, hide the spinner and show the content
            loadingView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);

            // Without required comments the button is on at once. Otherwise it stays off until the
            // text watcher sees non-blank text.
            if (!reviewInformation.isCommentsRequired())
            {
                setScheduleEnabled(true);
                commentsEditText.setHint(R.string.wp_slotreview_comments);
            }
            else
            {
                setScheduleEnabled(false);
                commentsEditText.setHint(R.string.wp_slotreview_commentsrequired);
            }

            bindDateTime();
            bindDepartment();
            bindInstructions();
            bindWarnings();
        }
        else
        {
            showSlotError();
        }
    }

    /**
     * DEPENDING ON WHAT THE PROBLEM RETURNED FROM THE RESPONSE IS THE SAME PROBLEM NEEDS TO BE SHOWN TO THE USER
     * THEREFORE WE KNOW WHICH STRING TO SHOW
     */
    private void showSlotError()
    {
        // Any code not listed below leaves the id at -1 when displayError is called.
        int resultMessageId = -1;
        String resultString = reviewInformation.getProblemCode();
        if(resultString.equalsIgnoreCase("slottaken"))
        {
            resultMessageId = R.string.wp_slotreview_slottaken;
        }
        else if(resultString.equalsIgnoreCase("duplicatevisit"))
        {
            resultMessageId = R.string.wp_slotreview_duplicatevisit;
        }
        else if(resultString.equalsIgnoreCase("anotherappt"))
        {
            resultMessageId = R.string.wp_slotreview_anotherappt;
        }

        showErrorDialog(resultMessageId);
    }

    /**
     * FILL IN THE HEADER CARD WITH DATE AND TIME
     */
    private void bindDateTime()
    {
        // Both parts are needed, because the string resource takes the date and the time as two
        // arguments.
        if(reviewInformation.getTime() != null && reviewInformation.getDate() != null)
        {
            // We have a parseable date/time
            String date = DateUtil.formatDate(null, reviewInformation.getDate(), DateUtil.DateFormatType.FULL);
            String time = DateUtil.formatDate(null, reviewInformation.getTime(), DateUtil.DateFormatType.TIME);
            String dateTime = getString(R.string.wp_slotreview_datetime, date, time);

            dateTimeView.setText(dateTime);
        }
        else
        {
            // The date/time could not be parsed so we need to hide the view
            dateTimeView.setVisibility(View.GONE);
        }
    }

    /**
     * BIND THE DEPARTMENT INFORMATION TO THE DETAILS CARD
     */
    private void bindDepartment()
    {
        if(reviewInformation.getProviderDepartments() != null && reviewInformation.getProviderDepartments().size() > 0)
        {
            // Only the first provider-department pair is shown. phonePressed and directionsPressed
            // also use the first entry, so the button matches the text on screen.
            ProviderDepartment department = reviewInformation.getProviderDepartments().get(0);
            Department dep = department.getDepartment();
            Provider provider = department.getProvider();

            // VISIT TYPE
            String visitType = reviewInformation.getVisitType().getName();
            TextViewUtil.setTextOrHide(visitTypeView, visitType);

            // DEPARTMENT
            String departmentString = dep.getName();
            TextViewUtil.setTextOrHide(departmentView, departmentString);

            // Address & Map button
            String addressString = dep.getAddress().toString();
            if (!StringUtils.isNullOrWhiteSpace(addressString))
            {
                directionsTextView.setText(addressString);
                directionsTextView.setVisibility(View.VISIBLE);
                mapButton.setVisibility(View.VISIBLE);
            }
            else
            {
                directionsTextView.setVisibility(View.GONE);
                mapButton.setVisibility(View.GONE);
            }

            // Phone number & Phone button
            String phone = dep.getContactPhone();
            if (!StringUtils.isNullOrWhiteSpace(phone))
            {
                phoneTextView.setText(phone);
                phoneTextView.setVisibility(View.VISIBLE);
                phoneButton.setVisibility(View.VISIBLE);
            }
            else
            {
                phoneTextView.setVisibility(View.GONE);
                phoneButton.setVisibility(View.GONE);
            }

            // PROVIDER ICON & PROVIDER NAME
            ProviderImageView photoImageView = (ProviderImageView)findViewById(R.id.SlotReview_Providerphoto);
            if(provider != null)
            {
                bindProvider(provider, photoImageView);
            }
            else
            {
                providerView.setVisibility(View.GONE);
                photoImageView.setVisibility(View.GONE);
            }
        }
        else
        {
            // VISIT TYPE
            visitTypeView.setVisibility(View.GONE);

            // DEPARTMENT
            departmentView.setVisibility(View.GONE);

            // Phone number & Phone button
            phoneTextView.setVisibility(View.GONE);
            phoneButton.setVisibility(View.GONE);

            // Address & Map button
            directionsTextView.setVisibility(View.GONE);
            mapButton.setVisibility(View.GONE);

            // PROVIDER ICON & PROVIDER NAME
            providerView.setVisibility(View.GONE);
        }
    }

    /**
     * FILL IN THE HEADER CARD WITH WARNINGS
     */
    private void bindWarnings()
    {
        // Assumes getWarnings never returns null.
        if(!reviewInformation.getWarnings().isEmpty())
        {
            StringBuilder sb = new StringBuilder();
            for (String reason : reviewInformation.getWarnings())
            {
                sb.append(getReasonMessage(reason));
                sb.append("\n");
            }

            // The trim removes the newline added after the last warning. For example, two warnings
            // give "A\nB" and not "A\nB\n".
            String warningString = String.format(getString(R.string.wp_slotreview_warning), sb.toString().trim());
            warningsView.setText(warningString);
        }
        else
        {
            warningsView.setVisibility(View.GONE);
        }
    }

    /**
     * FILL IN THE HEADER CARD WITH INSTRUCTIONS IF ANY ARE AVAILABLE, NOT VISIBLE
     * IF NO INSTRUCTIONS ARE AVAILABLE
     */
    private void bindInstructions()
    {
        if(StringUtils.isNullOrWhiteSpace(reviewInformation.getInstructions()))
        {
            View instructionsCard = findViewById(R.id.SlotReview_InstructionsCard);
            instructionsCard.setVisibility(View.GONE);
        }
        else
        {
            instructionsView.setText(reviewInformation.getInstructions());
        }
    }

    /**
     * FETCH THE SLOT REVIEW INFORMATION FROM THE END POINT TO SHOW THE SPECIFIC
     * INFORMATION FOR A SINGLE SLOT
     */
    @Override
    public void initialize()
    {
        CustomAsyncTask task = new CustomAsyncTask(new AsyncCallback<String>()
        {
            @Override
            public void onSuccess(String response)
            {
                // A blank or unparseable response leaves the spinner showing and the content
                // hidden. Nothing is reported to the user in that case.
                if (!StringUtils.isNullOrWhiteSpace(response))
                {
                    // The parse result replaces reviewInformation only when the response is not
                    // blank. If the parse returns null, the field becomes null and
                    // hasRequiredComments returns false from then on.
                    reviewInformation = (SlotReviewInformation)XmlUtils.parseElement(response, "SlotReviewInformation", SlotReviewInformation.class);

                    if (reviewInformation != null)
                    {
                        onContentReady();
                    }
                }
            }

            @Override
            public void onFailure(ServiceResponse details)
            {
                showError(details, true);
            }
        });

        // No progress dialog is shown, because bindViews already shows the inline loading view.
        task.setShowProgress(false);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2011_Service);
        task.sendRequest("scheduling/slotReview", buildSlotReviewRequest(), AppConfig.getPatientIndex());
    }

    /**
     * BUILD THE SLOT REVIEW REQUEST FOR A SPECIFIC SLOT AND PROVIDER INFO THAT WAS PASSED IN
     * @return  The request body that will be posted
     */
    private String buildSlotReviewRequest()
    {
        // Build the request
        StringBuilder sb = new StringBuilder();
        sb.append(XmlUtils.openTagWithNamespace("SlotReviewRequest", CustomAsyncTask.Namespace.MyChart_2011_Service));
        appendSlotXml(sb);
        sb.append(XmlUtils.closeTag("SlotReviewRequest"));
        return sb.toString();
    }

    @Override
    public boolean isContentLoaded() {
        return false;
    }

    @Override
    public boolean isContentAvailable() {
        return (reviewInformation != null);
    }

    @Override
    public Object getRetainedState() { return reviewInformation; }

    @Override
    public void onContentUnavailable() { }

    @Override
    public void initViews()
    {
        // Content views grouping
        contentView = findViewById(R.id.SlotReview_Content);
        loadingView = findViewById(R.id.SlotReview_Loading);

        // Details card views
        commentsEditText = (EditText)this.findViewById(R.id.SlotReview_Comments);

        scheduleButton = (CustomButton)this.findViewById(R.id.SlotReview_Schedule);

        warningsView = (TextView)findViewById(R.id.SlotReview_Warnings);
        instructionsView = (TextView)findViewById(R.id.SlotReview_Instructions);

        departmentView = (TextView)findViewById(R.id.SlotReview_Department);
        phoneTextView = (TextView)findViewById(R.id.SlotReview_Phone_Text);
        phoneButton = (TextView)findViewById(R.id.SlotReview_phoneTextButton);
        providerView = (TextView)findViewById(R.id.SlotReview_Provider);
        directionsTextView = (TextView)findViewById(R.id.SlotReview_Directions_Text);
        mapButton = (TextView)findViewById(R.id.SlotReview_MapTextButton);

        // Header card views
        visitTypeView = (TextView)findViewById(R.id.SlotReview_VisitType);
        dateTimeView = (TextView)findViewById(R.id.SlotReview_DateTime);

        // Set the initial view states (this is before we get the data)
        contentView.setVisibility(View.GONE);
        // The loading view stays visible and the content stays hidden until onContentReady finds no
        // problem code.
        loadingView.setVisibility(View.VISIBLE);
        setTitle("");

        // Branding -- Text
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // With no theme, the call and directions icons are never set, and default colours are
        // kept.
        if (theme != null)
        {
            // Branding -- Icons
            ViewUtil.setIconWithColor(this, phoneButton, R.drawable.wp_icon_call, iconSize, theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR));
            ViewUtil.setIconWithColor(this, mapButton, R.drawable.wp_icon_directions, iconSize, theme.getBrandedColor(this, IPETheme.BrandedColor.TINT_COLOR));

            // Activity Background
            findViewById(R.id.SlotReview_Container).setBackgroundColor(theme.getBrandedColor(this, IPETheme.BrandedColor.BACKGROUND_COLOR));

            // The Header
            visitTypeView.setTextColor(theme.getBrandedColor(this, IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            dateTimeView.setTextColor(theme.getBrandedColor(this, IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }

        setupListeners();
    }

    /* LIFE CYCLE METHODS */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Get the data from the Intent
        Intent intent = getIntent();
        slot = (Slot)intent.getParcelableExtra(INTENT_EXTRA_SLOT);
        // -1 is used when the extra is absent. That value is then sent as ReasonForVisitIndex
        // unchanged.
        reasonIndex = intent.getLongExtra(INTENT_EXTRA_REASON_INDEX, -1);
        origin = (ScheduleStartActivity.Origin)intent.getSerializableExtra(EXTRA_ORIGIN);
        providerIds = (HashMap)intent.getSerializableExtra(INTENT_EXTRA_PROVIDER_IDS);

        iconSize = (int)getResources().getDimension(R.dimen.wp_textview_icon_size);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        super.onOffsetChanged(appBarLayout, verticalOffset);
        if(contentView != null && appBarLayout != null)
        {
            // Keep room below the content view as the app bar moves
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams)contentView.getLayoutParams();
            // The bottom margin equals the app bar height plus its offset. verticalOffset is zero
            // or negative as the bar collapses. For example, a 200 px bar moved up by 150 px
            // leaves a 50 px margin.
            p.setMargins(0, 0, 0, (appBarLayout.getMeasuredHeight() + verticalOffset));
            contentView.requestLayout();
        }
    }

    @Override
    public int getLayoutResId() { return R.layout.wp_sch_slot_review; }

    /*Data Required*/
    @Override
    public void saveState(Bundle data) { }

    @Override
    public void loadState(Bundle data) {

    }

    /* LISTENERS */
    /**
     * CALL THE DEPARTMENT AT THE NUMBER DISPLAYED
     * @param v the view that was clicked
     */
    public void phonePressed(View v)
    {
        ViewUtil.playPressAnimation(v);
        // Unlike directionsPressed, this does not check for a null or empty list first. The phone
        // views are visible only when the first entry had a number.
        ProviderDepartment department = reviewInformation.getProviderDepartments().get(0);
        Department dep = department.getDepartment();

        // Call the department's phone number
        TextViewUtil.callPhoneNumber(this, dep.getContactPhone());
    }

    /**
     * OPEN DIRECTIONS TO THE DEPARTMENT ADDRESS
     * @param v the view that was clicked
     */
    public void directionsPressed(View v)
    {
        ViewUtil.playPressAnimation(v);
        if(reviewInformation.getProviderDepartments() != null && !reviewInformation.getProviderDepartments().isEmpty())
        {
            ProviderDepartment department = reviewInformation.getProviderDepartments().get(0);
            Department dep = department.getDepartment();
            TextViewUtil.openMap(this, dep.getAddress().toString(), null, v);
        }
    }

    /**
     * CHECK TO SEE IF THE COMMENT FIELD IS FILLED IF REQUIRED
     */
    private boolean hasRequiredComments()
    {
        // When comments are required, whitespace alone does not count. With no review information
        // loaded, this always returns false.
        return reviewInformation != null && (!reviewInformation.isCommentsRequired() || !StringUtils.isNullOrWhiteSpace(commentsEditText.getText().toString()));
    }

    /**
     * SUBMIT THIS SCHEDULE TO THE BACK END AND SCHEDULE THIS APPOINTMENT
     * @param v the view that was clicked
     */
    public void schedulePressed(View v)
    {
        // This check runs even when the button looks enabled, so a required comment is never
        // skipped.
        if(!hasRequiredComments())
        {
            // LET THE USER BLUNDER ON BUT ALERT THEM NEEDS COMMENTS
            showMessageWithoutTitle(R.string.wp_slotreview_commentsrequired);
        }
        else
        {
            // SHOW A PROGRESS DIALOG WHILE WE ARE RUNNING
            CustomAsyncTask task = new CustomAsyncTask(this, getString(R.string.wp_slotreview_scheduling), new AsyncCallback<String>()
            {
                @Override
                public void onSuccess(String response) throws IOException, XmlPullParserException
                {
                    appointmentResponse = new PostAppointmentResponse();
                    // parseXml can throw IOException or XmlPullParserException, which the
                    // onSuccess signature declares for this callback.
                    appointmentResponse.parseXml(XmlUtils.createParser(response), "PostAppointmentInformation");

                    if(appointmentResponse.isSuccess())
                    {
                        // Appointment was added successfully, move on to the next screen
                        openNextScreen(appointmentResponse.getCsn());
                    }
                    else if(appointmentResponse.isDidTimeout())
                    {
                        showMessageWithoutTitle(R.string.wp_slotreview_didtimeout);
                    }
                    else
                    {
                        // Appointment was not added successfully, show a generic error message.
                        showMessageWithoutTitle(R.string.wp_slotreview_schedulefailed);
                    }
                }

                @Override
                public void onFailure(ServiceResponse details)
                {
                    // false is passed here, while the load failure passes true. The two requests
                    // ask showError for different handling.
                    showError(details, false);
                }
            });
            task.setNamespace(CustomAsyncTask.Namespace.MyChart_2011_Service);

            // Build post body
            String comments = commentsEditText.getText().toString();
            String body = buildScheduleRequest(comments);

            // AS WELL AS CREATE THE POST REQUEST
            task.sendRequest("scheduling/post", body, AppConfig.getPatientIndex());
        }
    }
}
