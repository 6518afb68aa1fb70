/*
 * Writes every header field of each part, in iteration order, through the writeField overload that
 * takes no charset. So, unlike the other two variants, the form's charset plays no part in header
 * encoding. The part list is stored and returned as given.
 */
package cz.msebera.android.httpclient.entity.mime;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;

public class HttpStrictMultipart extends AbstractMultipartForm {

    public final List<FormBodyPart> bodyParts;

    public HttpStrictMultipart(
            final Charset charset,
            final String boundary,
            final List<FormBodyPart> bodyParts) {
        super(charset, boundary);
        this.bodyParts = bodyParts;
    }

    @Override
    public void formatMultipartHeader(
            final FormBodyPart part, final OutputStream out) throws IOException {
        Header header = part.getHeader();
        for (MinimalField field : header) {
            // Custom fields added to a part are written too, not only Content-Disposition and
            // Content-Type.
            writeField(field, out);
        }
    }

    @Override
    public List<FormBodyPart> getBodyParts() {
        return this.bodyParts;
    }

}
