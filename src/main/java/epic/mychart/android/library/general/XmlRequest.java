package epic.mychart.android.library.general;

import java.io.IOException;

import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.XmlWriter;

/**
 * The body of an XML service request: one root element whose children the request writes.
 */
public abstract class XmlRequest {

    /**
     * @return The name of the root element.
     */
    protected abstract String getRootTag();

    /**
     * Writes the children of the root element.
     */
    protected abstract void writeElements(XmlWriter writer) throws IOException;

    /**
     * @return The request as an XML document in the namespace of the given service version.
     */
    public String toXml(CustomAsyncTask.Namespace namespace) throws IOException {
        XmlWriter writer = new XmlWriter(namespace);
        writer.startDocumentUtf8();
        writer.startTag(getRootTag());
        writeElements(writer);
        writer.endTag(getRootTag());
        writer.endDocument();
        return writer.toString();
    }
}
