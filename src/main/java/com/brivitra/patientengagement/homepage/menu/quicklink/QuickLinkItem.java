package com.brivitra.patientengagement.homepage.menu.quicklink;

import com.brivitra.patientengagement.homepage.menu.IMenuItem;

/**
 * A data model contains the menu item and the item color.
 * This model use for the quicklink UI control.
 */
public class QuickLinkItem {
    private IMenuItem menuItem;
    private int index;
    private int color;

    /**
     * Ties a menu item to the colour used for its icon; index is stored but not read by this
     * class.
     */
    public QuickLinkItem(IMenuItem menuItem, int index, int color) {
        this.menuItem = menuItem;
        this.index = index;
        this.color = color;
    }

    public IMenuItem getMenuItem() {
        return menuItem;
    }

    public int getColor() {
        return color;
    }
}
