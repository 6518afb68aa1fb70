/*
 * Forwards the results of saving a device through AccountSettingsManager to an onboarding
 * biometrics listener, reporting a successful save as success and both a failed save and a service
 * error as failure.
 */
package epic.mychart.android.library.utilities;

import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI;

import epic.mychart.android.library.accountsettings.AccountSettingsManager;
import epic.mychart.android.library.customobjects.ServiceResponse;

class BiometricsListenerAdapter implements AccountSettingsManager.SaveDeviceCallback  {

    final MyChartRefComponentAPI api;
    final IOnboardingComponentAPI.IOnEnableBiometricsListener listener;

    public BiometricsListenerAdapter(MyChartRefComponentAPI api, final IOnboardingComponentAPI.IOnEnableBiometricsListener listener) {
        this.api = api;
        this.listener = listener;
    }

    @Override
    public void onSaveSucceeded() {
        listener.onSucceeded();
    }

    @Override
    public void onSaveFailed() {
        listener.onFailed();
    }

    @Override
    public void onError(ServiceResponse response) {
        // The ServiceResponse is dropped, so the listener sees an error the same way as a failed
        // save.
        listener.onFailed();
    }
}
