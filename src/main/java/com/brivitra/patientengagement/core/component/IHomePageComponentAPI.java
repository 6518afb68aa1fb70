/*
 * Declares the home page component contract. Feed views can be built for either a host activity or
 * a host fragment, and home page fragments are shaped by an overlay type and an optional proxy
 * person. Access checks take a nullable UserContext, onboarding state is read and written through
 * a Context, and notify calls signal feed and menu changes.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

public interface IHomePageComponentAPI extends IComponentAPI {
    /**
     * Interface constant, so implicitly public static final; it ends in a dot so a suffix can be
     * appended directly.
     */
    String BROADCAST_NAMESPACE = "com.brivitra.patientengagement.homepage.broadcast.";

    View getHomePageFeed(Context context, FragmentActivity hostActivity, UserContext userContext);
    View getHomePageFeed(Context topLevelFragmentContext, Fragment hostFragment, UserContext userContext);
    Fragment getHomePageFragment(@Nullable UserContext userContext, HomepageOverlayType overlayType, @Nullable IPEPerson proxyPerson);
    ComponentAccessResult hasAccessForHomePageMenuAudit(@Nullable UserContext userContext);
    ComponentAccessResult hasAccessForHomePage(@Nullable UserContext userContext);
    Fragment getMyChartCentralHomePageFragment(@Nullable UserContext userContext, @Nullable IPEPerson proxyPerson);
    /**
     * Each constant carries a fixed int id from 0 to 3, which getId returns and fromId maps back
     * to a constant.
     */
    enum HomepageOverlayType {
        NONE(0),
        USE_DEFAULT_LOGIC(1),
        PROXY_SPLASH_SCREEN(2),
        ONBOARDING_SCREEN(3);

        private int _id;

        HomepageOverlayType(int id) {
            _id = id;
        }

        /**
         * Scans values() in order and returns the first constant whose id matches. For example, 2
         * gives PROXY_SPLASH_SCREEN, while an unknown id such as 7 or -1 falls through to NONE
         * rather than null.
         */
        public static HomepageOverlayType fromId(int id) {
            for (HomepageOverlayType type : HomepageOverlayType.values()) {
                if (type.getId() == id) {
                    return type;
                }
            }
            return NONE;
        }

        public int getId() {
            return _id;
        }
    }

    void setItemFeedContext(View contextualView, UserContext userContext, IPEPerson peRelationship);

    void setOnboardingComplete(Context context);
    boolean getOnboardingCompleteStatus(Context context, UserContext userContext);
    ComponentAccessResult hasAccessForPersonalizeShortcuts(UserContext userContext);
    MyChartWebViewFragment getPersonalizeShortcutsFragment (UserContext userContext, PatientContext patientContext, Context context);
    String getPersonalizeShortcutsActivityTitle(PatientContext patientContext, Context context);

    void notifyFeedInvalidated(@NonNull Context context);

    void notifyReloadMenu(@NonNull Context context);

}
