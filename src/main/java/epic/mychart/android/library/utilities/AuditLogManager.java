package epic.mychart.android.library.utilities;

import epic.mychart.android.library.general.AuditLogEntry;
import epic.mychart.android.library.general.AuditLogQueue;

/**
 * The session's audit log: entries go into one queue, which sends them to the server's logAudit
 * service when flushed.
 */
public final class AuditLogManager {

    private static final AuditLogQueue queue = new AuditLogQueue();

    private AuditLogManager() {
    }

    /**
     * Logs the entry and sends the queue at once.
     */
    public static void log(AuditLogEntry entry) {
        log(entry, false);
    }

    /**
     * Logs the entry; with deferFlush it waits in the queue for the next {@link #flush()}, so that
     * several entries go in one request.
     */
    public static void log(AuditLogEntry entry, boolean deferFlush) {
        if (deferFlush) {
            queue.addEntry(entry);
        } else {
            queue.addAndFlush(entry);
        }
    }

    public static void flush() {
        queue.flush();
    }
}
