/*
 * Shows a horizontally scrolling row of care team members, each with a photo, a name, an optional
 * external-organization badge and a staggered entrance animation. newInstance packs the providers
 * and the failed organizations into the arguments. onCreate unpacks them once into the fields and
 * drops providers flagged as hidden from the care team. onCreateView builds one item view per
 * remaining provider. Tapping an item opens a provider detail dialog, and the manage-all view
 * launches the provider list through a component host taken from the parent fragment or the
 * context. When the feature is available, a non-empty failed-organization list turns on an error
 * icon that opens an organization info popup.
 */
package epic.mychart.android.library.springboard;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.careteam.fragments.ProviderListFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.sharedcontrol.CommunityDataSourceFragment;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.ViewUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The fragment that shows the care team widget on the patient's springboard.
 */
public class PatientCareTeamFragment extends MyChartFragment
{

    /**
     * Argument keys for the two parcelable lists written by newInstance and read back in onCreate.
     */
    private static final String ARG_CARE_TEAM = ".springboard.WPPatientCareTeamFragment#_careTeam";
    private static final String ARG_FAILED_ORGS = ".springboard.WPPatientCareTeamFragment#_failedOrgs";

    /**
     * The 4 is only an initial capacity. The list is filled in onCreate only while it is empty, so
     * it is not filled twice.
     */
    private final ArrayList careTeam = new ArrayList(4);
    private final List failedOrgs = new ArrayList();

    /**
     * Gets a new instance of this fragment
     *
     * @param careTeam The list of care team members
     * @param failedOrgs The organizations that failed during retrieval.
     * @return A new instance of this class
     */
    public static PatientCareTeamFragment newInstance(Collection careTeam, List failedOrgs) {

        // Both collections are copied into new ArrayLists because putParcelableArrayList requires
        // an ArrayList. Their elements must be Parcelable for the Bundle to hold them.
        PatientCareTeamFragment fragment = new PatientCareTeamFragment();
        Bundle args = new Bundle();

        args.putParcelableArrayList(ARG_CARE_TEAM, new ArrayList(careTeam));
        args.putParcelableArrayList(ARG_FAILED_ORGS, new ArrayList(failedOrgs));
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Shows the details of the tapped care team member.
     *
     * @param itemView The view for the item in the care team that was tapped.
     */
    private void showProviderDetail(Provider provider, View itemView) {

        // The detail dialog receives whatever getComponentHost returns, which may be null, and is
        // shown under a fixed tag.
        ProviderDetailDialogFragment.newInstanceWithHost(provider, getComponentHost()).show(getFragmentManager(), ".springboard.WPPatientCareTeamFragment#providerDetailFragment");
    }

    private void openProviderList(View view) {

        // Nothing happens unless there is both an active patient context and a component host; the
        // list opens as a new workflow.
        PatientContext pc = ProxyUser.getActivePatientContext();
        if (pc != null && getComponentHost() != null) {
            // show the provider list
            ProviderListFragment fragment = ProviderListFragment.newInstance(pc, false, getString(com.brivitra.patientengagement.careteam.R.string.wp_care_team_activity_title));
            getComponentHost().launchComponentFragment(fragment, NavigationType.NEW_WORKFLOW);
        }
    }

    /**
     * Shows information about organizations that failed during append.
     *
     * @param sender The view clicked to initiate showing organization info dialog.
     */
    private void showOrganizationInfo(View sender)
    {
        String title = getString(R.string.wp_community_ct_popup_title);
        // The popup shows the failedOrgs field and uses the activity's support fragment manager,
        // not the fragment's own.
        CommunityDataSourceFragment.newInstance(failedOrgs, title).show(getActivity().getSupportFragmentManager(), "OrganizationInfoPopup");
    }

    /**
     * Sets onclick for the error icon
     */
    private void setupErrorIcon(View view)
    {
        ImageView errorButton = (ImageView)view.findViewById(R.id.wp_pt_providers_h2g_error_icon);
        // The icon is tinted with the theme's header text color only when a theme exists for the
        // current organization.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null)
        {
            int poweredByTextColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR);
            errorButton.setColorFilter(poweredByTextColor);
        }

        if (!failedOrgs.isEmpty())
        {
            errorButton.setVisibility(View.VISIBLE);
            InstrumentationCallbacks.setOnClickListenerCalled(errorButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOrganizationInfo(v);
                }
            });
        }
        // Else, there are no failed orgs so leave the icon hidden.
    }

    /**
     * Gets the current component host based on the current fragment or context
     * @return the component host, or null if there is none
     */
    private IComponentHost getComponentHost() {
        // A parent fragment that is a component host takes precedence over the hosting context.
        if (this.getParentFragment() instanceof  IComponentHost) {
            return ((IComponentHost) getParentFragment());
        }
        else if (this.getContext() instanceof IComponentHost) {
            return (IComponentHost)this.getContext();
        }

        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Because of this emptiness check, unpacking can run again on a later onCreate if every
        // provider was hidden, and that pass yields the same result.
        if (careTeam.isEmpty())
        {
            Bundle args = getArguments();
            if (args != null)
            {
                List providers = args.getParcelableArrayList(ARG_CARE_TEAM);
                List failed = args.getParcelableArrayList(ARG_FAILED_ORGS);
                // Providers with isCareTeamHidden set are left out, so they get no item view and
                // do not count toward the item width.
                for (Object p : providers)
                {
                    Provider provider = (Provider) p;
                    if (!provider.isCareTeamHidden())
                    {
                        careTeam.add(provider);
                    }
                }

                // Populate the list of failed organizations.
                failedOrgs.clear();
                if (failed != null && failed.size() > 0)
                {
                    failedOrgs.addAll(failed);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // No view is created when the session is inactive.
        if(!TextViewUtil.isSessionActive()){ return null;}
        View view = inflater.inflate(R.layout.wp_spr_patient_providers_fragment, container, false);

        ViewGroup root = (LinearLayout)view.findViewById(R.id.wp_fragment_pt_providers_root);
        HorizontalScrollView scroll = (HorizontalScrollView)view.findViewById(R.id.wp_fragment_pt_providers_scroll);
        TextView title = (TextView)view.findViewById(R.id.wp_fragment_pt_providers_title);

        // With no theme, the title keeps the colors from the layout.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null)
        {
            int titleTextColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR);
            title.setTextColor(titleTextColor);
            int backgroundColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR);
            title.setBackgroundColor(backgroundColor);
        }

        // The error icon is set up only when the HAPPY_TOGETHER service is available, so failed
        // organizations have no visible effect otherwise.
        if(ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.HAPPY_TOGETHER)){
            setupErrorIcon(view);
        }

        // The item width is derived from the full screen width in pixels, the minimum item width
        // from resources, and the number of visible providers.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float screenWidth = metrics.widthPixels;

        // Calculate the width of items
        float minWidth = getResources().getDimension(R.dimen.wp_fragment_careteam_itemminwidth);
        int itemWidth = Math.round(ViewUtil.calculatePeekingItemWidth(screenWidth, minWidth, careTeam.size(), false));

        // Holds the item's position and drives the animation stagger below.
        int i = 0;
        for (Object p : careTeam)
        {
            final Provider provider = (Provider) p;
            LinearLayout itemView = (LinearLayout)inflater.inflate(R.layout.wp_spr_patient_providers_item_fragment, root, false);
            // Inflating against root with attach set to false still produces layout params, which
            // is why their width can be set here before addView.
            itemView.getLayoutParams().width = itemWidth;

            final ProviderImageView photo = (ProviderImageView)itemView.findViewById(R.id.wp_fragment_pt_providers_photo);
            photo.loadImage(provider, provider.getName());

            final TextView name = (TextView)itemView.findViewById(R.id.wp_fragment_pt_providers_name);
            name.setText(provider.getName());

            final ImageView externalBadge = itemView.findViewById(R.id.wp_fragment_provider_external_data_badge);
            // The badge is shown for every external provider. A logo is loaded only when
            // organizations are listed, organization logos are enabled, and the fragment has a
            // context. One organization uses the provider's own; more than one uses a blank
            // OrganizationInfo.
            if (provider.isExternalOrganization()) {
                List<OrganizationInfo> orgs = provider.getOrganizations();
                if (orgs != null && CommunityUtil.shouldUseOrgLogo(ContextProvider.get().getContext()) && getContext() != null) {
                    OrganizationInfo org = (orgs.size() == 1) ? provider.getOrganization(): new OrganizationInfo();
                    CommunityUtil.loadOrganizationLogo(getContext(), org, externalBadge);
                }
                externalBadge.setVisibility(View.VISIBLE);
            }


            // Stagger the photo and name animations by the item's position
            long duration = getResources().getInteger(R.integer.wp_main_animationduration);

            // Each item starts 50 ms after the previous one; for example, the third item (i = 2)
            // starts at 100 ms.
            long offset = i * 50;

            // Boop
            Animation boop = AnimationUtils.loadAnimation(getContext(), R.anim.wp_boop);
            boop.setStartOffset(offset);
            // An overshoot tension of 2 makes the boop pass its end value before settling.
            boop.setInterpolator(new OvershootInterpolator(2));

            Animation fade = AnimationUtils.loadAnimation(getContext(), R.anim.wp_fade_in);
            fade.setStartOffset(offset);
            // The fade and appear animations take their duration from the integer resource, while
            // boop keeps the duration from its own animation resource.
            fade.setDuration(duration);

            Animation appear = AnimationUtils.loadAnimation(getContext(), R.anim.wp_appear);
            appear.setDuration(duration);
            appear.setStartOffset(offset);

            // Passing false lets each child keep its own interpolator, so boop keeps the overshoot
            // set above.
            AnimationSet photoAnim = new AnimationSet(false);
            photoAnim.addAnimation(boop);
            photoAnim.addAnimation(fade);

            // setAnimation schedules each animation rather than starting it, so it begins once the
            // view is drawn.
            photo.setAnimation(photoAnim);
            name.setAnimation(appear);

            // Each listener captures that iteration's final provider, so a tap opens the matching
            // member.
            InstrumentationCallbacks.setOnClickListenerCalled(itemView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProviderDetail(provider, v);
                }
            });

            root.addView(itemView);
            i++;
        }

        // The no-member label is shown when no visible providers remain after filtering in
        // onCreate.
        if (careTeam.isEmpty())
        {
            TextView noOneMarked = (TextView)view.findViewById(R.id.wp_careteam_widget_no_member_label);
            noOneMarked.setVisibility(View.VISIBLE);
        }

        View manageAll = view.findViewById(R.id.wp_careteam_widget_manage_all_view);
        // The manage-all view is optional in the layout. When a theme exists, its icon and label
        // are tinted with the theme's tint color.
        if (manageAll != null)
        {
            if (theme != null)
            {
                int tintColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
                ImageView iconView = (ImageView)view.findViewById(R.id.wp_careteam_widget_manage_all_icon);
                iconView.setColorFilter(tintColor);
                TextView manageAllText = (TextView) view.findViewById(R.id.wp_careteam_widget_manage_all_label);
                manageAllText.setTextColor(tintColor);
            }

            InstrumentationCallbacks.setOnClickListenerCalled(manageAll, new View.OnClickListener() {
                public void onClick(View v) {
                    openProviderList(v);
                }
            });
        }

        return view;
    }

}
