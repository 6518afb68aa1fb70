/*
 * Opens the web account-update page inside the inherited web activity and reloads it when a
 * refresh broadcast arrives. readIntentExtras sets the inherited button type, loading view and
 * title, takes the update context from the intent or falls back to the manage-my-account context,
 * then loads the "communityrefresh" page with an extra flag parameter. The receiver is registered
 * in onCreate and unregistered in onDestroy. On logout, broadcasts tell other screens that
 * connections changed.
 */
package epic.mychart.android.library.community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity to allow user to jump directly to Update MyAccount page in web
 */
public class WebCommunityUpdateMyAccountsActivity extends WebCommunityManageMyAccountsActivity
{
    /**
     * Only the refresh action, compared after unwrapAction, reloads the inherited webView; other
     * actions are ignored.
     */
    private final BroadcastReceiver refreshReceiver2 = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if ("epic.mychart.android.library.broadcast.CommunityUtil#ACTION_REFRESH_R2D2_PAGE".equals(BroadcastGlobalsKt.unwrapAction(intent)))
                {
                    webView.reload();
                }
            }
        };

    @Override
    public void readIntentExtras(Intent extras)
    {
        buttonType = 1;
        loadingContainer = findViewById(R.id.Loading_Container);
        title = getString(R.string.wp_community_update_my_account_title);
        // A missing extra yields null here, which falls back to the manage-my-account context
        // value.
        if ((communityUpdateContext = (DeepLinkFeatureIdentifier) extras.getSerializableExtra("communityUpdateContextURL")) == null)
        {
            communityUpdateContext = IH2GManageMyAccountComponentAPI.CommunityUpdateContext.MANAGEMYACCOUNT.getValue();
        }

        List<Parameter> query = new ArrayList<>();
        query.add(new Parameter("canShowLinkMyAccountsJump", "1"));
        loadUrlForContext("communityrefresh", query, true, getOrganizationContext());
    }

    public static Intent createIntent(Context context, IH2GManageMyAccountComponentAPI.CommunityUpdateContext updateContext)
    {
        Intent i = new Intent(context, WebCommunityUpdateMyAccountsActivity.class);
        // readIntentExtras reads this value back with getSerializableExtra under the same key, so
        // the two key strings must match.
        i.putExtra("communityUpdateContextURL", updateContext.getValue());

        return i;
    }

    @Override
    public void logoutAndFinish()
    {
        super.logoutAndFinish();
        // The connection-update broadcast is always sent after the superclass logout; the H2G data
        // refresh is sent only when CommunityUtil reports the workflow update is available.
        CommunityUtil.sendCommunityConnectionUpdateBroadcast(this);
        if (CommunityUtil.isH2GWorkflowUpdateAvailable())
        {
            CommunityUtil.sendRefreshH2GDataBroadcast(this);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        BroadcastManager.registerLocalReceiver(this, refreshReceiver2, "epic.mychart.android.library.broadcast.CommunityUtil#ACTION_REFRESH_R2D2_PAGE");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not stay registered after
        // the activity is destroyed.
        BroadcastManager.unregisterReceiver(this, refreshReceiver2);
    }
}
