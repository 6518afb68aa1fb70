package com.brivitra.patientengagement.homepage.header;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.menu.webservice.MenusLiveModel;
import com.brivitra.patientengagement.homepage.splashscreen.ProxySplashScreenSelectionView;

/**
 * The person switcher that opens below the home page header: it lists the people the user can
 * view, and picking one is reported to the header's listener.
 */
public class ProxySelectionHeader extends FrameLayout {

    private final ProxySplashScreenSelectionView selectionView;

    public ProxySelectionHeader(Context context, UserContext userContext, IPEPerson person, MenusLiveModel menu,
                                final HeaderActionListener listener) {
        super(context);
        selectionView = new ProxySplashScreenSelectionView(context);
        addView(selectionView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        selectionView.setUserContext(userContext, new ProxySplashScreenSelectionView.OnPersonSelectedListener() {
            @Override
            public void onPersonSelected(IPEPerson selected, View view) {
                if (listener != null) {
                    listener.onPersonSelected(selected);
                }
            }
        });
    }

    /**
     * Moves accessibility focus to the switcher's title, so a screen reader starts reading there.
     */
    public void focusTitle() {
        View title = selectionView.getLastTitleLabel();
        if (title != null) {
            title.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }
}
