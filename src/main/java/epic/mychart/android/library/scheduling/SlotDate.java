package epic.mychart.android.library.scheduling;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 *
 * SlotDate
 *
 * Groups slots by date.
 *
 */
public class SlotDate {
    private Date date;
    private final ArrayList entries;
    private SlotStatus status;

    /**
     * Constructs a new slot date.
     */
    public SlotDate(Date date) {
        this.date = date;
        // A new date starts as Unknown with no entries until updateEntries or setStatus is called.
        this.status = SlotStatus.Unknown;
        this.entries = new ArrayList();
    }

    public Date getDate() {
        return date;
    }

    public ArrayList getSlots() { return entries; }

    public SlotStatus getStatus() {
        return status;
    }

    public void setStatus(SlotStatus status) {
        this.status = status;
    }

    /**
     * Replaces the entries with a copy of the given collection, so later changes to that
     * collection do not affect this date.
     */
    public void updateEntries(Collection entries) {
        this.entries.clear();
        this.entries.addAll(entries);

        // Update status based on whether any entries remain
        if ( this.entries.isEmpty() ) {
            this.setStatus(SlotStatus.Unavailable);
        }
        else {
            this.setStatus(SlotStatus.Available);
        }
    }

    /**
     * Defines the status of a date.
     */
    public enum SlotStatus {
        /**
         * There are slots available on this date.
         */
        Available,

        /**
         * No slots are available on this date.
         */
        Unavailable,

        /**
         * The status is loading.
         */
        Loading,

        /**
         * The status is unknown, and has not yet been retrieved.
         */
        Unknown;
    }
}
