package epic.mychart.android.library.utilities;

import android.view.View;

import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.prelogin.WebServer;

/**
 * Receives an organization's login banner for the login view that asked for it; a failed load
 * comes to onError.
 */
public abstract class BannerLoadCallback<T> implements AsyncCallback<T> {
    protected final View view;
    protected final WebServer server;

    public BannerLoadCallback(View view, WebServer server) {
        this.view = view;
        this.server = server;
    }

    public abstract void onError(ServiceResponse error);

    @Override
    public void onFailure(ServiceResponse error) {
        onError(error);
    }
}
