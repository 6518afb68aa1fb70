/*
 * Builds the XML body of a logout request. toXml writes a LogoutRequest element in the MyChart
 * 2018 service namespace holding the constructor's timestamp, the logout log type, the put action
 * code and a fixed comment. When the audit list holds at least one entry, it adds a
 * LogoutAuditItems element into which each AuditLogEntry writes itself.
 */
package epic.mychart.android.library.logout;

import com.brivitra.patientengagement.core.utilities.AuditUtil;

import epic.mychart.android.library.general.AuditLogEntry;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.IOException;
import java.util.List;

/**
 * Builder for a logout request
 */

public class LogoutRequestBuilder {

    /**
     * Written verbatim as the TimeStamp element; no formatting or validation happens here.
     */
    private String timeStamp;

    private List auditItems;

    public LogoutRequestBuilder(String timeStamp) {
        this.timeStamp = timeStamp;
        this.auditItems = null;
    }

    /**
     * @return logoutRequest xml string
     */
    public String toXml() throws IOException {
        XmlWriter xmlWriter = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2018_Service);
        xmlWriter.startDocumentUtf8();
        xmlWriter.startTag("LogoutRequest");
        {
            xmlWriter.writeElement("TimeStamp", timeStamp);
            // Type and Action carry the numeric values of the audit enums as decimal strings.
            xmlWriter.writeElement("Type", String.valueOf(AuditUtil.LogType.Logout.getValue()));
            xmlWriter.writeElement("Action", String.valueOf(AuditUtil.CommandActionType.Put.getValue()));
            xmlWriter.writeElement("Comment", "Logout");

            // Add audit items
            if (auditItems != null && auditItems.size() > 0) {
                xmlWriter.startTag("LogoutAuditItems");
                {
                    // Each entry is cast to AuditLogEntry, so the list may hold only that type.
                    for(Object auditItem: auditItems) {
                        ((AuditLogEntry)auditItem).writeTo(xmlWriter);
                    }
                }
                xmlWriter.endTag("LogoutAuditItems");
            }
        }
        xmlWriter.endTag("LogoutRequest");
        xmlWriter.endDocument();
        return xmlWriter.toString();
    }

}
