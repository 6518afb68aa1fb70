package edu.alrizo.alrizo.fragment.base.authentication;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alrizo.patient.R;

import edu.alrizo.alrizo.model.NavigationBarItem;

import edu.alrizo.alrizo.extension.ResponseExtensionsKt;
import edu.alrizo.library.model.request.EmrRequest;
import edu.alrizo.library.model.response.MobileResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen of one patient's record: besides a signed-in user it needs the patient being viewed,
 * which signing in selects.
 */
public class BaseAuthenticatedPatientFragment<T extends MobileResponse<?>> extends BaseAuthenticatedFragment<T> {

    @Override
    public boolean isLoginNeeded() {
        return super.isLoginNeeded() || getCurrentPatient() == null;
    }

    /**
     * A request for the viewed patient's record at url, in the signed-in session
     * @param url the service address
     * @param dataType the kind of record asked for ("" for none)
     */
    public EmrRequest getEmrRequest(String url, String dataType) {
        return new EmrRequest("MyAlriZo", getAzureSessionId(), getCurrentPatient() != null ? getCurrentPatient().getId() : null, dataType, url, "POST");
    }

    /**
     * Whether the service refused the record because the user is the proxy of a minor who has not
     * consented
     */
    public boolean isMinorProxyError(MobileResponse<?> response) {
        return response != null && ResponseExtensionsKt.isMinorProxyErrorMessage(response.getUnavailableReason());
    }

    /**
     * Shows the minor-proxy explanation in the list's empty cell
     * @param imageResourceId the screen's icon
     */
    public void setupMinorProxyErrorInformation(int imageResourceId) {
        if (adapter != null) {
            adapter.setEmptyCellProperties(getStringResource(R.string.minor_proxy_alert), null, null, imageResourceId);
        }
    }

    /**
     * The screens above this one, nearest last; the toolbar's up button is described by the
     * nearest one's title
     */
    public List<NavigationBarItem> navigationBarItems = new ArrayList<>();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        buildNavigationBar();
    }

    /**
     * Screens that sit below others name them here through setNavigationBarItems
     */
    protected void buildNavigationBar() {
    }

    public void setNavigationBarItems(List<NavigationBarItem> navigationBarItems) {
        this.navigationBarItems = navigationBarItems;
        if (toolbar != null && !navigationBarItems.isEmpty()) {
            toolbar.setNavigationContentDescription(navigationBarItems.get(navigationBarItems.size() - 1).getTitle());
        }
    }
}
