/*
 * Supplies the illustration for the no-content feed card. When the organization enables
 * HP_REMOVE_FUN_ICONS, the image is looked up by the icon key given to the constructor. Otherwise
 * each instance draws one image at random from a static pool shared by all instances, so
 * successive items avoid repeats until the pool empties and is refilled.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import android.content.Context;

import androidx.annotation.DrawableRes;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * FeedItem for empty feed (no-content)
 */
public class ZeroStateFeedItem extends FeedItem {
    /**
     * The nine candidate images; the shared pool is refilled from this array.
     */
    private static final int[] ZERO_STATE_DRAWABLES = {
            R.drawable.healthfeed_zerostateboat,
            R.drawable.healthfeed_zerostateglasses,
            R.drawable.healthfeed_zerostatehelicopter,
            R.drawable.healthfeed_zerostatehotairballoon,
            R.drawable.healthfeed_zerostatekite,
            R.drawable.healthfeed_zerostateplant,
            R.drawable.healthfeed_zerostatestar,
            R.drawable.healthfeed_zerostatesubmarine,
            R.drawable.healthfeed_zerostatesun
    };
    /**
     * Static, so draws are shared across every instance; it stays null until the first random
     * draw.
     */
    private static List<Integer> imageIdsRemaining;

    private String _zeroStateIconKey;
    /**
     * A value of 0 means no image has been chosen yet; once set, the instance keeps it, so later
     * calls return the same image.
     */
    @DrawableRes private int _zeroStateDrawableId  = 0;

    public ZeroStateFeedItem(String iconKey) {
        _zeroStateIconKey = iconKey;
    }

    /**
     * Leaves the icon key null, so the HP_REMOVE_FUN_ICONS branch returns 0 for this instance.
     */
    public ZeroStateFeedItem(){}

    @DrawableRes
    public int getDrawableId(Context context) {
        ContextProvider provider = ContextProvider.get();
        IPEOrganization organization = ContextProvider.get().getContext().getOrganization();
        List<IPEUser> users = ContextProvider.get().getContext().getUsers();
        // users.get(0) needs at least one user in the current context; an empty list throws
        // IndexOutOfBoundsException.
        if(provider.getContext(organization, users.get(0)).getOrganization().isFeatureAvailable(SupportedFeature.HP_REMOVE_FUN_ICONS)) {
            // getIdentifier resolves the key as a drawable name in the app package and returns 0
            // when no such resource exists, so a blank or unknown key both yield 0.
            return StringUtils.isNullOrWhiteSpace(getZeroStateIconKey()) ? 0 :
                    context.getResources().getIdentifier(getZeroStateIconKey(), "drawable", context.getPackageName());
        } else {
            if (_zeroStateDrawableId == 0) {
                //If we have no remaining images in the list, or it hasn't been initialized, fill the list.
                if (imageIdsRemaining == null || imageIdsRemaining.size() == 0) {
                    imageIdsRemaining = new ArrayList<>();
                    for (int id : ZERO_STATE_DRAWABLES) {
                        imageIdsRemaining.add(id);
                    }
                }
                //Choose a random image from the list.  Remove it from the list so we don't get duplicates.
                int randomIndex = (new Random()).nextInt(imageIdsRemaining.size());
                _zeroStateDrawableId = imageIdsRemaining.get(randomIndex);
                imageIdsRemaining.remove(randomIndex);
            }
            return _zeroStateDrawableId;
        }
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_zero_state;
    }

    public String getZeroStateIconKey() {
        return _zeroStateIconKey;
    }
}
