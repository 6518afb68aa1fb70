package epic.mychart.android.library.campaigns;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.general.WpPatient;
import epic.mychart.android.library.utilities.AppConfig;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Shows a bunch of CampaignCards for a single patient.
 */
public class PatientCampaignsFragment extends MyChartFragment implements CampaignCardFragment.CampaignCardListener
{
    /**
     * Listener you should implement to be notified when the user has dismissed every campaign shown on the screen.
     */
    public interface CampaignsDismissedListener {
        /**
         * Called when the user has dismissed the last campaign card that was rendered on the screen.
         */
        void onAllCampaignsDismissed();
    }

    private View fragmentView;
    /**
     * Both lists are raw. campaigns holds CampaignCard objects, while campaignsAlreadyViewed holds
     * campaign ID strings.
     */
    private ArrayList campaigns = new ArrayList();
    private ArrayList campaignsAlreadyViewed = new ArrayList();
    private WpPatient patient;
    private CampaignsDismissedListener dismissedListener;
    private boolean preserveCampaignsAlreadyViewed = false;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // The isEmpty check keeps arguments from being added a second time if onCreate runs again
        // on the same instance.
        if (campaigns.isEmpty() && args != null) {
            ArrayList dismissableCampaigns = args.getParcelableArrayList(".springboard.WPPatientCampaignsFragment#campaigns");

            campaigns.addAll(dismissableCampaigns);
        }

        // The patient's index is part of every card tag, so the same campaign shown for two
        // patients still gets two distinct fragments.
        patient = AppConfig.getPatient(args.getInt(".springboard.WPPatientFragment#_patient"));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        fragmentView = inflater.inflate(R.layout.wp_spr_patient_campaigns_fragment, container, false);
        return fragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Get handles on the views inside the fragment that we'll be putting content into.
        TextView title = (TextView)view.findViewById(R.id.wp_fragment_patient_campaigns_title);

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            title.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
            title.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        for (Object campaignObj : campaigns) {
            CampaignCard campaign = (CampaignCard)campaignObj;

            // The tag is the prefix plus the patient index plus the campaign ID. For example,
            // index 2 and ID "55" give "...#_campaignFragment255". markCampaignsViewed must build
            // exactly the same string.
            String fragmentTag = ".springboard.WPPatientFragment#_campaignFragment" + patient.getPatientIndex() + campaign.getCampaignId();
            CampaignCardFragment cardFragment = (CampaignCardFragment)fragmentManager.findFragmentByTag(fragmentTag);

            // Only instantiate the fragment if it doesn't already exist.
            if (cardFragment == null) {
                cardFragment = CampaignCardFragment.newInstance(campaign);
            }

            // Card is not added if this is a new fragment. If it is, don't add it again.
            if (!cardFragment.isAdded()) {
                transaction.add(R.id.wp_fragment_pt_campaigns_list, cardFragment, fragmentTag);
            }
        }

        // Only commit if there is something to add.
        if (!transaction.isEmpty()) {
            transaction.commit();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            preserveCampaignsAlreadyViewed = savedInstanceState.getBoolean(".springboard.WPPatientFragment#PRESERVE_CAMPAIGNS_ALREADY_VIEWED");
            // The viewed list is restored here, but onResume only keeps it when the pause came
            // from a configuration change.
            campaignsAlreadyViewed = savedInstanceState.getStringArrayList(".springboard.WPPatientFragment#CAMPAIGNS_ALREADY_VIEWED");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            outState.putBoolean(".springboard.WPPatientFragment#PRESERVE_CAMPAIGNS_ALREADY_VIEWED", preserveCampaignsAlreadyViewed);
            outState.putStringArrayList(".springboard.WPPatientFragment#CAMPAIGNS_ALREADY_VIEWED", campaignsAlreadyViewed);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Outside a configuration change, the viewed list is cleared on every resume, so visible
        // cards are audited as seen again.
        if (!preserveCampaignsAlreadyViewed) {
            campaignsAlreadyViewed = new ArrayList<>();
        }

        // Make sure we can see Campaigns on the screen before marking them as viewed.
        fragmentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                markCampaignsViewed();
                PatientCampaignsFragment.this.fragmentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if (getActivity().isChangingConfigurations()) {
            preserveCampaignsAlreadyViewed = true;
        } else {
            preserveCampaignsAlreadyViewed = false;
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        dismissedListener = null;
    }

    /**
     * Sets the listener which will be notified when every campaign has been dismissed.
     * @param listener The listener that will receive the notifications
     */
    public void setDismissedListener(CampaignsDismissedListener listener)
    {
        dismissedListener = listener;
    }

    /**
     * Utility method to create instances of the fragment.
     * @return A new PatientCampaignsFragment instance.
     */
    public static PatientCampaignsFragment newInstance(WpPatient patient, Collection campaigns)
    {
        PatientCampaignsFragment fragment = new PatientCampaignsFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList(".springboard.WPPatientCampaignsFragment#campaigns", new ArrayList(campaigns));
        args.putInt(".springboard.WPPatientFragment#_patient", patient.getPatientIndex());
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Animates the dismissed CampaignCardFragment away and removes it.
     * @param fragment The CampaignCardFragment to be removed
     */
    @Override
    public void onCampaignDismissed(final CampaignCardFragment fragment)
    {
        if (fragment == null) {
            return;
        }

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.wp_disappear);
        animation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}

            @Override public void onAnimationEnd(Animation animation)
            {
                // Delete this fragment
                FragmentManager fragmentManager = getChildFragmentManager();
                // The count is taken before the removal is committed. A size of 1 means the
                // fragment being removed is the last child.
                final boolean lastFragment = fragmentManager.getFragments().size() == 1;
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(fragment);
                transaction.commit();

                CampaignCard card = fragment.getCampaignCard();

                Bundle args = getArguments();
                // The card is removed from the argument bundle's list, which onCreate reads again
                // after recreation. It is also removed from the campaigns field.
                ArrayList campaigns = args.getParcelableArrayList(".springboard.WPPatientCampaignsFragment#campaigns");
                campaigns.remove(card);
                PatientCampaignsFragment.this.campaigns.remove(card);

                if (campaignsAlreadyViewed.contains(card.getCampaignId())) {
                    campaignsAlreadyViewed.remove(card.getCampaignId());
                }

                if (lastFragment) {
                    // dismissedListener may be null if setDismissedListener was never called or
                    // after onDetach.
                    dismissedListener.onAllCampaignsDismissed();
                }

                // Finally, check if there are any more visible campaigns.
                final PatientCampaignsFragment patientCampaignsFragment = PatientCampaignsFragment.this;
                // The short 100 ms delay lets the layout settle after the removal, so that cards
                // which scrolled into view can be checked.
                new Handler().postDelayed(new Runnable()
                {
                    @Override public void run()
                    {
                        if (!lastFragment) {
                            patientCampaignsFragment.markCampaignsViewed();
                        }
                    }
                }, 100);
            }
        });

        fragment.getView().startAnimation(animation);
    }

    /**
     * Removes this fragment once a campaign action was performed.
     */
    @Override
    public void onCampaignActionPerformed()
    {
        // The action removes this whole fragment from its parent's manager, not just the single
        // card.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(this);
        transaction.commit();
    }

    /**
     * Marks all campaigns in this fragment as seen. Only marks it if it's visible to the user.
     */
    public void markCampaignsViewed() {
        // Nothing to do once every campaign has been marked.
        if (campaignsAlreadyViewed.size() == campaigns.size()) {
            return;
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        for (Object campaignObj : campaigns) {
            CampaignCard campaign = (CampaignCard)campaignObj;

            // If we haven't marked it as viewed, do it now.
            if (!campaignsAlreadyViewed.contains(campaign.getCampaignId())) {
                // Get the CampaignCardFragment for this CampaignCard
                String fragmentTag = ".springboard.WPPatientFragment#_campaignFragment" + patient.getPatientIndex() + campaign.getCampaignId();
                CampaignCardFragment cardFragment = (CampaignCardFragment)fragmentManager.findFragmentByTag(fragmentTag);

                // Check if it's on the screen.
                if (cardFragment != null && cardFragment.isVisibleOnScreen()) {
                    Log.i("MyChart", "Auditing Campaign " + campaign.getTitle() + " [" + campaign.getCampaignId() + "] as viewed.");
                    CampaignsService.auditCampaign(campaign.getCampaignId(), CampaignsService.CampaignAuditAction.CARDSEEN);
                    campaignsAlreadyViewed.add(campaign.getCampaignId());
                }
            }
        }
    }
}
