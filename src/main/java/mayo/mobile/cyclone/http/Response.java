/*
 * Mutable holder for a status code and an optional body, reachable through the public fields or
 * the final accessors.
 */
package mayo.mobile.cyclone.http;

import org.jetbrains.annotations.Nullable;

public class Response {
    /**
     * Stays -1 until setCode or a direct write assigns a status.
     */
    public int code = -1;

    @Nullable
    public ResponseBody body;

    @Nullable
    public final ResponseBody getBody() {
        return body;
    }

    public final void setBody(@Nullable final ResponseBody body) {
        this.body = body;
    }

    public final int getCode() {
        return code;
    }

    public final void setCode(final int code) {
        this.code = code;
    }

}
