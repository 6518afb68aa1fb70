package com.brivitra.patientengagement.homepage.menu.webservice.items;

import android.content.Context;

import androidx.annotation.ColorInt;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.homepage.HomeImageUtils;
import com.brivitra.patientengagement.homepage.menu.IMenuItem;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The webservice object for a button in the menu
 */
public class MenuItem implements IMenuItem {
    @SerializedName("Id")
    private String _id;

    @SerializedName("Name")
    private String _displayText;

    @SerializedName("Applications")
    private String[] _applications;

    @SerializedName("Synonyms")
    private String[] _synonyms;

    /**
     * The hex color string from JSON is turned into a packed color int by the adapter, and the
     * field stays 0 if the key is absent.
     */
    @JsonAdapter(GsonUtil.ColorJsonAdapter.class)
    @SerializedName("ColorHex")
    @ColorInt
    private int _color;

    @SerializedName("IconDescriptor")
    private String _iconDescriptor;

    @SerializedName("ActivityDescriptor")
    private String _launchUri;

    public MenuItem() {

    }

    /**
     * Wraps the given IMenuItem into this class
     * @param menuItem2 The item to wrap
     */
    public MenuItem(IMenuItem menuItem2) {
        _id = menuItem2.getId();
        // The display text is turned into a String because the field is a String, and a null text
        // stays null.
        _displayText = menuItem2.getDisplayText() == null ? null : menuItem2.getDisplayText().toString();
        _launchUri = menuItem2.getLaunchUri();
        _synonyms = menuItem2.getSynonyms();
        // Wrapped items always list the one application "MYCHART"; the wrapped item's own
        // applications are not consulted.
        _applications = new String[] {"MYCHART"};
    }

    @Override
    public String getId() {
        return _id;
    }

    @Override
    public String getDisplayText() {
        return _displayText;
    }

    @Override
    public IImageDataSource getIcon(Context context) {
        return HomeImageUtils.getMenuImage(context, getIconDescriptor());
    }

    /**
     * Gets the descriptor for the image to use in this MenuItem
     */
    public String getIconDescriptor() {
        return _iconDescriptor;
    }

    @Override
    public String getLaunchUri() {
        return _launchUri;
    }

    @Override
    public String[] getSynonyms() {
        return _synonyms;
    }

    /**
     * Sets the synonyms of this item to the given list
     * @param synonyms The new list of synonyms
     */
    public void setSynonyms(String[] synonyms) {
        _synonyms = synonyms;
    }

    /**
     * Checks to see whether this MenuItem is valid for a particular patient proxy.
     * @param validApps A List of application IDs that are valid for the given patient, as a List of String ids
     */
    public boolean isValidApp(List<String> validApps) {
        // An item with no "Applications" key in the JSON is never valid, so filtering always
        // removes it.
        if (_applications == null) {
            return false;
        }

        // Loop through all the App IDs listed in the JSON and return true if any of them are valid for the patient proxy.
        for (String appId : _applications) {
            for (String validAppId : validApps) {
                // The match ignores case and is called on the validApps entry, so a null entry in
                // validApps throws, while a null appId just never matches.
                if (validAppId.equalsIgnoreCase(appId)) {
                    return true;
                }
            }
        }

        return false;
    }
}
