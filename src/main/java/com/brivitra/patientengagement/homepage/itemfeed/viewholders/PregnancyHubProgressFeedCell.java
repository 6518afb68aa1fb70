/*
 * Shows pregnancy progress on a feed card: gestational age, due date, a size comparison text and a
 * matching image, with the image key derived from the item's size comparison key. Menu items
 * launch through FeedCell as usual, except one whose launch URI contains
 * "UnenrollFromPregnancyHub". That item first shows a confirmation dialog, worded by whether the
 * person self-enrolled in a care plan, and only a confirm goes on to launch it. The enrollment
 * flag is captured in bind, so the dialog reflects the last bound item.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.homepage.HomeImageUtils;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.PregnancyHubProgressFeedItem;
import com.brivitra.patientengagement.homepage.menu.IMenuItem;

public class PregnancyHubProgressFeedCell extends FeedCell {

    private ImageLoaderImageView sizeIcon;
    private MyChartTextView gestationAgeText, dueDateText;
    /**
     * Saved at bind time so the unenroll dialog can choose its message.
     */
    private boolean hasSelfEnrolledInCarePlan;

    public PregnancyHubProgressFeedCell(@NonNull Context context) {
        super(context);
    }

    public PregnancyHubProgressFeedCell(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PregnancyHubProgressFeedCell(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /*
    Binds a PregnancyHubProgressFeedItem to the views represented within this particular cell.
     */
    @Override
    public void bind(AbstractFeedItem feedItem) {
        super.bind(feedItem);
        if (!(feedItem instanceof PregnancyHubProgressFeedItem)) { return; }

        PregnancyHubProgressFeedItem pregnancyHubProgressFeedItem = (PregnancyHubProgressFeedItem) feedItem;

        gestationAgeText.setText(pregnancyHubProgressFeedItem.getGestationAgeDisplayText());
        dueDateText.setText(pregnancyHubProgressFeedItem.getDueDateFormattedDisplayText());
        displayText.setDisplayText(pregnancyHubProgressFeedItem.getSizeComparisonDisplayText());

        String sizeIconId = toSizeImageKey(pregnancyHubProgressFeedItem);
        IImageDataSource sizeIconImage;
        sizeIconImage = HomeImageUtils.getMenuImage(getContext(), sizeIconId);
        sizeIcon.setImage(sizeIconImage, null, null, null, null);
        hasSelfEnrolledInCarePlan = pregnancyHubProgressFeedItem.getHasSelfEnrolledInCarePlan();
    }

    @Override
    public void launchMenuItem(final Context context, final IPEPerson person, final IMenuItem item) {
        // Every other menu item goes straight to FeedCell's launch.
        if(!item.getLaunchUri().contains("UnenrollFromPregnancyHub")) {
            super.launchMenuItem(context, person, item);
            return;
        }
        AlertDialog.Builder unenrollAlert = new AlertDialog.Builder(getContext());
        unenrollAlert.setTitle(R.string.wp_home_feed_pregnancyhub_stopalert_title);
        // Self-enrollment in a care plan selects the message for that case; otherwise the
        // no-care-plan message is used.
        unenrollAlert.setMessage(hasSelfEnrolledInCarePlan ? R.string.wp_home_feed_pregnancyhub_stopalert_msg : R.string.wp_home_feed_pregnancyhub_stopalert_msg_nocareplan);
        // Confirming runs the launch; the dialog and button arguments are passed along but not
        // used.
        unenrollAlert.setPositiveButton(R.string.wp_home_feed_pregnancyhub_stopalert_confirm, (dialog, which) -> onUnenrollConfirmed(PregnancyHubProgressFeedCell.this, context, person, item, dialog, which));
        // Cancel has no listener, so dismissing the dialog launches nothing.
        unenrollAlert.setNegativeButton(R.string.wp_home_feed_pregnancyhub_stopalert_cancel, null);
        unenrollAlert.create().show();
    }

    private static void onUnenrollConfirmed(PregnancyHubProgressFeedCell self, Context context, IPEPerson person, IMenuItem item, DialogInterface dialog, int which) {
        self.openMenuItemDirect(context, person, item);
    }

    /**
     * Calls FeedCell's launchMenuItem directly, because calling this class's launchMenuItem would
     * match the unenroll URI again and reopen the dialog.
     */
    private void openMenuItemDirect(Context context, IPEPerson person, IMenuItem item) {
        super.launchMenuItem(context, person, item);
    }

    /*
    Converts the icon key of input pregnancyHubProgressFeedItem to the appropriate icon key
    corresponding to the size image assets that are on the device.
     */
    private String toSizeImageKey(PregnancyHubProgressFeedItem pregnancyHubProgressFeedItem) {
        String sizeComparisonKey = pregnancyHubProgressFeedItem.getSizeComparisonIconKey();
        // Keys other than weekly size keys are used as they are
        if (!sizeComparisonKey.contains("pregnancyhub_progresssizew")) {
            return sizeComparisonKey;
        }

        // Weekly size key: the week number follows the "w"
        String sizeImageKey = "pregnancyhub_";
        final String[] weeklySizeImageKeyPrefix = new String[]{
                "smallerthanpoppyseed", "smallerthanpoppyseed", "smallerthanpoppyseed",
                "poppyseed", "sunflowerseed", "pea", "blueberry",
                "raspberry", "cherry", "strawberry", "lime",
                "plum", "peach", "lemon", "apple",
                "pear", "avocado", "bellpepper", "mango",
                "artichoke", "pomegranate", "grapefruit", "papaya",
                "rutabaga", "cauliflower", "lettuce", "acornsquash",
                "cabbage", "durian", "coconut", "jicama",
                "pineapple", "cantaloupe", "butternutsquash", "honeydewmelon",
                "celery", "wintermelon", "leek", "rhubarb",
                "pumpkin", "watermelon", "jackfruit"};
        int currWeek;
        try {
            // Splitting on "w" takes the text after the w, so "pregnancyhub_progresssizew12" gives
            // "12" and week 12; a key that ends in "w" has no second part, and the resulting index
            // error falls to the catch.
            String weekString = sizeComparisonKey.split("w")[1];
            currWeek = Integer.parseInt(weekString);
        }
        catch (Exception e) {
            // Week text that is not a number, such as "1a", fails parseInt and also gives an empty
            // key.
            return "";
        }
        // Week 0 or below, or above 42, has no image and gives an empty key, as a parse failure
        // does above.
        if (currWeek < 1 || currWeek > weeklySizeImageKeyPrefix.length) {
            return "";
        }
        // Weeks are 1-based, so week 12 reads index 11 and yields "pregnancyhub_plum", while weeks
        // 1 to 3 all map to "smallerthanpoppyseed".
        sizeImageKey += weeklySizeImageKeyPrefix[currWeek-1];

        return sizeImageKey;
    }

    @Override
    public void findViews() {
        super.findViews();

        sizeIcon = findViewById(R.id.wp_pregnancy_hub_progress_size_icon);
        gestationAgeText = findViewById(R.id.wp_pregnancy_hub_progress_gestation_age);
        dueDateText = findViewById(R.id.wp_pregnancy_hub_progress_due_date_formatted);
    }
}
