package epic.mychart.android.library.accountsettings;

import androidx.annotation.Nullable;

/**
 * The kind of tickler (reminder) a push notification was sent for, as the number the notification
 * intent carries.
 */
public final class TicklerType {

    private final int value;

    private TicklerType(int value) {
        this.value = value;
    }

    /**
     * @param value the number from the notification intent; -1 marks an absent extra.
     * @return the tickler type, or null when none was set (a negative number).
     */
    @Nullable
    public static TicklerType fromValue(int value) {
        return value < 0 ? null : new TicklerType(value);
    }
}
