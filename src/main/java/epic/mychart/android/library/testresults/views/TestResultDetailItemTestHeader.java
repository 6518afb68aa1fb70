/*
 * Builds the header block of a test result detail. Construction inflates a fixed layout, caches
 * its child views and applies the organization theme color to the test name. bind then fills the
 * views in this order: the pre-text, then the name, ordering, specimen and result date lines, then
 * the external organization banner, then the inline education link. At the end, bind sets content
 * descriptions so screen readers read the name and info containers as single units. The pre-text
 * "show more" button appears only when the laid-out text is truncated, and its taps go to a
 * listener that is held weakly.
 */
package epic.mychart.android.library.testresults.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.InlineEducationView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.TestResultFormatter;
import epic.mychart.android.library.testresults.interfaces.TestResultSectionListener;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextUtil;

import java.lang.ref.WeakReference;

//Displays the header of a test result detail.
public class TestResultDetailItemTestHeader extends LinearLayout {
    /**
     * Child views of the inflated header layout, each looked up once in initViews; bind and its
     * helpers write to them, so the layout must contain every ID used there.
     */
    private TextView nameText;
    private ConstraintLayout nameContainer;
    private TextView orderedByText;
    private TextView collectionInfoText;
    private TextView resultedOnText;
    private View externalContainer;
    private TextView receivedFromText;
    private ImageView externalDataIcon;
    private View dxrContainer;
    private TextView dxrReceivedFromText;
    private ImageView dxrDataIcon;
    private TextView dxrWarningText;
    private InlineEducationView inlineEducationView;

    private LinearLayout preTextContainer;
    private TextView preText;
    private Button showMoreButton;
    private LinearLayout infoContainer;
    private View spacer;
    /**
     * Held weakly so this view does not keep the listener alive. It stays null when the
     * constructor gets a null listener or the AttributeSet constructor is used, and pre-text taps
     * are then ignored.
     */
    private WeakReference<TestResultSectionListener> listenerRef;

    public TestResultDetailItemTestHeader(Context context, TestResultSectionListener listener) {
        super(context);
        if (listener != null) {
            listenerRef = new WeakReference<>(listener);
        }
        initViews(context);
    }

    public TestResultDetailItemTestHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        View view = View.inflate(context, getItemLayoutId(), this);
        preTextContainer = (LinearLayout)view.findViewById(R.id.wp_testdetail_pretext_container);
        preText = (TextView)view.findViewById(R.id.wp_testdetail_pretext);
        showMoreButton = (Button)view.findViewById(R.id.wp_testdetail_pretext_showmorebutton);
        nameText = (TextView)view.findViewById(R.id.wp_testdetail_name);
        orderedByText = (TextView)view.findViewById(R.id.wp_testdetail_ordered_by);
        collectionInfoText = (TextView)view.findViewById(R.id.wp_testdetail_collection_info);
        resultedOnText = (TextView)view.findViewById(R.id.wp_testdetail_resulted_on);
        externalContainer = view.findViewById(R.id.wp_external_container);
        receivedFromText = (TextView)view.findViewById(R.id.wp_testdetail_received_from);
        externalDataIcon = (ImageView)view.findViewById(R.id.wp_external_data_icon);
        dxrContainer = view.findViewById(R.id.wp_external_dxr_container);
        dxrReceivedFromText = (TextView)view.findViewById(R.id.wp_testdetail_dxr_received_from);
        dxrDataIcon = (ImageView)view.findViewById(R.id.wp_external_dxr_data_icon);
        dxrWarningText = (TextView)view.findViewById(R.id.wp_testdetail_dxr_warning);
        inlineEducationView = (InlineEducationView)view.findViewById(R.id.wp_testdetail_inlineeducation);
        nameContainer = (ConstraintLayout)view.findViewById(R.id.wp_testdetail_name_container);
        spacer = view.findViewById(R.id.spacer);
        infoContainer = (LinearLayout)view.findViewById(R.id.wp_testdetail_info);
        // The theme can be absent; the name then keeps the text color from the layout.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if(theme != null) {
            nameText.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
    }

    /**
     * Each optional line is hidden with GONE when its value is blank or missing. patContext may be
     * null, in which case no education link is offered. mainEHRConnectUrl is compared with the
     * encounter or patient connection URL to decide whether the link may appear.
     */
    public void bind(TestResultDetail result, IComponentHost componentHost, FragmentActivity activity, String mainEHRConnectUrl, PatientContext patContext) {
        bindPreText(result);

        // Set the test name, ordered by, collection date and time, and resulted on date and time
        final String nameResultDetailStr = result.getName();
        // Starts as the plain test name. It is replaced below by the name plus the education
        // link's accessibility text when a link is shown, and at the end becomes the name
        // container's content description.
        String nameAccessibilityText = nameResultDetailStr;
        nameText.setText(nameResultDetailStr);
        // Collects the visible texts of the ordered-by, specimen and resulted-on lines in that
        // order, skipping hidden ones. For example, with no ordering provider and no specimen
        // lines but a result date, it ends up as just the resulted-on text.
        String collectionInfoAccessibilityText = "";
        if (!StringUtils.isNullOrWhiteSpace(result.getOrderedBy())) {
            orderedByText.setText(getContext().getString(R.string.wp_testdetail_orderedby, result.getOrderedBy()));

            // Reads back the formatted TextView text so the spoken description matches what is
            // displayed.
            collectionInfoAccessibilityText= collectionInfoAccessibilityText + orderedByText.getText().toString();
        } else {
            orderedByText.setVisibility(GONE);
        }

        // TestResultFormatter merges the result's specimen lines into one text; a blank result
        // hides the collection line.
        String specimenBlurb = TestResultFormatter.joinSpecimenLines(getContext(), result);
        if (!StringUtils.isNullOrWhiteSpace(specimenBlurb)) {
            collectionInfoText.setText(specimenBlurb);
            collectionInfoAccessibilityText= collectionInfoAccessibilityText + collectionInfoText.getText().toString();
        } else {
            collectionInfoText.setVisibility(GONE);
        }

        if (result.getResultDate() != null) {
            resultedOnText.setText(getContext().getString(R.string.wp_testdetail_resultedon, DateUtil.formatDateDefault(getContext(), result.getResultDate())));
            collectionInfoAccessibilityText= collectionInfoAccessibilityText + resultedOnText.getText().toString();
        } else {
            resultedOnText.setVisibility(GONE);
        }

        // Display the external organization, if applicable
        bindExternalOrganization(result);

        // Stays empty unless a connection URL is found below; an empty URL later counts as
        // matching the main one.
        String encounterEHRConnectUrl = "";
        EncounterContext encounterContext = null;

        // An encounter context takes the URL from its encounter, or leaves it empty when there is
        // no encounter, and is also handed to the education view. Any other non-null context with
        // a patient uses the patient's URL.
        if(patContext instanceof EncounterContext ){
            encounterContext = (EncounterContext)patContext;

            if(encounterContext.getEncounter() != null) {
                encounterEHRConnectUrl = encounterContext.getEncounter().getWebServiceUrl(UrlType.Interconnect);
            }
        } else if(patContext != null && patContext.getPatient() != null){
            encounterEHRConnectUrl = patContext.getPatient().getWebServiceUrl(UrlType.Interconnect);
        }

        // Check to see if the result has an associated web content topic.
        if (patContext != null && result.hasEducationSource()) {
            // The link is offered only when no separate URL was found or the URL equals
            // mainEHRConnectUrl ignoring case; for example, two URLs that differ only in letter
            // case pass. When the URLs differ, this block changes no visibility.
            if (TextUtil.isEmpty(encounterEHRConnectUrl) || TextUtil.equalsIgnoreCase(encounterEHRConnectUrl, mainEHRConnectUrl)) {
                // setInlineEducationSource returns whether a source could be set. Only then does
                // the name container become clickable and forward taps to the education view.
                if (inlineEducationView.setInlineEducationSource(result, componentHost, patContext, encounterContext, activity)) {
                    InstrumentationCallbacks.setOnClickListenerCalled(nameContainer, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            inlineEducationView.onInlineEducationViewClick();
                        }
                    });
                    // Appends the link's accessibility text to the name, so a screen reader
                    // announces both when the name container gets focus.
                    final String combinedTestNameAndLink = nameResultDetailStr + inlineEducationView.getAccessibilityText();
                    nameAccessibilityText = combinedTestNameAndLink;
                    
                    inlineEducationView.setVisibility(VISIBLE);
                    spacer.setVisibility(VISIBLE);
                } else {
                    inlineEducationView.setVisibility(GONE);
                    spacer.setVisibility(GONE);
                }
            }
        } else {
            inlineEducationView.setVisibility(GONE);
            spacer.setVisibility(GONE);
        }

        // Setting these content descriptions makes the info and name containers read as one unit
        // each, instead of line by line.
        String infoAccessibilityText = collectionInfoAccessibilityText;
        infoContainer.setContentDescription(infoAccessibilityText);
        nameContainer.setContentDescription(nameAccessibilityText);
    }

    /**
     * Bind the external organization for the header
     */
    private void bindExternalOrganization(TestResultDetail result){
        // Chooses one of three cases from the result's organization. If it is not external or has
        // a blank name, both banners are hidden. If it has the Dxr link type, the Dxr banner is
        // shown with a warning naming the organization. Any other external organization gets the
        // standard received-from banner.
        if (!result.getOrganization().isExternal() ||
                StringUtils.isNullOrWhiteSpace(result.getOrganization().getOrganizationName())) {
            externalContainer.setVisibility(GONE);
            dxrContainer.setVisibility(GONE);
        } else if (result.getOrganization().getOrganizationLinkType() == PEOrganizationInfo.OrganizationLinkType.Dxr.getValue()) {
            externalContainer.setVisibility(GONE);
            dxrContainer.setVisibility(VISIBLE);
            IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
            if(null != theme){
                dxrContainer.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR));
            }
            dxrReceivedFromText.setText(result.getOrganization().getOrganizationName());
            CommunityUtil.loadOrganizationLogo(getContext(), result.getOrganization(), dxrDataIcon);
            dxrWarningText.setText(getContext().getString(R.string.wp_community_organization_dxr_warning, result.getOrganization().getOrganizationName()));
        } else {
            dxrContainer.setVisibility(GONE);
            externalContainer.setVisibility(VISIBLE);
            receivedFromText.setText(result.getOrganization().getOrganizationName());
            CommunityUtil.loadOrganizationLogo(getContext(), result.getOrganization(), externalDataIcon);
            // Makes the container the single focus target, announced by the organization name. The
            // text and icon inside are taken out of focus and accessibility so they are not read
            // twice.
            externalContainer.setFocusable(true);
            externalContainer.setFocusableInTouchMode(true);
            externalContainer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            externalContainer.setContentDescription(result.getOrganization().getOrganizationName());
            receivedFromText.setFocusable(false);
            receivedFromText.setFocusableInTouchMode(false);
            receivedFromText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            externalDataIcon.setFocusable(false);
            externalDataIcon.setFocusableInTouchMode(false);
            externalDataIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    /**
     * Shows a configurable pre-text taken from CustomStrings. It appears only when that text is
     * not blank and the result's organization is not external; otherwise the whole pre-text
     * container is hidden.
     */
    private void bindPreText(TestResultDetail result) {
        final String preText = CustomStrings.getStringValue(getContext(), CustomStrings.StringType.TEST_RESULTS_PRE_TEXT);
        boolean isPreTextEmpty = StringUtils.isNullOrWhiteSpace(preText);
        boolean isExternalOrg = result.getOrganization().isExternal();
        if (isPreTextEmpty || isExternalOrg) {
            preTextContainer.setVisibility(GONE);
            return;
        }

        this.preText.setText(preText);
        showMoreButton.setText(R.string.wp_generic_show_more);
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            showMoreButton.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.LINK_COLOR));
        }

        // Truncation can only be measured after layout, so the check runs in a global layout
        // callback. The callback runs on each layout pass and sets the button and click handlers
        // again every time.
        ViewTreeObserver viewTreeObserver = this.preText.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (UiUtil.isTextViewTruncated(TestResultDetailItemTestHeader.this.preText)) {
                    showMoreButton.setVisibility(VISIBLE);
                    View.OnClickListener linkClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            WeakReference<TestResultSectionListener> weakRef = listenerRef;
                            TestResultSectionListener listener = weakRef != null ? weakRef.get() : null;
                            if (listener != null) {
                                // Here preText is the local String read from CustomStrings, not
                                // the TextView field; that is why the truncation check above
                                // reaches the field through the outer class. The listener receives
                                // the full pre-text.
                                listener.onLinkTapped(preText);
                            }
                        }
                    };
                    InstrumentationCallbacks.setOnClickListenerCalled(preTextContainer, linkClickListener);
                    InstrumentationCallbacks.setOnClickListenerCalled(showMoreButton, linkClickListener);
                } else {
                    showMoreButton.setVisibility(GONE);
                    // When the text fits, the container and button get no click handler, so
                    // tapping them does nothing.
                    InstrumentationCallbacks.setOnClickListenerCalled(preTextContainer, null);
                    InstrumentationCallbacks.setOnClickListenerCalled(showMoreButton, null);
                }
            }
        });
    }



    private int getItemLayoutId() {
        return R.layout.wp_tes_test_detail_item_header;
    }
}
