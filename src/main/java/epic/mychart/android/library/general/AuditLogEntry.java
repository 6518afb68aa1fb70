/*
 * Holds one audit event as an immutable record and turns it into a WPLog element. It can stream
 * the element through an XmlWriter in the service namespace or build it as a plain string for a
 * batch. The account and timestamp are fixed when the entry is constructed, so an entry records
 * who was active and when it was created, not when it is sent.
 */
package epic.mychart.android.library.general;

import android.os.Build;

import com.brivitra.patientengagement.core.utilities.AuditUtil;

import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;
import java.util.Date;

public class AuditLogEntry {

    private final AuditUtil.CommandActionType actionType;
    private final AuditUtil.LogType logType;
    private final String accountId;
    /**
     * Server-format time taken at construction; it does not change however long the entry waits in
     * a queue before sending.
     */
    private final String timeStamp;
    private final String comment;

    public AuditLogEntry(AuditUtil.LogType logType, AuditUtil.CommandActionType actionType, String comment)
    {
        this(logType, actionType, comment, false);
    }

    /**
     * useDefaultUserOnly chooses which account the event is charged to: true takes the current
     * user, false takes the active person. The three-argument constructor passes false, so by
     * default the active person is logged.
     */
    public AuditLogEntry(AuditUtil.LogType logType, AuditUtil.CommandActionType actionType, String comment, boolean useDefaultUserOnly)
    {
        ProxyUser.getCurrentUserOrDefault();
        if (useDefaultUserOnly){
            accountId = ProxyUser.getCurrentUserOrDefault().accountId;
        } else {
            accountId = ProxyUser.getActivePersonOrDefault().accountId;
        }
        timeStamp = DateUtil.formatDateOfType(null, new Date(), DateUtil.DateFormatType.SERVER);

        this.actionType = actionType;
        this.logType = logType;
        // The stored comment gets the OS release and device model in front of it. For release R,
        // model M and comment C the text becomes "Android R M C".
        this.comment = String.format("Android %s %s %s", Build.VERSION.RELEASE, Build.MODEL, comment);
    }

    /**
     * Writes the same five child elements, in the same order, as toXml, but each one carries the
     * service namespace. Type and Action hold the enums' numeric getValue, not their names.
     */
    public void writeTo(XmlWriter writer) throws IOException {
        CustomAsyncTask.Namespace namespace = CustomAsyncTask.Namespace.MyChart_2010_Service;
        writer.startTagWithNamespace("WPLog", namespace);
        writer.writeElementWithNamespace("AccountID", accountId, namespace);
        writer.writeElementWithNamespace("TimeStamp", timeStamp, namespace);
        writer.writeElementWithNamespace("Type", String.valueOf(logType.getValue()), namespace);
        writer.writeElementWithNamespace("Action", String.valueOf(actionType.getValue()), namespace);
        writer.writeElementWithNamespace("Comment", comment, namespace);
        writer.endTagWithNamespace("WPLog", namespace);

    }

    public String getAccountId() {
        return accountId;
    }

    /**
     * Namespace-free string form; AuditLogQueue appends it for each entry inside its own AuditLog
     * document.
     */
    public String toXml()
    {
        StringBuilder builder = new StringBuilder();
        builder.append(XmlUtils.openTag("WPLog"));
        builder.append(XmlUtils.wrapElement("AccountID", accountId));
        builder.append(XmlUtils.wrapElement("TimeStamp", timeStamp));
        builder.append(XmlUtils.wrapElement("Type", String.valueOf(logType.getValue())));
        builder.append(XmlUtils.wrapElement("Action", String.valueOf(actionType.getValue())));
        builder.append(XmlUtils.wrapElement("Comment", comment));
        builder.append(XmlUtils.closeTag("WPLog"));
        return builder.toString();
    }
}
