package com.brivitra.patientengagement.homepage;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.menu.IMenuItem;

/**
 * Interface for handling the menu or link uri and launching the destination.
 */
public interface MenuLaunchHandler extends FeedActionListener {
    /**
     * Launches a link uri
     * @param context The context to use.
     * @param person The person context for this uri.
     * @param linkUri The uri string to launch.
     * @param csn The csn passed along with the uri.
     */
    void launchUri(Context context, final IPEPerson person, String linkUri, String csn);

    /**
     * Launches the destination of a menu item.
     * @param context The required context to launch the menu item with.
     * @param person The required person context to launch the menu item.
     * @param menuItem The required {@link IMenuItem} item that will be used to retrieve the uri.
     */
    void launchMenuItem(Context context, final IPEPerson person, IMenuItem menuItem);


}
