/*
 * Builds the list of feature rows shown for one appointment and publishes it through the
 * observable `features` list, so views see each rebuild. There are two sources: update() picks
 * server-configured extra options named by the appointment's additional actions, and
 * loadFeatures() wraps the appointment's own custom features. Each path publishes an empty list
 * when nothing applies. Each row gets this object as its click listener, so a row click comes back
 * through onFeatureSelected and is forwarded to the FeatureSelectionListener registered by
 * setTarget.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.springboard.ContextDictionaryItem;
import epic.mychart.android.library.springboard.CustomFeature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppointmentFeaturesViewModel implements
        ItemViewModel, FeaturesUpdatable,
        CustomFeatureItemViewModel.FeatureClickListener {

    public interface FeatureSelectionListener {
        void onFeatureSelected(CustomFeature customFeature, List<ContextDictionaryItem> contextDictionaryItems);
    }

    /**
     * Stays null until setTarget receives a FeatureSelectionListener, and selections that arrive
     * before that are dropped.
     */
    private FeatureSelectionListener listener;
    /**
     * Starts as an empty list. update() and loadFeatures() replace it with a freshly built list
     * each time instead of editing it in place.
     */
    public final PEChangeObservable<List<CustomFeatureItemViewModel>> features = new PEChangeObservable<>(new ArrayList<>());

    /**
     * Returns true only when at least one additional action id maps to a server extra option and
     * differs from the appointment's FDI id. An external appointment, a missing proxy feature, a
     * null or empty option map, or an empty action list each return false first. Example: actions
     * ["A","B"], options hold only "B", FDI id "B" gives false; if options also hold "A" the
     * result is true.
     */
    public static boolean hasContextualFeatures(AppointmentFlagsViewModel item) {
        Appointment appointment = item.appointment;
        if (appointment.isExternal()) {
            return false;
        }

        if (!ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.APPOINTMENT_FDI_LINKS)) {
            return false;
        }

        WebServer web = WebServer.getCurrent();
        HashMap<String, CustomFeature> extraOptions = web.getExtraOptions();

        if (extraOptions == null || extraOptions.size() == 0) {
            return false;
        }

        List<String> additionalActions = appointment.getAdditionalActions();
        if (additionalActions.size() == 0) {
            return false;
        }

        String eMsgID = appointment.getFdiId();
        for (String id : additionalActions) {
            // An action whose id equals the appointment's FDI id is skipped even when the server
            // offers an option for it.
            if (extraOptions.get(id) != null && !eMsgID.equals(id)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Accepts any object but keeps it only when it implements FeatureSelectionListener, so other
     * types leave the current listener unchanged.
     */
    @Override
    public void setTarget(Object listener) {
        if (listener instanceof FeatureSelectionListener) {
            this.listener = (FeatureSelectionListener) listener;
        }
    }

    /**
     * Applies the same filter as hasContextualFeatures, so the rows built here match that check.
     * Each row is created with viewed=false, and row order follows the appointment's additional
     * actions.
     */
    @Override
    public void update(AppointmentFlagsViewModel appointmentItem) {
        Appointment appointment = appointmentItem.appointment;
        if (!hasContextualFeatures(appointmentItem)) {
            features.setValue(new ArrayList<>());
            return;
        }

        // The option map and action list are fetched again because hasContextualFeatures does not
        // return them, and each empty case publishes an empty list.
        WebServer web = WebServer.getCurrent();
        HashMap<String, CustomFeature> extraOptions = web.getExtraOptions();

        if (extraOptions == null || extraOptions.size() == 0) {
            features.setValue(new ArrayList<>());
            return;
        }

        List<String> additionalActions = appointment.getAdditionalActions();
        if (additionalActions.size() == 0) {
            features.setValue(new ArrayList<>());
            return;
        }

        ArrayList<CustomFeatureItemViewModel> featuresList = new ArrayList<>();
        String eMsgID = appointment.getFdiId();
        for (String id : additionalActions) {
            CustomFeature feature = extraOptions.get(id);
            if (feature != null && !id.equals(eMsgID)) {
                // Changes the type on the feature object taken from the option map itself, not on
                // a copy made here.
                feature.setFeatureType(CustomFeature.WPFeatureType.CONTEXTUAL_FDI);
                featuresList.add(new CustomFeatureItemViewModel(appointment, feature, this, false));
            }
        }

        features.setValue(featuresList);
    }

    /**
     * True when the appointment is not external and has at least one custom feature.
     */
    public static boolean hasFeatures(AppointmentFeaturesItem item) {
        Appointment appointment = item.appointment;
        if (appointment.isExternal()) {
            return false;
        }
        return appointment.getCustomFeatures().size() != 0;
    }

    /**
     * Wraps each of the appointment's custom features in a row, in the order getCustomFeatures()
     * returns them.
     */
    @Override
    public void loadFeatures(AppointmentFeaturesItem appointmentFeaturesItem) {
        Appointment appointment = appointmentFeaturesItem.appointment;
        if (!hasFeatures(appointmentFeaturesItem)) {
            features.setValue(new ArrayList<>());
            return;
        }

        ArrayList<CustomFeatureItemViewModel> featuresList = new ArrayList<>();
        for (CustomFeature feature : (List<CustomFeature>) appointment.getCustomFeatures()) {
            // A feature counts as not yet viewed only when its display image URL is exactly this
            // emblem name, and any other value marks it viewed. getDisplayImageUrl() must be
            // non-null here.
            boolean viewed = !feature.getDisplayImageUrl().equals("_emblem_circlewitharrow");
            featuresList.add(new CustomFeatureItemViewModel(appointment, feature, this, viewed));
        }

        features.setValue(featuresList);
    }

    /**
     * Returns two context entries, CSN then DAT, both tagged "1", only when both values are
     * non-blank. Otherwise it returns null rather than an empty list, so listeners must accept a
     * null parameter list.
     */
    public static List<ContextDictionaryItem> createFeatureParams(Appointment appointment) {
        // Create the special CSN and DAT params
        List<ContextDictionaryItem> params = null;
        if (!StringUtils.isNullOrWhiteSpace(appointment.getCsn()) && !StringUtils.isNullOrWhiteSpace(appointment.getDat())) {
            params = new ArrayList<>(2);
            params.add(new ContextDictionaryItem("1", "CSN", appointment.getCsn()));
            params.add(new ContextDictionaryItem("1", "DAT", appointment.getDat()));
        }

        return params;
    }

    /**
     * Called by each row, this passes the feature and its parameters on unchanged, or does nothing
     * when no listener is set.
     */
    @Override
    public void onFeatureSelected(CustomFeature feature, List<ContextDictionaryItem> params) {
        if (listener != null) {
            listener.onFeatureSelected(feature, params);
        }
    }
}
