/*
 * Buffers audit entries in memory and sends them as one AuditLog document through the logAudit
 * service call. Entries are added one at a time, or added with an immediate flush. flush builds
 * XML from every buffered entry plus a send timestamp, passes it to a background task with no
 * progress display, and then empties the buffer. drain is the other path: it returns the buffered
 * entries to the caller and empties the buffer without sending anything.
 */
package epic.mychart.android.library.general;

import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class AuditLogQueue {

    /**
     * Raw list kept in insertion order; buildLogXml casts each element to AuditLogEntry, so only
     * entries may be added.
     */
    private final ArrayList entries = new ArrayList<AuditLogEntry>();

    public void addAndFlush(AuditLogEntry entry)
    {
        entries.add(entry);
        flush();
    }

    public void addEntry(AuditLogEntry entry)
    {
        entries.add(entry);
    }

    public int count()
    {
        return entries.size();
    }

    /**
     * Copies before clearing so the returned list still holds the entries after the buffer is
     * emptied; an empty queue gives an empty list.
     */
    public List drain()
    {
        List originalItems = new ArrayList<AuditLogEntry>(entries);
        entries.clear();
        return originalItems;
    }

    private String buildLogXml()
    {

        StringBuilder builder = new StringBuilder();
        builder.append(XmlUtils.openTagWithNamespace("AuditLog", CustomAsyncTask.Namespace.MyChart_2010_Service));
        builder.append(XmlUtils.openTag("Logs"));

        for (Iterator it = entries.iterator(); it.hasNext(); )
        {
            AuditLogEntry entry = (AuditLogEntry) it.next();
            builder.append(entry.toXml());
        }

        builder.append(XmlUtils.closeTag("Logs"));
        // This TimeStamp marks when the batch was built, separate from each entry's own creation
        // time.
        builder.append(XmlUtils.wrapElement("TimeStamp", DateUtil.formatDateOfType(null, new Date(), DateUtil.DateFormatType.SERVER)));
        builder.append(XmlUtils.closeTag("AuditLog"));
        return builder.toString();
    }

    public void flush()
    {
        // Sending happens only when a current user exists and that user is restricted.
        boolean doFlush = (ProxyUser.getCurrentUserOrNull() != null && ProxyUser
                                                                               .getCurrentUserOrNull()
                                                                               .isRestricted());

        if ((count() > 0) && (doFlush))
        {
            String fileElement = buildLogXml();
            CustomAsyncTask task = new CustomAsyncTask(null);
            task.setShowProgress(false);
            task.callService("logAudit", fileElement);
        }
        // Runs whether or not the service was called, so entries buffered while no restricted user
        // is present are dropped, not kept for a later flush.
        entries.clear();
    }
}
