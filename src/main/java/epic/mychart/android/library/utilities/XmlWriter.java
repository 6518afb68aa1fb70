package epic.mychart.android.library.utilities;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Xml;

import epic.mychart.android.library.messages.Attachment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;

import org.xmlpull.v1.XmlSerializer;

/**
 * An XmlWriter is a helper that abstracts away some of the details of writing
 * XML so that clients can focus on writing the text they want, rather than
 * worrying about how to write it in XML.
 */
public class XmlWriter {
    /**
     * Output goes to a StringWriter unless setWriter replaces it. toString reads whichever writer
     * is current.
     */
    private final XmlSerializer serializer = Xml.newSerializer();
    private final String namespaceUri;
    private Writer writer;

    /**
     * Initializes a new instance of the {@link XmlWriter} class for the given
     * WCF service namespace.
     *
     * @param namespace The service namespace.
     * @throws IOException
     */
    public XmlWriter(CustomAsyncTask.Namespace namespace) throws IOException {
        this(namespaceUriOf(namespace));
    }

    /**
     * Initializes a new instance of the {@link XmlWriter} class for the given
     * namespace URI.
     *
     * @param namespaceUri The namespace URI for XML being written.
     * @throws IOException
     */
    public XmlWriter(String namespaceUri) throws IOException {
        writer = new StringWriter();
        serializer.setOutput(writer);
        this.namespaceUri = namespaceUri;
    }

    /**
     * Begin writing a document with UTF-8 encoding.
     *
     * @throws IOException
     */
    public void startDocumentUtf8() throws IOException {
        startDocument("UTF-8", Boolean.FALSE);
    }

    /** See {@link XmlSerializer#setOutput(java.io.Writer)}. */
    public void setWriter(Writer writer) throws IOException {
        // The writer is swapped together with the serializer output, so toString returns what was
        // written to the new writer.
        serializer.setOutput(writer);
        this.writer = writer;
    }

    /**
     * Start an XML tag for the given WCF service namespace version. See the
     * {@link #startTagWithUri} helper method.
     *
     * @param name Name of the tag to write.
     * @throws IOException
     */
    public void startTagWithNamespace(String name, CustomAsyncTask.Namespace namespace) throws IOException {
        startTagWithUri(name, namespaceUriOf(namespace));
    }

    /**
     * Start an XML tag in the default namespace for this writer.
     *
     * @param name The name of the tag to write.
     * @throws IOException
     */
    public void startTag(String name) throws IOException {
        startTagWithUri(name, namespaceUri);
    }

    /**
     * Start an XML tag with the given namespace.
     *
     * @param name The name of the tag to write.
     * @param uri  The namespace of the tag to write.
     * @throws IOException
     */
    public void startTagWithUri(String name, String uri) throws IOException {
        serializer.startTag(uri, name);
    }

    /**
     * Write an XML element with the default namespace.
     *
     * @param name  Name of the element.
     * @param value Text value of the element.
     * @throws IOException
     */
    public void writeElement(String name, String value) throws IOException {
        writeElementFlag(name, value, false);
    }

    /**
     * Write an XML element with the default namespace and the "nil" flag set
     * appropriately.
     *
     * @param name Name of the element.
     * @param value Text value of the element.
     * @param isNil
     *            Whether to set the "nil" attribute when the value is null.
     * @throws IOException
     */
    public void writeElementFlag(String name, String value, boolean isNil) throws IOException {
        writeElementWithUri(name, value, namespaceUri, isNil);
    }

    /**
     * Write an XML element with the given WCF service namespace version.
     *
     * @param name  Name of the element.
     * @param value Text value of the element.
     * @param version WCF service namespace version.
     * @throws IOException
     */
    public void writeElementWithNamespace(String name, String value, CustomAsyncTask.Namespace version) throws IOException {
        writeElementWithNamespaceFlag(name, value, version, false);
    }

    /**
     * Write an XML element with the given WCF service namespace version and the
     * "nil" flag set appropriately. See the
     * {@link #writeElementWithUri} helper method.
     *
     * @param name  Name of the element.
     * @param value Text value of the element.
     * @param version WCF service namespace version.
     * @param isNil
     *            Whether to set the "nil" attribute when the value is null.
     * @throws IOException
     */
    @SuppressWarnings("SameParameterValue")
    public void writeElementWithNamespaceFlag(String name, String value, CustomAsyncTask.Namespace version, boolean isNil) throws IOException {
        writeElementWithUri(name, value, namespaceUriOf(version), isNil);
    }

    /**
     * Write an XML element with the given namespace and the "nil" flag set
     * appropriately.
     *
     * @param name  Name of the element.
     * @param value Text value of the element.
     * @param uri   Namespace URI for this XML.
     * @param isNil
     *            Whether to set the "nil" attribute when the value is null.
     * @throws IOException
     */
    public void writeElementWithUri(String name, String value, String uri, boolean isNil) throws IOException {
        serializer.startTag(uri, name);
        // The nil attribute is written only when isNil is set and value is null. Any other null is
        // written as an empty element.
        if (isNil && value == null) {
            serializer.attribute("http://www.w3.org/2001/XMLSchema-instance", "nil", "true");
        }
        else if (value == null) {
            // Writing empty text keeps the element open and closed as a pair instead of using
            // empty-element syntax.
            serializer.text("");
        }
        else {
            serializer.text(value);
        }
        serializer.endTag(uri, name);
    }

    /**
     * Write text.
     *
     * @param text String to be written.
     * @throws IOException
     */
    public void writeText(String text) throws IOException {
        serializer.text(text);
    }

    /**
     * End the XML tag in the namespace specified in the constructor.
     *
     * @param name Name of the currently open tag.
     * @throws IOException
     */
    public void endTag(String name) throws IOException {
        endTagWithUri(name, namespaceUri);
    }

    /**
     * End the XML tag for the given WCF service namespace version. See
     * the {@link #endTagWithUri} helper method.
     *
     * @param name Name of the currently open tag.
     * @param version WCF service namespace version.
     * @throws IOException
     */
    public void endTagWithNamespace(String name, CustomAsyncTask.Namespace version) throws IOException {
        endTagWithUri(name, namespaceUriOf(version));
    }

    /**
     * End the XML tag for the given namespace URI.
     *
     * @param name Name of the currently open tag.
     * @param uri  Namespace URI for the currently open tag.
     * @throws IOException
     */
    public void endTagWithUri(String name, String uri) throws IOException {
        serializer.endTag(uri, name);
    }

    /**
     * This method comes from {@link XmlSerializer#startDocument}.
     *
     * @param encoding Serialized document's character encoding.
     * @param standalone Whether or not the current doc depends on an external DTD or schema.
     */
    public void startDocument(String encoding, Boolean standalone) throws IOException {
        serializer.startDocument(encoding, standalone);
        // The writer's namespace becomes the default prefix, so its elements are written without a
        // prefix.
        serializer.setPrefix("", namespaceUri);
    }

    /**
     * This method comes from {@link XmlSerializer#flush}.
     */
    public void flush() throws IOException {
        serializer.flush();
    }

    /** This method comes from {@link XmlSerializer#endDocument}. */
    public void endDocument() throws IOException {
        serializer.endDocument();
    }

    /**
     * @return String representation of the XML document being written.
     */
    @Override
    public String toString() {
        return writer.toString();
    }

    private static String namespaceUriOf(CustomAsyncTask.Namespace version) {
        return XmlUtils.namespaceUri(version);
    }

    /**
     * Writes an attachment's contents as content within an xml tag.
     * JPEG and PNG images are compressed before being written.
     *
     * @param contentResolver ContentResolver to access attachment.
     * @param maxChunkSize Max chunk size when writing a compressed image.
     * @param bytes Byte array to transfer chunks of attachment when written.
     * @param attachment Attachment to write.
     * @throws IOException
     */
    public void writeAttachment(ContentResolver contentResolver, int maxChunkSize, byte[] bytes,
                                Attachment attachment) throws IOException {

        // Only JPEG and PNG images are recompressed. Every other attachment is streamed unchanged.
        if (attachment.getType() == Attachment.AttachmentType.IMAGE &&
                (attachment.getExtension().equalsIgnoreCase("jpeg") ||
                        attachment.getExtension().equalsIgnoreCase("jpg") ||
                        attachment.getExtension().equalsIgnoreCase("png"))) {

            Bitmap bitmap = null;
            //Try to decode the bitmap from the provided attachment
            try {
                // If decoding fails or runs out of memory, bitmap stays null and the raw file is
                // streamed instead.
                bitmap = BitmapFactory.decodeFile(attachment.getFilePath());
            } catch (OutOfMemoryError ex) {
                // Image is too big for us to process.
            }

            if (bitmap != null) {
                //Compress the image.
                ByteArrayOutputStream stream = null;
                try {
                    stream = new ByteArrayOutputStream();
                    if (attachment.getExtension().equalsIgnoreCase("jpeg") || attachment.getExtension().equalsIgnoreCase("jpg")) {
                        // JPEG is written at quality 50. For PNG, the quality value is ignored
                        // because PNG is lossless.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                    } else if (attachment.getExtension().equalsIgnoreCase("png")) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
                    }

                    // We can just read the bytes from the stream directly since the stream
                    // is a ByteArrayOutputStream.
                    bytes = stream.toByteArray();

                    int offset = 0;
                    while (offset < bytes.length) {
                        // The last chunk takes only what remains: 10 bytes with chunk size 4 give
                        // chunks of 4, 4 and 2.
                        int numBytes = offset + maxChunkSize < bytes.length ? maxChunkSize : bytes.length - offset;
                        String chunk = Base64.encodeToString(bytes, offset, numBytes, Base64.NO_WRAP);
                        writeText(chunk);
                        offset += maxChunkSize;
                    }
                } finally {
                    TextViewUtil.closeQuietly(stream);
                }
            } else {
                // Bitmap was null, just treat as an inline attachment.
                writeAttachmentStream(contentResolver, this, bytes, attachment);
            }
        } else {
            writeAttachmentStream(contentResolver, this, bytes, attachment);
        }
    }

    private void writeAttachmentStream(ContentResolver contentResolver, XmlWriter writer,
                                       byte[] bytes, Attachment attachment) throws IOException {
        InputStream in = null;
        try {
            in = contentResolver.openInputStream(attachment.getUri());

            int numBytes;
            if (in != null) {
                // Each read writes only the bytes actually filled, not the whole buffer.
                while ((numBytes = in.read(bytes)) != -1) {
                    writer.writeText(Base64.encodeToString(bytes, 0, numBytes, Base64.NO_WRAP));
                }
            }
        } finally {
            TextViewUtil.closeQuietly(in);
        }
    }
}
