/*
 * Turns a health advisory's state into display text. formatStatus clears its date and status
 * builders, fills them in place and writes a color resource into statusColor. It takes one of
 * three paths: a pending update shows the entered date, a due date override on an Overdue or Due
 * advisory shows the override text, and every other case maps the status to a color and a message
 * with or without a date. getLastDoneText supplies a separate last-done line for statuses whose
 * message does not already carry that date.
 */
package epic.mychart.android.library.healthadvisories;

import android.content.Context;
import android.util.MutableInt;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextUtil;

/**
 * Utility methods for formatting a health advisory status
 */
public final class HealthAdvisoryStatusFormatter {
    private HealthAdvisoryStatusFormatter() {}

    /**
     * Callers pass builders they can reuse and a MutableInt, but only the first two builders are
     * cleared on entry. statusColor is written only on paths that assign it, so the caller's
     * earlier value remains after the pending-update path and after the default status case.
     */
    public static void formatStatus(HealthAdvisory advisory, Context context, StringBuilder statusBuilder, StringBuilder dateBuilder, MutableInt statusColor, StringBuilder stringBuilder) {
        statusBuilder.setLength(0);
        dateBuilder.setLength(0);

        String dueDateOverride = advisory.getDueDateOverride();
        HealthAdvisory.Status status = advisory.getStatus();

		// A pending update takes precedence over both status and override. If the entered date
		// formats to empty text, the status text stays empty.
		if( advisory.getUpdateInfo() != null && advisory.getUpdateInfo().getUpdatePending()) {
			stringBuilder.setLength(0);
			dateBuilder.append(DateUtil.formatDateDefault(context, advisory.getUpdateInfo().getEnteredDate()));
			if (!TextUtil.isEmpty(dateBuilder)) {
				statusBuilder.append(context.getString(R.string.wp_advisory_status_pendingwithdate, dateBuilder));
			} else {
				statusBuilder.setLength(0);
			}
		} else if (TextUtil.isEmpty(dueDateOverride) || (status != HealthAdvisory.Status.Overdue && status != HealthAdvisory.Status.Due)) {
            switch (status) {
                // Each dated case follows one pattern: set the color, append the formatted date,
                // then use the with-date message if the date text is non-empty and the plain
                // message otherwise. The date comes from getDueDate here, getPostponedDate for
                // Postponed and getLastDoneDate for Addressed and Completed.
                case Overdue:
                    statusColor.value = R.color.wp_HealthAdvisory_Overdue;
                    dateBuilder.append(DateUtil.formatDateDefault(context, advisory.getDueDate()));
                    if (TextUtil.isEmpty(dateBuilder)) {
                        statusBuilder.append(context.getString(R.string.wp_advisory_status_overdue));
                    } else {
                        statusBuilder.append(context.getString(R.string.wp_advisory_status_overduewithdate, dateBuilder));
                    }
                    break;
                case Due:
                    statusColor.value = R.color.wp_HealthAdvisory_Due;
                    dateBuilder.append(DateUtil.formatDateDefault(context, advisory.getDueDate()));
                    if (TextUtil.isEmpty(dateBuilder)) {
                        statusBuilder.append(context.getString(R.string.wp_advisory_status_due));
                    } else {
                        statusBuilder.append(context.getString(R.string.wp_advisory_status_duewithdate, dateBuilder));
                    }
                    break;
                case DueSoon:
                    statusColor.value = R.color.wp_HealthAdvisory_DueSoon;
                    dateBuilder.append(DateUtil.formatDateDefault(context, advisory.getDueDate()));
                    if (TextUtil.isEmpty(dateBuilder)) {
                        statusBuilder.append(context.getString(R.string.wp_advisory_status_duesoon));
                    } else {
                        statusBuilder.append(context.getString(R.string.wp_advisory_status_duesoonwithdate, dateBuilder));
                    }
                    break;
                case Postponed:
                    statusColor.value = R.color.wp_HealthAdvisory_Postponed;
                    dateBuilder.append(DateUtil.formatDateDefault(context, advisory.getPostponedDate()));
                    if (TextUtil.isEmpty(dateBuilder)) {
                        statusBuilder.append(context.getString(R.string.wp_advisory_status_postponed));
                    } else {
                        statusBuilder.append(context.getString(R.string.wp_advisory_status_postponedwithdate, dateBuilder));
                    }
                    break;
                case NotDue:
                    statusColor.value = R.color.wp_HealthAdvisory_NotDue;
                    dateBuilder.append(DateUtil.formatDateDefault(context, advisory.getDueDate()));
                    if (TextUtil.isEmpty(dateBuilder)) {
                        statusBuilder.append(context.getString(R.string.wp_advisory_status_notdue));
                    } else {
                        statusBuilder.append(context.getString(R.string.wp_advisory_status_notduewithdate, dateBuilder));
                    }
                    break;
                case Addressed:
                    statusColor.value = R.color.wp_HealthAdvisory_Addressed;
                    dateBuilder.append(DateUtil.formatDateDefault(context, advisory.getLastDoneDate()));
                    if (TextUtil.isEmpty(dateBuilder)) {
                        statusBuilder.append(context.getString(R.string.wp_advisory_status_addressed));
                    } else {
                        statusBuilder.append(context.getString(R.string.wp_advisory_status_addressedwithdate, dateBuilder));
                    }
                    break;
                case Completed:
                    statusColor.value = R.color.wp_HealthAdvisory_Completed;
                    dateBuilder.append(DateUtil.formatDateDefault(context, advisory.getLastDoneDate()));
                    if (TextUtil.isEmpty(dateBuilder)) {
                        statusBuilder.append(context.getString(R.string.wp_advisory_status_completed));
                    } else {
                        statusBuilder.append(context.getString(R.string.wp_advisory_status_completedwithdate, dateBuilder));
                    }
                    break;
                // AgedOut and Excluded share the never-due color but use the not-due message, and
                // no date is shown.
                case AgedOut: // fall to excluded
                case Excluded:
                    statusColor.value = R.color.wp_HealthAdvisory_NeverDue;
                    statusBuilder.append(context.getString(R.string.wp_advisory_status_notdue));
                    break;
                default:
                    // An unrecognized status puts its raw status text inside the unknown message
                    // and leaves statusColor unchanged.
                    statusBuilder.append(context.getString(R.string.wp_advisory_status_unknown, advisory.getStatusText()));
                    break;
            }
        } else {
            // On this path the override text is shown as it stands and dateBuilder stays empty. An
            // override of "<blank>" in any letter case means no status text, so a Due advisory
            // with override "<BLANK>" ends with an empty status and the Due color.
            statusBuilder.append(advisory.getDueDateOverride());
            if (statusBuilder.toString().equalsIgnoreCase("<blank>")) {
                statusBuilder.setLength(0);
            }
            if(status == HealthAdvisory.Status.Overdue) {
                statusColor.value = R.color.wp_HealthAdvisory_Overdue;
            }
            else {
                statusColor.value = R.color.wp_HealthAdvisory_Due;
            }
        }
    }

    /**
     * Gets the Last Done Text to display for the advisory, if any
     */
    public static String getLastDoneText(HealthAdvisory advisory, Context context) {
        HealthAdvisory.Status status = advisory.getStatus();

        // Addressed and Completed are left out because formatStatus already shows the last done
        // date for them. With no last done date, or for those two statuses, the result is an empty
        // string rather than null.
        if (advisory.getLastDoneDate() != null && status != HealthAdvisory.Status.Addressed && status != HealthAdvisory.Status.Completed) {
            return context.getString(R.string.wp_advisories_lastdone, DateUtil.formatDateDefault(context, advisory.getLastDoneDate()));
        } else {
            return "";
        }
    }
}
