/*
 * Formats each part's headers for a browser-style multipart form, encoding them with the form's
 * own charset. Any header field other than Content-Disposition and Content-Type is left out. The
 * part list is kept exactly as passed in and handed back by getBodyParts.
 */
package cz.msebera.android.httpclient.entity.mime;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;

public class HttpBrowserCompatibleMultipart extends AbstractMultipartForm {

    /**
     * Held by reference, not copied, so later changes the caller makes to the list show through
     * getBodyParts.
     */
    public final List<FormBodyPart> bodyParts;

    public HttpBrowserCompatibleMultipart(
            final Charset charset,
            final String boundary,
            final List<FormBodyPart> bodyParts) {
        super(charset, boundary);
        this.bodyParts = bodyParts;
    }

    @Override
    public void formatMultipartHeader(
            final FormBodyPart part, final OutputStream out) throws IOException {
        // Only Content-Disposition, plus Content-Type when the body has a filename.
        Header header = part.getHeader();
        writeField(header.getField(MIME.CONTENT_DISPOSITION), this.charset, out);
        if (part.getBody().getFilename() != null) {
            writeField(header.getField(MIME.CONTENT_TYPE), this.charset, out);
        }
    }

    @Override
    public List<FormBodyPart> getBodyParts() {
        return bodyParts;
    }

}
