/*
 * Wraps PhonebookManager.fetchPhonebook in a two-outcome callback. On success it keeps only the
 * WebServer entries of the phonebook's object list and hands them over in a BundleBackedList; on
 * error it passes the ServiceResponse straight to onLoadFailed. load is the only entry point, and
 * the private constructor prevents instances.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;

import epic.mychart.android.library.customobjects.BundleBackedList;
import epic.mychart.android.library.customobjects.ObjectContainer;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.prelogin.phonebook.PhonebookManager;

import java.util.ArrayList;

/**
 * Loads the organizations of the phonebook (cached or downloaded by PhonebookManager) as a list of
 * web servers.
 */
final class ServerListLoader {

    interface Callback2 {
        void onServersLoaded(BundleBackedList<WebServer> result);

        void onLoadFailed(ServiceResponse error);
    }

    private ServerListLoader() {
    }

    static void load(Context context, final Callback2 callback) {
        PhonebookManager.fetchPhonebook(context, new PhonebookManager.PhonebookCallback() {
            @Override
            public void onPhonebookReceived(ObjectContainer phonebook, boolean phonebookCachingEnabled, boolean isNewEnvironment) {
                ArrayList<WebServer> servers = new ArrayList<>();
                // A null object list gives an empty result rather than a failure, and entries of
                // other types are skipped, so [WebServer, other, WebServer] yields two servers.
                if (phonebook.getObjectList() != null) {
                    for (Object entry : phonebook.getObjectList()) {
                        if (entry instanceof WebServer) {
                            servers.add((WebServer) entry);
                        }
                    }
                }
                BundleBackedList<WebServer> result = new BundleBackedList<>();
                result.setObjectList(servers);
                callback.onServersLoaded(result);
            }

            @Override
            public void onPhonebookError(ServiceResponse error) {
                callback.onLoadFailed(error);
            }
        });
    }
}
