package epic.mychart.android.library.healthsummary;

import android.view.View;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2019;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.utilities.ViewUtil;
import epic.mychart.android.library.webapp.WebAppHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that lists screenings and immunizations in the health summary.
 */
public class HealthSummaryFragment extends BaseHealthSummaryFragment<HealthSummaryItem> {

    // The list of immunization items fetched from the server.
    private List<Immunization> immunizations;
    private List<Screening> screenings;

    /**
     * Both flags must be true before the list is built; each load resets its own flag.
     */
    private boolean screeningsReady = false;
    private boolean immunizationsReady = false;

    /**
     * Sets whether or not the screenings info has been fetched.
     * @param isReady True if the screenings info has been fetched, false otherwise.
     */
    private void setScreeningsReady(boolean isReady) {
        screeningsReady = isReady;
    }

    /**
     * Sets whether or not the immunizations info has been fetched.
     * @param isReady True if the immunizations info has been fetched, false otherwise.
     */
    private void setImmunizationsReady(boolean isReady) {
        immunizationsReady = isReady;
    }

    /**
     * Shows the items once both the immunizations and screenings info have been fetched.
     */
    private void checkDataReady() {
        // Whichever load finishes second builds the list; if either load fails, its flag stays
        // false and no list is shown.
        if (immunizationsReady && screeningsReady) {
            createItemList();
        }
    }

    /**
     * Create a list containing all screenings, immunizations, or no immunization notice items and hands it to an adapter
     * for displaying on the screen.
     */
    private void createItemList() {
        // Screenings come first, then immunizations, then the notice if one is needed.
        List<HealthSummaryItem> items = new ArrayList<>();
        if (getScreenings() != null) {
            items.addAll(getScreenings());
        }
        if (getImmunizations() != null) {
            items.addAll(getImmunizations());
        }
        if (needsNoImmunizationsNotice()) {
            items.add(new NoImmunizationsItem());
        }
        setItems(items);
        setItemClass(HealthSummaryItem.class);
        super.showContent();
    }


    //  returns whether or not to include the no immunizations notice
    private boolean needsNoImmunizationsNotice() {
        // if screenings exist and there are no immunizations, then the notice should be displayed.
        if (getScreenings() != null && getScreenings().size() != 0) {
            // The notice only appears next to screenings; with no screenings, an empty
            // immunization list falls to the fragment's empty message.
            return getImmunizations() == null || getImmunizations().size() == 0;
        }
        return false;
    }

    public final void setImmunizations(List<Immunization> listImmunizations) {
        immunizations = listImmunizations;
    }

    public final void setScreenings(List<Screening> listScreenings) {
        screenings = listScreenings;
    }

    public final List<Immunization> getImmunizations() {
        return immunizations;
    }

    public final List<Screening> getScreenings() {
        return screenings;
    }

    @Override
    public HealthSummaryAdapter createAdapter() {
        return new HealthSummaryAdapter2(getContext(), getItems());
    }

    @Override
    public int getEmptyMessageId() {
        return R.string.wp_immunizations_empty;
    }

    @Override
    public void loadItems() {
        // fetch screenings
        screeningsReady = false;
        // Screenings are only fetched when the web jump is enabled and the server supports
        // screenings; otherwise they count as ready with a null list.
        boolean npp = WebAppHelper.isNppJumpEnabled(!ProxyUser.getCurrentUserOrDefault().isPatient());
        boolean screeningsAvailable = ProxyUser.isFeatureAvailable(EpicServicesAvailable2019.SCREENINGS);
        if (npp && screeningsAvailable) {
            HealthSummaryService.loadScreenings(new HealthSummaryService.ScreeningsCallback() {
                @Override
                public void onSuccess(List<Screening> items) {
                    setScreeningsReady(true);
                    setScreenings(items);
                    checkDataReady();
                }

                @Override
                public void onError(WebServiceFailedException error) {
                    // The view may already be gone if the fragment was torn down before the
                    // callback ran.
                    View root = getView();
                    if (root != null) {
                        ViewUtil.showError(root);
                    }
                }
            });

        } else {
            setScreeningsReady(true);
        }
        // fetch immunizations
        immunizationsReady = false;
        HealthSummaryService.loadImmunizations(new HealthSummaryService.ImmunizationsCallback() {
            @Override
            public void onSuccess(List<Immunization> response) {
                setImmunizationsReady(true);
                setImmunizations(response);
                checkDataReady();
            }

            @Override
            public void onError(ServiceResponse serviceResponse) {
                View root = getView();
                if (root != null) {
                    ViewUtil.showError(root);
                }
            }
        });
    }
}
