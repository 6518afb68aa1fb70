package com.brivitra.patientengagement.authentication.login.models.menuitems;

import android.content.Context;

import com.brivitra.patientengagement.authentication.login.models.configparser.Feature;
import com.brivitra.patientengagement.authentication.login.models.configparser.TextInfo;
import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * An item an organization's login configuration lists for its login screen: a name in the user's
 * language, the URI it opens and an optional icon URL.
 */
public class LoginMenuItem {

    private String _name;

    private String _uri;

    private String _iconUrl;

    public LoginMenuItem() {
    }

    /**
     * The name is read from the feature's text in the given language.
     */
    public LoginMenuItem(Feature f, String languageCode) {
        TextInfo name = f.getName();
        _name = name == null ? null : name.getString(languageCode);
        _uri = f.getUri();
        _iconUrl = f.getIconUrl();
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getUri() {
        return _uri;
    }

    public void setUri(String uri) {
        _uri = uri;
    }

    /**
     * Gets the icon configured for this item.
     * @return An image loaded from the icon URL, or null when the item has none.
     */
    public IImageDataSource getIcon(Context context) {
        if (StringUtils.isNullOrWhiteSpace(_iconUrl)) {
            return null;
        }
        final String iconUrl = _iconUrl;
        return (ICacheableImageDataSource) () -> iconUrl;
    }
}
