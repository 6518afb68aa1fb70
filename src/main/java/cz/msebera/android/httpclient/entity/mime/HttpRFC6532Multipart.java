/*
 * Writes every header field of each part, in the header's iteration order, always as UTF-8
 * whatever charset the form was built with. The constructor's charset still goes to the base
 * class. The part list is stored and returned as given.
 */
package cz.msebera.android.httpclient.entity.mime;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;

public class HttpRFC6532Multipart extends AbstractMultipartForm {

    public final List<FormBodyPart> bodyParts;

    public HttpRFC6532Multipart(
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
            // Passing MIME.UTF8_CHARSET instead of this.charset means the form's charset never
            // affects how header fields are encoded here.
            writeField(field, MIME.UTF8_CHARSET, out);
        }
    }

    @Override
    public List<FormBodyPart> getBodyParts() {
        return this.bodyParts;
    }

}
