package com.brivitra.patientengagement.homepage.menu.quicklink;

import com.brivitra.patientengagement.homepage.MenuLaunchHandler;

/**
 * An listener that handles button click and offset change within the quicklink view.
 */
public interface QuickLinkListener extends MenuLaunchHandler {

    /**
     * Receives the offset change within the quicklink view.
     *
     * @param offset changed offset
     */
    void onOffsetChanged(float offset);
}
