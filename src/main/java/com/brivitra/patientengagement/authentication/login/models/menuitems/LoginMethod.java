package com.brivitra.patientengagement.authentication.login.models.menuitems;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.models.configparser.Feature;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.LocalImageDataSource;
import com.brivitra.patientengagement.core.utilities.UiUtil;

/**
 * Represents a login method available for an organization's login flow.
 */
public class LoginMethod extends LoginMenuItem {

    public LoginMethod(Feature f, String languageCode) {
        super(f, languageCode);
    }

    /**
     * Gets an IImageDataSource for the icon for this feature.
     * @param context The context.
     * @return An IImageDataSource; if no icon is found, a white question mark icon.
     */
    @Override
    public IImageDataSource getIcon(Context context) {
        IImageDataSource superIcon = super.getIcon(context);
        if (superIcon == null) {
            BitmapDrawable drawable = UiUtil.drawableToBitmapDrawable(context, R.drawable.wp_circle_with_question_mark);
            UiUtil.colorifyDrawable(drawable, context.getResources().getColor(R.color.wp_White));
            return new LocalImageDataSource(drawable);
        }
        return superIcon;
    }
}
