/*
 * Fetches the patient's medication list from one of four service paths, chosen by feature
 * availability, and shows the results as pages in a ViewPager, with a tab strip when there is more
 * than one organization group. onCreate reads the feature flags, the layout direction and the host
 * activity. onViewCreated binds the views and calls loadMedications, so onCreate must run first.
 * Each success callback fills response and the shared communityMedications list, sets loaded, and
 * calls showMedications, which builds the tabs and then the pager from that same list. Failures
 * and request-building exceptions are passed to the host activity's showError.
 */
package epic.mychart.android.library.medications;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2014;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2016;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.google.android.material.tabs.TabLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.ObjectContainer;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.sharedmodel.DataPayload;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.ColorHelper;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.ViewUtil;
import epic.mychart.android.library.utilities.XmlStreamWriter;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MedicationsFragment2 extends Fragment {
	/** The activity currently attached to this fragment. */
	private MyChartActivity activity;
	/**
	 * Read from a resource in onCreate; when true, setUpTabs reverses the group list and both tabs
	 * and pager start on the last position, so the first group sits at the right-hand end.
	 */
	private boolean rightToLeft;
	/**
	 * Selects the 2017 request path, and is also required (with more than one group) for the tab
	 * strip to be shown at all.
	 */
	private boolean supportsHappyTogether;
	/**
	 * Selects the 2014 request path, but only when neither the 2017 nor the 2016 feature is
	 * available.
	 */
	private boolean supportsGetMedications;

	/**
	 * Hidden by showMedications as soon as any result arrives, including an empty one.
	 */
	private View loadingView;
	private TabLayout tabLayout;
	private ViewPager viewPager;

	/**
	 * Set by every success callback before showMedications runs; showMedications builds nothing
	 * while it is false.
	 */
	private boolean loaded;

	/**
	 * Last medications response; on the oldest path it is built locally from the returned list
	 * container rather than parsed.
	 */
	private MedicationListResponse response;
	/**
	 * One entry per organization group. The list is final, so callbacks clear and refill it
	 * instead of replacing it. The same list object goes to the pager adapter and is reversed in
	 * place under right-to-left layout.
	 */
	private final List<CommunityMedication> communityMedications = new ArrayList<>();
	/**
	 * Replaced with the payload's items only on the 2017 path; on the other paths it stays empty,
	 * so tintOrganizationIcon finds no match there.
	 */
	private List<OrganizationInfo> organizations = new ArrayList<>();

	/**
	 * The child manager, because the pager's pages are nested inside this fragment.
	 */
	private FragmentManager fragmentManager;

	/**
	 * Constructs a new instance of {@link MedicationsFragment2}, which can be added and managed by a {@link FragmentManager}.
	 */
	public MedicationsFragment2() {}

	/**
	 * Constructs a new instance of {@link MedicationsFragment2}.
	 *
	 * @return A new instance of {@link MedicationsFragment2}.
	 */
	public static MedicationsFragment2 newInstance() { return new MedicationsFragment2(); }

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		return inflater.inflate(R.layout.wp_med_medications_viewpager, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		// Views are bound before loadMedications, because its callbacks touch loadingView,
		// tabLayout and viewPager.
		fragmentManager = getChildFragmentManager();

		loadingView = view.findViewById(R.id.Medications_Loading);
		tabLayout = view.findViewById(R.id.wp_medications_tab_layout);
		viewPager = view.findViewById(R.id.wp_medications_viewpager);

		// The request is asynchronous; nothing is shown until a callback calls showMedications.
		loadMedications();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rightToLeft = getResources().getBoolean(R.bool.wp_is_right_to_left);
		supportsGetMedications = ProxyUser.isFeatureAvailable(EpicServicesAvailable2014.GetMedications);
		supportsHappyTogether = ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.HAPPY_TOGETHER);
		// The cast requires the host to be a MyChartActivity; every error path calls showError on
		// it.
		activity = (MyChartActivity) getActivity();
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Screen width changes on rotation, so tab widths and the fixed or scrollable mode are
		// recomputed.
		adjustTabWidths();
	}

	/**
	 * Constructs the xml needed to fetch medications for v2017.
	 *
	 * @param includeExternal if external medications should be fetched.
	 * @return The xml string
	 * @throws IOException When the XmlWriter fails
	 * @see XmlWriter
	 */
	private static String buildMedicationsRequest2017(boolean includeExternal) throws IOException {
		// Uses the same 2017 namespace that loadMedications sets on the task. It produces a
		// GetMedicationsRequest element containing the two child elements below.
		final XmlWriter xmlWriter = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2017_Service);
		xmlWriter.startDocumentUtf8();

		xmlWriter.startTag("GetMedicationsRequest");

		xmlWriter.writeElement("addPatientEntered", "0");
		// Boolean.toString writes the literal text "true" or "false".
		xmlWriter.writeElement("showExternal", Boolean.toString(includeExternal));

		xmlWriter.endTag("GetMedicationsRequest");

		xmlWriter.endDocument();
		return xmlWriter.toString();
	}

	/**
	 * Retrieves a response from the services, using the most up-to-date API available.
	 */
	public void loadMedications() {
		// Branches are tried from the newest API to the oldest; exactly one request is sent per
		// call.
		if (supportsHappyTogether) {
			final CustomAsyncTask task = new CustomAsyncTask(activity, new XmlStreamWriter<DataPayload>() {
				@Override
				public void acceptLogger(@NonNull ServiceResponse response) {
					activity.showError(response, true);
				}

				@Override
				public void writeXml(@NonNull DataPayload payload) {
					// The payload carries the medications as an XML message plus a separate list
					// of organizations. The message is parsed here and the items are kept for tabs
					// and icons.
					MedicationsFragment2.this.response = (MedicationListResponse) XmlUtils.parseElement(payload.getMessage(), "MedicationListResponse", MedicationListResponse.class);

					organizations = payload.getItems();
					loaded = true;

					// Groups from the response come first, then createTabsFromOrganizations
					// appends one empty group per non-Dxr organization. For example, one response
					// group plus three organizations with one Dxr gives three groups, so three
					// tabs.
					communityMedications.clear();
					communityMedications.addAll(response.getMedications());
					createTabsFromOrganizations();

					showMedications();
				}
			});

			// Any exception while building the XML or starting the task is wrapped in a
			// ServiceResponse and reported the same way as a service failure.
			try {
				task.setNamespace(CustomAsyncTask.Namespace.MyChart_2017_Service);
				task.setShowProgressDialog(false);
				task.setResponseClass(DataPayload.class);

				// The active proxy index selects whose medications are fetched.
				task.executeXmlRequest("ClinicalInfo/medications", buildMedicationsRequest2017(true), ProxyUser.getActiveIndex());
			} catch (final Exception e) {
				final ServiceResponse response = new ServiceResponse();
				response.setException(e);
				activity.showError(response, true);
			}
		} else if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2016.PATIENT_FRIENDLY_NAME)) {
			final CustomAsyncTask task = new CustomAsyncTask(activity, new XmlStreamWriter<String>() {
				@Override
				public void acceptLogger(@NonNull ServiceResponse response) {
					activity.showError(response, true);
				}

				@Override
				public void writeXml(@NonNull String json) {
					MedicationsFragment2.this.response = (MedicationListResponse) XmlUtils.parseElement(json, "MedicationListResponse", MedicationListResponse.class);
					loaded = true;

					// The 2016 response is flattened into a single group with no organization
					// tabs.
					buildMedicationGroup(communityMedications, MedicationsFragment2.this.response);

					showMedications();
				}
			});

			try {
				task.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);
				task.setShowProgressDialog(false);
				task.executeXmlRequest("ClinicalInfo/medications", buildMedicationsRequest2016(), ProxyUser.getActiveIndex());
			} catch (final Exception e) {
				final ServiceResponse response = new ServiceResponse();
				response.setException(e);
				activity.showError(response, true);
			}
		} else if (supportsGetMedications) {
			final CustomAsyncTask task = new CustomAsyncTask(activity, new XmlStreamWriter<MedicationListResponse>() {
				@Override
				public void acceptLogger(@NonNull ServiceResponse response) {
					activity.showError(response, true);
				}

				@Override
				public void writeXml(@NonNull MedicationListResponse medicationResponse) {
					response = medicationResponse;
					loaded = true;

					buildMedicationGroup(communityMedications, medicationResponse);

					showMedications();
				}
			});
			task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
			task.setShowProgressDialog(false);
			// The task parses the reply straight into a MedicationListResponse; no request body is
			// sent.
			task.executeObjectRequest("medications", null, MedicationListResponse.class, "MedicationListResponse");
		} else {
			final CustomAsyncTask task = new CustomAsyncTask(activity, new XmlStreamWriter<ObjectContainer>() {
				@Override
				public void acceptLogger(@NonNull ServiceResponse response) {
					activity.showError(response, true);
				}

				@Override
				public void writeXml(@NonNull ObjectContainer container) {
					// The oldest path returns only a list container, so a response is assembled
					// around it and marked as not possibly filtered.
					response = new MedicationListResponse();
					response.setFilter(container);
					response.setPossiblyFiltered(false);
					loaded = true;

					buildMedicationGroup(communityMedications, response);

					showMedications();
				}
			});

			task.setNamespace(CustomAsyncTask.Namespace.MyChart_2012_Service);
			task.setShowProgressDialog(false);
			// Each "Medication" element in the reply is read into a Medication object inside the
			// container.
			task.executeListRequest("medications", null, Medication.class, "Medication");
		}
	}

	/**
	 * Displays the results from the medication services call.
	 */
	public void showMedications() {
		// Hidden before the check so that an empty result does not leave the loading view showing;
		// with no groups, neither tabs nor pager are set up.
		loadingView.setVisibility(View.GONE);
		if (communityMedications.size() > 0 && isLoaded()) {
			// Tabs must be set up before the pager because setUpTabs may reverse
			// communityMedications, and the adapter takes the list in its final order.
			setUpTabs();
			setUpViewPager();
		}
	}

	/**
	 * Constructs the xml needed to fetch medications for v2016.
	 *
	 * @return The xml string
	 * @throws IOException When the XmlWriter fails
	 * @see XmlWriter
	 */
	private static String buildMedicationsRequest2016() throws IOException {
		final XmlWriter xmlWriter = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2016_Service);
		xmlWriter.startDocumentUtf8();

		xmlWriter.startTag("GetMedicationsRequest");

		xmlWriter.writeElement("addPatientEntered", "0");

		xmlWriter.endTag("GetMedicationsRequest");

		xmlWriter.endDocument();
		return xmlWriter.toString();
	}

	/**
	 * Clears the list and adds exactly one group holding every medication from the response's
	 * filter list, with a new OrganizationInfo marked as not external. Every medication is pointed
	 * at that same OrganizationInfo object.
	 */
	private void buildMedicationGroup(@NonNull List<CommunityMedication> communityMedications, @NonNull MedicationListResponse response) {
		communityMedications.clear();

		final CommunityMedication medicationGroup = new CommunityMedication(response.getFilter().getObjectList(), response.isPossiblyFiltered(), new OrganizationInfo());
		medicationGroup.getOrganizationInfo().setExternalFromText("false");
		for (Medication medication : (List<Medication>) response.getFilter().getObjectList()) {
			medication.setOrganization(medicationGroup.getOrganizationInfo());
		}
		communityMedications.add(medicationGroup);
	}

	private void setUpTabs() {
		// Defaults to black; a theme for the current organization replaces it with its
		// selected-tab color.
		@ColorInt int colorInt = ColorHelper.getColorOrBlack(getContext(), R.color.wp_Black);

		final IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
		if (theme != null) {
			colorInt = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TAB_BAR_SELECTED_ITEM_COLOR);
		}

		// With one group, or without the 2017 feature, the tab strip is hidden and the pager is
		// shown alone.
		if (supportsHappyTogether && communityMedications.size() > 1) {
			// Clearing first prevents tabs from piling up if setUpTabs runs again.
			tabLayout.removeAllTabs();
			tabLayout.setBackground(ViewUtil.getTabBackground(activity));

			tabLayout.setSelectedTabIndicatorColor(colorInt);
			int startSelected = 0;
			if (rightToLeft) {
				// The reversal is in place. For example, [A, B, C] becomes [C, B, A] with
				// startSelected 2, so A's tab is selected at the right end, matching the pager's
				// last page.
				Collections.reverse(communityMedications);
				startSelected = communityMedications.size() - 1;
			}

			for (int i = 0; i < communityMedications.size(); i++) {
				final TabLayout.Tab tab = tabLayout.newTab();
				final LinearLayout tabView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.wp_med_medications_tab, tabLayout, false);

				final TextView text = tabView.findViewById(R.id.wp_medications_tabbar_text);
				final ImageView icon = tabView.findViewById(R.id.wp_medications_tabbar_icon);
				final ImageView externalIcon = tabView.findViewById(R.id.wp_medications_tabbar_h2g_error);

				final CommunityMedication medicationGroup = communityMedications.get(i);
				text.setText(medicationGroup.getOrganizationInfo().getOrganizationName());
				CommunityUtil.loadOrganizationLogo(getContext(), medicationGroup.getOrganizationInfo(), icon);
				// Shows the small status icon only when this group's organization ID matches one
				// in organizations.
				tintOrganizationIcon(medicationGroup.getOrganizationInfo(), externalIcon);

				tab.setCustomView(tabView);

				tabLayout.addTab(tab);
			}

			// Set initial color
			TextView textView = null;
			// The listener is added only after the tabs exist, so the initially selected tab's
			// text is colored here by hand.
			if (tabLayout != null) {
				TabLayout.Tab tab = tabLayout.getTabAt(startSelected);
				View view = tab != null ? tab.getCustomView() : null;
				if (view != null) {
					textView = view.findViewById(R.id.wp_medications_tabbar_text);
				}
				if (textView != null) {
					textView.setTextColor(colorInt);
				}
			}

			adjustTabWidths();

			final int selectedColor = colorInt;
			// On selection the tab text takes the branded color and the pager moves to that
			// position; on unselection the text returns to the standard tab item color.
			tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
				@Override
				public void onTabSelected(@NonNull TabLayout.Tab tab) {
					View view = tab.getCustomView();
					if (view != null) {
						TextView textView = view.findViewById(R.id.wp_medications_tabbar_text);
						textView.setTextColor(selectedColor);

						int currentPosition = tab.getPosition();
						ViewPager pager = viewPager;
						if (pager != null) {
							pager.setCurrentItem(currentPosition);
						}
					}
				}

				@Override
				public void onTabUnselected(@NonNull TabLayout.Tab tab) {
					View view = tab.getCustomView();
					if (view == null) {
						return;
					}
					TextView textView = view.findViewById(R.id.wp_medications_tabbar_text);
					textView.setTextColor(ColorHelper.getColorOrBlack(getContext(), R.color.wp_TabBarItemColor));
				}

				@Override
				public void onTabReselected(TabLayout.Tab tab) {
				}
			});
		} else {
			tabLayout.setVisibility(View.GONE);
		}
	}

	private void adjustTabWidths() {
		if (tabLayout != null) {
			// Posted so that the work runs after layout. The context check guards against the
			// fragment detaching before the runnable executes.
			tabLayout.post(new Runnable() {
				@Override
				public void run() {
					if (getContext() == null) {
						return;
					}
					final float itemMaxSizeInDP = 104;
					final float itemMaxSizeinPX = UiUtil.convertDPtoPX(getContext(), itemMaxSizeInDP);
					// The width is derived from the screen width, a 104 dp cap converted to
					// pixels, and the number of groups.
					final int tabWidth = Math.round(ViewUtil.calculateTabWidth(getResources().getDisplayMetrics().widthPixels, itemMaxSizeinPX, communityMedications.size(), true));

					for (int i = 0; i < tabLayout.getTabCount(); i++) {
						TabLayout.Tab tab = tabLayout.getTabAt(i);
						if (tab != null && tab.getCustomView() != null && tab.getCustomView().getLayoutParams() != null) {
							tab.getCustomView().getLayoutParams().width = tabWidth;
						}
					}

					// For example, three 300-pixel tabs on a 1080-pixel screen need 900 pixels,
					// which fits, so the tabs are fixed; wider totals make the strip scrollable.
					if (tabLayout.getTabCount() * tabWidth <= getResources().getDisplayMetrics().widthPixels) {
						tabLayout.setTabMode(TabLayout.MODE_FIXED);
					} else {
						tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
					}
				}
			});
		}
	}

	private void createTabsFromOrganizations() {
		for (OrganizationInfo organization : organizations) {
			// Dxr-linked organizations get no group. Every other organization becomes a group that
			// carries only its organization info.
			if (organization.getOrganizationLinkType() == PEOrganizationInfo.OrganizationLinkType.Dxr.getValue()) {
				continue;
			}

			final CommunityMedication medicationGroup = new CommunityMedication();
			medicationGroup.setOrganizationInfo(organization);

			communityMedications.add(medicationGroup);
		}
	}

	private void setUpViewPager() {
		// The adapter receives the possibly reversed group list together with the organizations
		// list.
		final MedicationsPagerAdapter medicationsPagerAdapter = new MedicationsPagerAdapter(fragmentManager, communityMedications, organizations);

		viewPager.setAdapter(medicationsPagerAdapter);
		// Keeps up to two pages on each side of the current page alive while swiping.
		viewPager.setOffscreenPageLimit(2);

		final IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
		if (theme != null) {
			viewPager.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
		}

		viewPager.setVisibility(View.VISIBLE);
		// Swiping the pager updates the selected tab, which in turn triggers the tab listener's
		// recoloring.
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

		int pageToStartOn = 0;
		if (rightToLeft) {
			// Start on the last page in the pager when we're RTL.
			pageToStartOn = medicationsPagerAdapter.getCount() - 1;
		}
		viewPager.setCurrentItem(pageToStartOn);
	}

	private void tintOrganizationIcon(OrganizationInfo organizationInfo, ImageView imageView){
		// Case-insensitive linear match on organization ID that stops at the first hit. Without a
		// theme the icon is made visible but left untinted; with no match its visibility stays as
		// inflated.
		for (OrganizationInfo organizationForIcon : organizations) {
			if (organizationForIcon.getOrganizationID().equalsIgnoreCase(organizationInfo.getOrganizationID())) {
				imageView.setVisibility(View.VISIBLE);
				final IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
				if (theme != null) {
					imageView.setColorFilter(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TAB_BAR_SELECTED_ITEM_COLOR));
				}
				break;
			}
		}
	}

	public boolean isLoaded() {
		return loaded;
	}

	@Override
	public void onPause() {
		// Each lifecycle override reports to the AppDynamics instrumentation before delegating to
		// the superclass.
		InstrumentationCallbacks.onPauseCalled(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		InstrumentationCallbacks.onResumeCalled(this);
		super.onResume();
	}

	@Override
	public void onStart() {
		InstrumentationCallbacks.onStartCalled(this);
		super.onStart();
	}

	@Override
	public void onStop() {
		InstrumentationCallbacks.onStopCalled(this);
		super.onStop();
	}

}
