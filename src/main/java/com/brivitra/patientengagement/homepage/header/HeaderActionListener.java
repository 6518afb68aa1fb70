package com.brivitra.patientengagement.homepage.header;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.MenuLaunchHandler;

/**
 * Told what the user does in the header's person switcher: pick a person, open a menu item or a
 * link, or close the switcher.
 */
public interface HeaderActionListener extends MenuLaunchHandler {

    void onPersonSelected(IPEPerson person);

    void onDismiss();
}
