package epic.mychart.android.library.companion;

import android.content.Context;
import android.text.format.DateFormat;

import epic.mychart.android.library.R;
import epic.mychart.android.library.companion.model.NotificationGroup;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.Date;

/**
 * The texts that show a reminder group: its title and its time of day (the patient's personalized
 * time, else the group's default).
 */
public final class TitleResolver
{
    private TitleResolver()
    {
    }

    /**
     * The group's title; the reminder screen's title when the group has none.
     */
    public static String getTitle(NotificationGroup group, Context context)
    {
        if (group == null || StringUtils.isNullOrWhiteSpace(group.getTitle()))
        {
            return context.getString(R.string.wp_personalize_reminder_act_title);
        }
        return group.getTitle();
    }

    /**
     * The group's time of day in the device's time format; empty when the group has no time.
     */
    public static String getTimeText(NotificationGroup group, Context context)
    {
        Date time = group == null ? null : (group.getPersonalizedTime() != null ? group.getPersonalizedTime() : group.getDefaultTime());
        return time == null ? "" : DateFormat.getTimeFormat(context).format(time);
    }
}
