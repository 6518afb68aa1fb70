/*
 * Web-view manager for a questionnaire opened to be answered directly. It blocks launching outside
 * the app, and when its fragment detaches it reloads web views and sends a local
 * questionnaires-complete broadcast. It inherits everything else from the general questionnaires
 * manager.
 */
package com.brivitra.patientengagement.questionnaires;

import android.content.Context;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.WebViewUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import java.util.Optional;

public class QuestionnairesAnswerWebViewFragmentManager extends QuestionnairesWebViewFragmentManager {

    @Override
    public boolean allowLaunchOutsideApp() {
        return false;
    }

    /**
     * Both steps run before super.onDetach and are skipped when the fragment has no context. The
     * reload happens before the completion broadcast is sent.
     */
    @Override
    public void onDetach(MyChartWebViewFragment fragment) {
        Optional.ofNullable(fragment.getContext()).ifPresent(WebViewUtil::reloadWebViews);
        notifyQuestionnairesComplete(fragment);
        super.onDetach(fragment);
    }

    private void notifyQuestionnairesComplete(MyChartWebViewFragment fragment) {
        Optional.ofNullable(fragment.getContext()).ifPresent(QuestionnairesAnswerWebViewFragmentManager::sendCompleteBroadcast);
    }

    private static void sendCompleteBroadcast(Context context) {
        BroadcastManager.sendLocalBroadcast(context,
                "com.brivitra.patientengagement.questionnaires.broadcast.IQuestionnairesComponentAPI.ACTION_QUESTIONNAIRES_COMPLETE");
    }

}
