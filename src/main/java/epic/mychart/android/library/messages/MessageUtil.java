/*
 * Static helpers that turn recipients and viewers into display text: a preferred name, a joined
 * line of names, and a choice list.
 */
package epic.mychart.android.library.messages;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.general.CustomStrings;

import java.util.ArrayList;
import java.util.List;

public final class MessageUtil {
    private MessageUtil() {}

    public static String getDisplayName(MessageRecipient item) {
        String displayName = item.getLegalName();
        // Null, empty or whitespace-only legal names fall back to getName.
        if (StringUtils.isNullOrWhiteSpace(displayName)) {
            displayName = item.getName();
        }
        return displayName;
    }

    public static String joinViewerNames(Context context, ArrayList<MessageViewer> viewers) {
        String separator = CustomStrings.getStringValue(context, CustomStrings.StringType.LIST_SEPARATOR_PRIMARY);
        StringBuilder stringBuilder = new StringBuilder();
        boolean isFirstItem = true;
        for (MessageViewer viewer : viewers) {
            // Blank names are skipped before any separator is added. For example, viewers named
            // Ann, a single space, and Bo give Ann, the separator, then Bo, with no doubled
            // separator.
            if (StringUtils.isNullOrWhiteSpace(viewer.getName())) {
                continue;
            }
            if (!isFirstItem) {
                stringBuilder.append(separator);
            }
            isFirstItem = false;
            stringBuilder.append(viewer.getName());
        }
        return stringBuilder.toString();
    }

    public static CharSequence[] getViewerNames(List<MessageViewer> viewers) {
        // The array keeps one slot per viewer, blank or null names included, so index i lines up
        // with viewers.get(i).
        CharSequence[] items = new CharSequence[viewers.size()];
        for (int i = 0; i < viewers.size(); i++) {
            MessageViewer item = viewers.get(i);
            items[i] = item.getName();
        }
        return items;
    }
}
