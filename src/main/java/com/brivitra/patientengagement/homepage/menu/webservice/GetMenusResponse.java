/*
 * Holds the parsed reply from the home page getmenus request. Each of the three JSON lists is read
 * through GsonUtil.ListToMapAdapter into a map with string keys.
 */
package com.brivitra.patientengagement.homepage.menu.webservice;

import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuGroup;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuItem;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class GetMenusResponse {

    /**
     * Display titles for menus, looked up by key.
     */
    @SerializedName("MenuTitlesDisplayText")
    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    private Map<String, String> _keyedMenuTitles;

    /**
     * Groups that make up each menu, under the same kind of key.
     */
    @SerializedName("Menus")
    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    private Map<String, MenuGroup[]> _keyedMenus;

    /**
     * Shortcut items shown as quick links, one array per key.
     */
    @SerializedName("Shortcuts")
    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    private Map<String, MenuItem[]> _keyedQuickLinkMenus;

    public Map<String, String> getKeyedMenuTitles() {
        // Returns the stored map itself; it is null if the reply lacked this field.
        return _keyedMenuTitles;
    }

    public Map<String, MenuGroup[]> getKeyedMenus() {
        return _keyedMenus;
    }

    public Map<String, MenuItem[]> getKeyedQuickLinkMenus() {
        return _keyedQuickLinkMenus;
    }
}
