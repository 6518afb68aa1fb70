package epic.mychart.android.library.springboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;

import java.util.ArrayList;

/**
 * This class is in charge of monitoring and reacting to broadcasted {@link Intent}s.
 */
public class SpringboardBroadcastReceiver extends BroadcastReceiver {

    /**
     * Creates an intent filter that can be used in this class to listen to broadcasted Intents
     *
     * @return An IntentFilter that can be used by this class
     */
    public static IntentFilter createIntentFilter() {
        // These action strings must match the case labels in onReceive exactly; an action added
        // here without a matching case is ignored by the default branch.
        ArrayList<String> filters = new ArrayList<>();
        filters.add("epic.mychart.android.library.broadcast.SpringboardBroadcastReceiver#ACTION_PATIENT_CAMPAIGNS_REFRESH");
        filters.add("epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_RELOAD_CARE_TEAM_WIDGET");
        filters.add("epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_COMMUNITY_CONNECTION_UPDATE");

        return BroadcastGlobalsKt.intentFilterOf(filters);
    }

    /**
     * Method that gets called whenever the registered {@link #createIntentFilter() intent filter} receives a broadcasted
     * {@link Intent}. This will parse the actions coming in and delegate work when appropriate.
     *
     * @param context                   The context in use during this call
     * @param receivedBroadcastedIntent The received intent being processed
     */
    @Override
    public void onReceive(Context context, Intent receivedBroadcastedIntent) {
        // The action is read through unwrapAction rather than getAction, matching the
        // intentFilterOf used to register; switching on a null string would throw.
        String action = BroadcastGlobalsKt.unwrapAction(receivedBroadcastedIntent);

        switch (action) {
            case "epic.mychart.android.library.broadcast.SpringboardBroadcastReceiver#ACTION_PATIENT_CAMPAIGNS_REFRESH": {
                // Ensure we are given a patient index
                if (receivedBroadcastedIntent.hasExtra("SpringboardBroadcastReceiver#EXTRA_PATIENT_INDEX")) {
                    // Get the affected patient index, then remove the cached items for that specific patient
                    int patientIndex = receivedBroadcastedIntent.getIntExtra("SpringboardBroadcastReceiver#EXTRA_PATIENT_INDEX", 0);
                    // Without the extra, nothing is cleared; the default of 0 is never used
                    // because hasExtra is checked first.
                    SpringboardDataCache.removeItems(patientIndex);
                }

                break;
            }
            case "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_COMMUNITY_CONNECTION_UPDATE":
            case "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_RELOAD_CARE_TEAM_WIDGET": {
                // Both actions clear the whole care team cache, not the cache for a single
                // patient.
                SpringboardDataCache.clearCareTeamCache();
                break;
            }
            default:
                break;
        }
    }
}
