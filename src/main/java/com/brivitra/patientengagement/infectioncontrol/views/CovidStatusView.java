/*
 * Shows one patient's COVID status screen. The constructor inflates a fixed layout and caches its
 * child views. bind then stores the status, patient context, theme, preview flag, listener and
 * compact flag, and redraws everything through refreshContent. refreshContent sets the visibility
 * of the prelogin banner, action buttons, vaccination, test result and screening cards, resource
 * links, error banner and preview footer, and rebuilds the card sections from scratch each time.
 * Clicks are forwarded to the CovidStatusListener. A video link loaded through a view model
 * arrives later through onChanged and may reveal the video card.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IH2GOrgPopupComponentAPI;
import com.brivitra.patientengagement.core.component.IInfectionControlComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.model.VideoResponse;
import com.brivitra.patientengagement.core.model.VideoResponseViewModel;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.ui.H2GErrorBannerView;
import com.brivitra.patientengagement.core.ui.MyChartCardView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.PersonImageView;
import com.brivitra.patientengagement.core.ui.VideoCardView;
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority;
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.ui.buttons.CoreButtonSet;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.IntentUtil;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.fragments.CovidStatusFragment;
import com.brivitra.patientengagement.infectioncontrol.interfaces.CovidStatusListener;
import com.brivitra.patientengagement.infectioncontrol.models.CovidResourceLink;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.HealthCardUnavailableBannerType;
import com.brivitra.patientengagement.infectioncontrol.utilities.BannerUtils;

import java.util.List;

/**
 * Implements the error banner listener so the banner's dismiss and select events come back here.
 * It also implements the raw Observer so it can receive video responses; onChanged casts whatever
 * it receives to VideoResponse.
 */
public class CovidStatusView extends FrameLayout implements H2GErrorBannerView.IH2GErrorBannerListener, Observer {
    //Root container
    private View rootView;

    //Pre-login custom banner
    private ViewGroup preloginBannerHolder;
    /**
     * Inner banner whose background, when it is a GradientDrawable, is recoloured with the theme's
     * informational colour; its holder is what gets shown or hidden.
     */
    private View preloginBanner;
    private CoreButton dismissButton;
    private CoreButton learnMoreButton;

    //Scrolling container
    private ViewGroup scrollRoot;

    //Main card
    private LinearLayout contentList;
    private PersonImageView patientPhoto;
    private MyChartTextView patientName;
    private MyChartTextView patientDob;
    /**
     * Wrapper around the QR and share buttons, hidden by refreshContent only when both buttons are
     * gone.
     */
    private CoreButtonSet mainButtons;
    private CoreButton qrCodesButton;
    private CoreButton shareButton;

    //Dynamic container
    private LinearLayout animatedContent;

    //Vaccination card
    private MyChartCardView vaccinationsCard;
    private LinearLayout vaccinationsHolder;
    /**
     * A new instance is created on every refreshContent that shows the card, after the holder has
     * been emptied, so at most one section sits in each holder.
     */
    private CovidVaccineStatusView vaccinationsSection;

    //Test results card
    private MyChartCardView testResultsCard;
    private LinearLayout testResultsHolder;
    private TestResultsSection testResultsSection;

    //Screenings card
    private MyChartCardView screeningsCard;
    /**
     * Wired to listener.openPrimaryLink only when the screenings card is shown and a listener was
     * supplied.
     */
    private FrameLayout screeningLink;
    private ImageView screeningLinkIcon;
    private LinearLayout screeningsList;
    private LinearLayout screeningsHolder;
    private CovidScreeningStatusRow screeningsSection;

    //Video
    private VideoCardView videoCard;

    //Footer options & actions
    private LinearLayout quickAccessOptions;
    /**
     * Its checked state reflects whether a prelogin COVID status token exists; setPreviewChecked
     * lets the owner update it from outside.
     */
    private SwitchCompat covidStatusPreviewSwitch;
    private LinearLayout previewExplanationLink;
    private MyChartTextView resourcesTitle;
    private RecyclerView resourcesList;
    private H2GErrorBannerView h2gErrorBanner;

    //content
    private CovidStatus covidStatus;
    /**
     * When true the screen is a read-only preview: the action buttons, resources and footer are
     * hidden, screenings are suppressed and every section collapses its subtext.
     */
    private boolean isPreviewMode;
    private CovidStatusListener listener;
    /**
     * Only passed on to the vaccination section.
     */
    private boolean isCompact = false;
    private PatientContext context;
    /**
     * Filled from the status in refreshContent and read by resourcesAdapter, so the adapter always
     * reflects the most recent refresh.
     */
    private List<CovidResourceLink> resources;
    /**
     * These three flags are computed in bind from the patient. When bind gets no patient they keep
     * their previous values, which start out false.
     */
    private boolean hasCovidCredentials;
    private boolean hasGeneralQuestionnaire;
    private boolean hasImmunizations;

    //theme
    private IPETheme theme;

    /**
     * Creates the view and inflates its layout.
     */
    public CovidStatusView(@NonNull Context context) {
        super(context);
        // Instance field initializers, including resourcesAdapter, run after super and before this
        // line, so the adapter already exists when initViews attaches it.
        initViews(context);
    }

    private int getLayoutId(){
        return R.layout.covid_status_details;
    }

    private void initViews(@NonNull Context context) {

        // Inflating with this view as the root attaches the layout to this FrameLayout and returns
        // that root, so rootView is this view itself.
        rootView = inflate(context, getLayoutId(), this);

        preloginBannerHolder = rootView.findViewById(R.id.wp_covid_status_enable_prelogin_banner_holder);

        preloginBanner = rootView.findViewById(R.id.wp_covid_status_enable_prelogin_banner);

        // These buttons are looked up inside the banner rather than the root, and the null checks
        // tolerate a layout that lacks them.
        dismissButton = preloginBanner.findViewById(R.id.wp_covid_status_enable_prelogin_dismiss_button);
        learnMoreButton = preloginBanner.findViewById(R.id.wp_covid_status_enable_prelogin_learnmore_button);
        if(dismissButton != null) {
            dismissButton.setPriority(ButtonPriority.SECONDARY);
            dismissButton.setTone(ButtonTone.NEUTRAL);
            dismissButton.setOnClickListener(this::onDismissPrelogin);
        }
        if(learnMoreButton != null) {
            learnMoreButton.setTone(ButtonTone.NEUTRAL);
            learnMoreButton.setOnClickListener(this::onLearnMoreClick);
        }

        scrollRoot = rootView.findViewById(R.id.wp_covid_status_content_root);
        contentList = rootView.findViewById(R.id.wp_covid_status_content_list);
        patientPhoto = rootView.findViewById(R.id.wp_covid_status_card_patient_photo);
        patientName = rootView.findViewById(R.id.wp_covid_status_card_patient_name);
        patientDob = rootView.findViewById(R.id.wp_covid_status_card_patient_dob);
        mainButtons = rootView.findViewById(R.id.wp_covid_status_main_button_holder);
        qrCodesButton = rootView.findViewById(R.id.wp_covid_status_qr_codes_button);
        shareButton = rootView.findViewById(R.id.wp_covid_status_share_button);

        animatedContent = rootView.findViewById(R.id.wp_covid_status_animated_content);

        vaccinationsCard = rootView.findViewById(R.id.wp_covid_vaccinations_card);
        testResultsCard = rootView.findViewById(R.id.wp_covid_test_results_card);
        screeningsCard = rootView.findViewById(R.id.wp_covid_screenings_card);
        screeningsList = rootView.findViewById(R.id.wp_covid_screenings_list);

        vaccinationsHolder = rootView.findViewById(R.id.wp_covid_status_vaccinations_holder);
        testResultsHolder = rootView.findViewById(R.id.wp_covid_status_test_results_holder);
        screeningsHolder = rootView.findViewById(R.id.wp_covid_status_screenings_holder);

        screeningLink = rootView.findViewById(R.id.wp_covid_status_screening_link);
        screeningLinkIcon = rootView.findViewById(R.id.wp_covid_status_screening_link_image);

        videoCard = rootView.findViewById(R.id.wp_video_card_container);
        // The video card gets a component host only when the context is one; otherwise none is
        // set.
        if (context instanceof IComponentHost) {
            videoCard.setComponentHost((IComponentHost) context);
        }
        quickAccessOptions = rootView.findViewById(R.id.wp_covid_status_quick_access_options);
        covidStatusPreviewSwitch = rootView.findViewById(R.id.wp_covid_status_enable_status_preview_toggle);
        previewExplanationLink = rootView.findViewById(R.id.wp_covid_status_enable_status_preview_container);
        resourcesTitle = rootView.findViewById(R.id.wp_covid_status_resources_list_header);
        resourcesList = rootView.findViewById(R.id.wp_covid_status_resources_list);
        // The adapter is attached before any bind, so it reads the resources field that
        // refreshContent fills in later.
        resourcesList.setAdapter(resourcesAdapter);
        resourcesList.setLayoutManager(new LinearLayoutManager(getContext()));

        h2gErrorBanner = rootView.findViewById(R.id.wp_covid_status_h2g_banner);
        // Routes the banner's dismiss and select callbacks to onDismissH2GErrorBanner and
        // onSelectedH2GErrorBanner.
        h2gErrorBanner.setListener(this);
    }

    /**
     * The banner holder is hidden whether or not a listener exists; the listener only adds the
     * toast or onboarding flow.
     */
    private void onDismissPrelogin(View v) {
        if (listener != null) {
            listener.showOnboardingDismissedToast();
        }
        preloginBannerHolder.setVisibility(GONE);
    }

    private void onLearnMoreClick(View v) {
        if (listener != null) {
            listener.launchOnboardingWithToast();
        }
        preloginBannerHolder.setVisibility(GONE);
    }

    /**
     * Shown only outside preview mode and when BannerUtils approves for this context and status.
     * Theme colours are reapplied each time it is shown, so they follow the latest theme.
     */
    private void updatePreloginBanner() {
        if (!isPreviewMode && BannerUtils.shouldShowPreloginCovid(context, covidStatus)) {
            preloginBannerHolder.setVisibility(VISIBLE);

            if (theme != null) {
                preloginBannerHolder.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
                Drawable preloginDrawable = preloginBanner.getBackground();
                if(preloginDrawable instanceof GradientDrawable){
                    ((GradientDrawable)preloginDrawable).setColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR));
                }
            }

        } else {
            preloginBannerHolder.setVisibility(GONE);
        }
    }

    /**
     * In preview mode this returns before the click listener is set.
     */
    private void updateQrCodesButton() {
        if (isPreviewMode) {
            qrCodesButton.setVisibility(GONE);
            return;
        }
        //Qr button logic
        if (BannerUtils.shouldShowCovidBanner(covidStatus, context)) {
            qrCodesButton.setVisibility(VISIBLE);
        } else {
            qrCodesButton.setVisibility(GONE);
        }
        // The listener is set even while the button is hidden, so a later refresh that shows it
        // needs no extra wiring.
        qrCodesButton.setOnClickListener(this::onQrCodesClick);
    }

    private void updateShareButton() {
        if (isPreviewMode) {
            shareButton.setVisibility(GONE);
            return;
        }
        //Share button logic
        if (BannerUtils.canShowCovidPdf(covidStatus, context) || BannerUtils.shouldShowCovidBanner(covidStatus, context)) {
            shareButton.setVisibility(VISIBLE);
        } else {
            shareButton.setVisibility(GONE);
        }
        shareButton.setOnClickListener(this::onShareClick);
    }

    /**
     * Runs only after the video card accepted a response. An early return leaves the card's
     * visibility unchanged when context or status is missing.
     */
    private void updateVideoCard() {
        if (context == null || covidStatus == null) {
            return;
        }
        if (BannerUtils.shouldShowCovidBanner(covidStatus, context) && context.getOrganization() != null) {
            videoCard.setVisibility(VISIBLE);
        } else {
            videoCard.setVisibility(GONE);
        }
    }

    /**
     * Decides the footer in steps. Without the infection control API the footer is hidden. Without
     * the MyChartRef API it returns untouched. Without prelogin access for this context it hides
     * both footer and explanation link. Otherwise it shows them and syncs the switch.
     */
    private void setupPreviewToggle() {
        //Preview mode switch logic
        IInfectionControlComponentAPI infectionControlComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.InfectionControl, IInfectionControlComponentAPI.class);
        if (infectionControlComponentAPI == null) {
            quickAccessOptions.setVisibility(GONE);
            return;
        }
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);

        // This return happens before the footer is touched, so its visibility stays as an earlier
        // refresh or the layout left it.
        if(myChartRefComponentAPI == null){
            return;
        }

        ComponentAccessResult access = infectionControlComponentAPI.hasAccessForPreloginCovidStatus(context);
        if (access != ComponentAccessResult.ACCESS_ALLOWED) {
            //no preview mode access for this org
            previewExplanationLink.setVisibility(GONE);
            quickAccessOptions.setVisibility(GONE);
            return;
        }
        quickAccessOptions.setVisibility(VISIBLE);
        // The switch state comes from whether a prelogin token exists, read through the MyChartRef
        // API.
        covidStatusPreviewSwitch.setChecked(getPreloginCovidSwitchValue());
        previewExplanationLink.setVisibility(VISIBLE);
        previewExplanationLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showCovidToggleDialog();
            }
        });

        //access allowed
        quickAccessOptions.setVisibility(VISIBLE);
    }

    private void setupScreeningLink() {
        if (listener == null) {
            return;
        }
        screeningLink.setOnClickListener(this::onScreeningLinkClick);
    }

    /**
     * Falls back to the current organization's theme when bind passed none. The fallback is stored
     * in the field, so updatePreloginBanner and the sections use it too.
     */
    private void applyTheme() {
        if (theme == null) {
            theme = ContextProvider.getThemeForCurrentOrganization();
        }

        if (theme != null) {
            rootView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            int screeningLinkColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.LINK_COLOR);
            screeningLinkIcon.setColorFilter(screeningLinkColor);
        }
    }

    /**
     * These three handlers forward clicks to the listener without a null check, so they depend on
     * bind having received a listener.
     */
    private void onQrCodesClick(View view) {
        listener.openStatusDetails();
    }

    private void onShareClick(View view) {
        listener.showShareDialog();
    }

    private void onScreeningLinkClick(View view) {
        listener.openPrimaryLink();
    }

    /**
     * Entry point that must run before the view shows data. It overwrites all bound state and then
     * redraws, so calling it again with a new status rebuilds the screen. status must be non-null,
     * because refreshContent reads it unconditionally.
     */
    public void bind(CovidStatus status, PatientContext context, IPETheme theme, boolean isPreviewMode, CovidStatusListener listener, boolean isCompact, final CovidStatusFragment host) {
        this.covidStatus = status;
        this.context = context;
        this.theme = theme;
        this.isPreviewMode = isPreviewMode;
        this.listener = listener;
        this.isCompact = isCompact;

        // Layout animations are enabled only outside preview mode. One LayoutTransition instance
        // is shared by both containers, and CHANGING animates size changes such as a section
        // collapsing.
        if (!isPreviewMode) {
            LayoutTransition transition = new LayoutTransition();
            transition.enableTransitionType(LayoutTransition.CHANGING);
            animatedContent.setLayoutTransition(transition);
            screeningsList.setLayoutTransition(transition);
        }

        // Photo, name colour, access flags and video loading all need a patient. Without one they
        // are skipped, and the flags keep their earlier values.
        if (this.context != null && this.context.getPatient() != null) {
            patientPhoto.setPerson(this.context.getPatient(), 64);
            patientName.setTextColor(this.context.getPatient().getTextColor(getContext()));

            //setup covid credentials and security points for the cards
            hasCovidCredentials = BannerUtils.hasCovidTestAccess(this.context);
            // Screenings need GENERALQUESTIONNAIRE and vaccinations need IMMUNIZATIONS, as checked
            // in refreshContent.
            hasGeneralQuestionnaire = this.context.getPatient().hasSecurityPoint("GENERALQUESTIONNAIRE");
            hasImmunizations = this.context.getPatient().hasSecurityPoint("IMMUNIZATIONS");
            // Requires the view's context to be a FragmentActivity, or the cast throws. The
            // response is observed with the host fragment's view lifecycle owner and delivered to
            // onChanged.
            if (host != null && this.context.getOrganization() != null && this.context.getOrganization().isFeatureAvailable(SupportedFeature.COVID_CREDENTIALS_HOW_TO_VIDEO)) {
                new ViewModelProvider((FragmentActivity) getContext()).get(VideoResponseViewModel.class).loadVideoLink(this.context, "COVIDCredentialsHowToMobile").observe(host.getViewLifecycleOwner(), this);
            }
        }

        // The theme must be resolved before refreshContent, because updatePreloginBanner and the
        // sections read the theme field.
        applyTheme();
        refreshContent();
    }

    /**
     * Rebuilds every part of the screen from the bound fields. It expects covidStatus and its
     * resource link list to be non-null.
     */
    private void refreshContent() {
        updatePreloginBanner();

        patientName.setText(covidStatus.getPatientDisplayName());
        if (covidStatus.getPatientDob() != null) {
            String dobDateName = DateUtil.getDateString(covidStatus.getPatientDob(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR);
            patientDob.setText(getResources().getString(R.string.wp_infection_control_dateofbirth_label, dobDateName));
            patientDob.setContentDescription(getResources().getString(R.string.wp_infection_control_dateofbirth_accessibility_label, dobDateName));
        } else {
            patientDob.setVisibility(GONE);
        }

        updateQrCodesButton();
        updateShareButton();

        // For example, in preview mode both buttons are gone, so the whole button row is hidden;
        // if either one is visible, the row is shown.
        if (qrCodesButton.getVisibility() == GONE && shareButton.getVisibility() == GONE) {
            mainButtons.setVisibility(GONE);
        } else {
            mainButtons.setVisibility(VISIBLE);
        }

        // Clearing the holders first keeps repeated refreshes from stacking duplicate sections.
        vaccinationsHolder.removeAllViews();
        testResultsHolder.removeAllViews();
        screeningsHolder.removeAllViews();

        // Test results depend only on the credential flag. Screenings need the questionnaire
        // security point, a screening link in the status, and non-preview mode; dropping any one
        // of the three hides the card.
        boolean anyTestResultsFromAnyOrg = hasCovidCredentials;
        boolean anyScreeningsFromAnyOrg = hasGeneralQuestionnaire && covidStatus.hasScreeningEpicHttp() && !isPreviewMode;

        if (hasImmunizations && covidStatus.hasVaccineStatus()) {
            vaccinationsCard.setVisibility(VISIBLE);
            addVaccinationsSection(covidStatus);
        } else {
            vaccinationsCard.setVisibility(GONE);
        }

        if (anyTestResultsFromAnyOrg) {
            testResultsCard.setVisibility(VISIBLE);
            addTestResultsSection(covidStatus);

        } else {
            testResultsCard.setVisibility(GONE);
        }

        if (anyScreeningsFromAnyOrg) {
            screeningsCard.setVisibility(VISIBLE);
            addScreeningsSection(covidStatus);
            // The screening link is wired only when its card is visible.
            setupScreeningLink();

        } else {
            screeningsCard.setVisibility(GONE);
        }

        // The list is stored in the field before notifyDataSetChanged so the adapter binds the new
        // items.
        resources = covidStatus.getResourceLinks();
        if (resources.isEmpty() || isPreviewMode) {
            resourcesTitle.setVisibility(GONE);
            resourcesList.setVisibility(GONE);
        } else {
            resourcesTitle.setVisibility(VISIBLE);
            resourcesList.setVisibility(VISIBLE);
            resourcesAdapter.notifyDataSetChanged();
        }

        // Vaccine records also serve as the organization list for the error banner, which appears
        // only in preview mode. For example, 3 records select the plural form for 3, and only the
        // first organization is named.
        List<PEOrganizationInfo> h2gOrgs = covidStatus.getVaccineRecords();
        if (isPreviewMode && h2gOrgs != null && h2gOrgs.size() > 0) {
            String firstOrgName = h2gOrgs.get(0).getOrganizationName();
            h2gErrorBanner.setBannerText(getResources().getQuantityString(R.plurals.wp_infection_control_covid_status_h2g_error, h2gOrgs.size(), firstOrgName));
            h2gErrorBanner.setVisibility(VISIBLE);
        } else {
            h2gErrorBanner.setVisibility(GONE);
        }

        // The preview toggle is configured only outside preview mode; in preview the footer is
        // always hidden.
        if (!isPreviewMode) {
            setupPreviewToggle();
        } else {
            quickAccessOptions.setVisibility(GONE);
        }
    }

    private void addVaccinationsSection(CovidStatus status) {
        vaccinationsSection = new CovidVaccineStatusView(getContext(), context, listener, isPreviewMode);
        vaccinationsSection.showStatus(status, theme, isCompact);
        vaccinationsHolder.addView(vaccinationsSection);
        // Computed from the view's own covidStatus field, while the shouldShowCovidBanner check
        // uses the status parameter; bind makes both the same object.
        boolean bannerVisible = covidStatus.getVaccinationHealthCardBannerType() != null && covidStatus.getVaccinationHealthCardBannerType() != HealthCardUnavailableBannerType.NoBanner && BannerUtils.shouldShowCovidBanner(status, context);
        // Both preview mode and a visible health card banner put the vaccine section into the
        // collapsed state.
        if (isPreviewMode || bannerVisible) {
            vaccinationsSection.collapseSubtext();
        }
    }

    /**
     * Test results and screenings collapse only in preview mode, unlike vaccinations, which also
     * collapse when a health card banner is visible.
     */
    private void addTestResultsSection(CovidStatus status) {
        testResultsSection = new TestResultsSection(getContext(), context, listener, isPreviewMode);
        testResultsSection.bind(status, theme);
        testResultsHolder.addView(testResultsSection);
        if (isPreviewMode) {
            testResultsSection.collapseSubtext();
        }
    }

    private void addScreeningsSection(CovidStatus status) {
        screeningsSection = new CovidScreeningStatusRow(getContext(), context, listener, isPreviewMode);
        screeningsSection.bindStatus(status, theme);
        screeningsHolder.addView(screeningsSection);
        if (isPreviewMode) {
            screeningsSection.collapseSubtext();
        }
    }

    /**
     * Lets the owner reach the scrolling container, for example to control its scroll position.
     */
    public ViewGroup getScrollView() {
        return scrollRoot;
    }

    public void setPreviewChecked(boolean checked) {
        covidStatusPreviewSwitch.setChecked(checked);
    }

    /**
     * Returns false when the MyChartRef API is unavailable; otherwise returns whether a prelogin
     * COVID status token is present.
     */
    private boolean getPreloginCovidSwitchValue() {
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getComponentAPIProvider().
                get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (myChartRefComponentAPI == null) {
            return false;
        }
        return myChartRefComponentAPI.hasPreloginCovidStatusToken();
    }


    /**
     * The card is revealed only if it accepts the response; updateVideoCard then applies the
     * banner and organization checks. A rejected response always hides it.
     */
    public void onVideoResponse(VideoResponse response) {
        if (videoCard.setupContext(response)) {
            updateVideoCard();
        } else {
            videoCard.setVisibility(GONE);
        }
    }

    @Override
    public void onChanged(Object object) {
        // Any non-VideoResponse value would throw here. The only registration in bind observes the
        // video link load.
        VideoResponse response = (VideoResponse) object;
        onVideoResponse(response);
    }

    @Override
    public void onDismissH2GErrorBanner() {
        h2gErrorBanner.setVisibility(GONE);
        // If TalkBack is enabled, move accessibility focus to the patient's name once the banner is hidden.
        if (AccessibilityUtil.isTalkBackEnabled(getContext())) {
            // Focus moves to the patient name 500 ms after the banner is hidden, posted on this
            // view rather than sent immediately.
            postDelayed(this::focusPatientName, 500);
        }
    }

    @Override
    public void onSelectedH2GErrorBanner() {
        // The title is pluralised by the number of vaccine records, and the same list is passed to
        // the popup.
        String titleString = getResources().getQuantityString(R.plurals.wp_infection_control_covid_status_h2g_error_title, covidStatus.getVaccineRecords().size());
        IH2GOrgPopupComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HappyTogetherOrgPopup, IH2GOrgPopupComponentAPI.class);
        DialogFragment fragment = componentAPI.getH2gErrorPopup(covidStatus.getVaccineRecords(), titleString, false);
        FragmentManager fm = null;
        // The popup is shown only when the context is an AppCompatActivity; otherwise nothing is
        // displayed.
        if (getContext() instanceof AppCompatActivity) {
            fm = ((AppCompatActivity) getContext()).getSupportFragmentManager();
        }
        if (fm != null) {
            fragment.show(fm, "h2g_error");
        }
    }

    private void focusPatientName() {
        patientName.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    /**
     * Holds the text, icon and row layout of one resource link row, all found once when the holder
     * is created.
     */
    public static class ResourceLinkViewHolder extends RecyclerView.ViewHolder {
        private MyChartTextView linkText;
        private LinearLayout itemLayout;

        public LinearLayout getItemLayout() {
            return itemLayout;
        }

        public MyChartTextView getLinkText() {
            return linkText;
        }

        public ImageView getLinkIcon() {
            return linkIcon;
        }

        private ImageView linkIcon;

        public ResourceLinkViewHolder(LinearLayout view) {
            super(view);

            itemLayout = view;
            linkText = view.findViewById(R.id.wp_covid_resource_link_textview);
            linkIcon = view.findViewById(R.id.wp_covid_resource_link_icon);
        }
    }

    /**
     * Binds resource links from the resources field; its item count equals that list's size.
     */
    private RecyclerView.Adapter<ResourceLinkViewHolder> resourcesAdapter = new RecyclerView.Adapter<ResourceLinkViewHolder>() {
        @Override
        public ResourceLinkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //create a new view
            LinearLayout v = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.covid_resource_link, parent, false);

            return new ResourceLinkViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ResourceLinkViewHolder holder, int position) {
            //bind view holder
            final CovidResourceLink link = resources.get(position);
            holder.getLinkText().setText(link.getName());
            if (LocaleUtil.isRightToLeft(getContext())) {
                // Mirrors the link icon horizontally in right-to-left locales.
                holder.getLinkIcon().setScaleX(-1);
            }
            // The accessible description joins the external link notice and the generic link text,
            // with no separator added.
            String contentDescription = getResources().getString(R.string.wp_infection_control_covid_link_external_ax_notice) + getResources().getString(R.string.wp_core_link_content_description);
            holder.getLinkIcon().setContentDescription(contentDescription);
            holder.getLinkIcon().setColorFilter(ResourcesCompat.getColor(getResources(), R.color.wp_Grey69, null));
            holder.getItemLayout().setOnClickListener(view -> openLink(link, view));
        }

        // The browser intent is built from the link's URL and started from the view's context.
        private void openLink(CovidResourceLink link, View v) {
            Context context = getContext();
            Intent intent = IntentUtil.getBrowserIntent(link.getUrl());
            // Any failure to start the browser, such as no app to handle it, is caught and shown
            // as a long error toast instead of crashing.
            try {
                context.startActivity(intent);
            } catch (Exception ex) {
                ToastUtil.makeErrorText(context, getResources().getString(R.string.wp_infection_control_covid_link_failed), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public int getItemCount() {
            return resources.size();
        }
    };
}
