package com.brivitra.patientengagement.homepage.menu.webservice.items;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.homepage.MenuItemFactory;
import com.brivitra.patientengagement.homepage.menu.views.MenuHeaderView;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The webservice object for a section of MenuItems in the menu
 */
public class MenuGroup implements MenuHeaderView.MenuHeaderItem {
    @SerializedName("Id")
    private String _id;

    @SerializedName("Name")
    private String _displayText;

    @SerializedName("Items")
    private MenuItem[] _items;

    /**
     * Filters the MenuItems contained in this MenuGroup, leaving only those MenuItems that are for the given patient proxy.
     * @param validApps The patient proxy's valid application IDs.
     */
    public void filterMenuItems(@NonNull List<String> validApps) {
        // Replaces the array with a new, possibly shorter one. If _items is still null, as after
        // deserializing a group with no "Items" key, the loop in the static overload throws.
        _items = filterMenuItems(validApps, _items);
    }

    /**
     * Filters a list of MenuItems to those which are pertinent to the given patient proxy.
     * @param validApps A List of application IDs that are valid for the given patient, as a List of String ids
     * @param menuItems The MenuItems to filter
     * @return A List of MenuItems that are pertinent to the given patient.
     */
    public static MenuItem[] filterMenuItems(@NonNull List<String> validApps, @NonNull MenuItem[] menuItems) {
        List<MenuItem> filteredMenuItems = new ArrayList<>();
        for (MenuItem menuItem : menuItems) {
            // Null entries, which Gson can leave in a JSON array, are dropped here, so the
            // returned array never holds null.
            if (menuItem != null && menuItem.isValidApp(validApps)) {
                filteredMenuItems.add(menuItem);
            }
        }

        // Then convert the filtered list into an array.
        MenuItem[] filteredMenuArray = new MenuItem[filteredMenuItems.size()];
        for (int j =0; j <filteredMenuItems.size(); j++) {
            filteredMenuArray[j] = filteredMenuItems.get(j);
        }

        // Returns an empty array, never null, when nothing matches, including when validApps is
        // empty.
        return filteredMenuArray;

    }

    /**
     * Gets the items in this MenuGroup
     */
    public MenuItem[] getMenuItems() {
        return _items;
    }

    /**
     * Create a MenuGroup, use only for Gson deserialization
     */
    public MenuGroup() {

    }

    /**
     * Create a MenuGroup from an Id
     */
    public MenuGroup(String id) {
        _id = id;
    }

    /**
     * Gets a subsection of the menu that contains all buttons that should be shown only to
     * internal users
     */
    public static MenuGroup getMenuForInternalBuilds() {
        MenuGroup menuGroup = new MenuGroup();
        // A fixed id, since this group is built locally and not read from the webservice.
        menuGroup._id = "internal";
        menuGroup._displayText = "Acme Internal Tools";
        // Each wrapped item gets the single application "MYCHART", so it only survives
        // filterMenuItems when validApps holds that id, ignoring case.
        menuGroup._items = new MenuItem[] {
                 new MenuItem(MenuItemFactory.createAppointmentMonitoringItem())
                ,new MenuItem(MenuItemFactory.createButtonSandboxItem())
                ,new MenuItem(MenuItemFactory.createSvgThemeLibraryItem())
                ,new MenuItem(MenuItemFactory.createTestErrorItem())
                ,new MenuItem(MenuItemFactory.createTestOldErrorItem())
                ,new MenuItem(MenuItemFactory.createThemeSelectorItem())
        };
        return menuGroup;
    }

    @Override
    public CharSequence getDisplayText() {
        return _displayText;
    }
}
