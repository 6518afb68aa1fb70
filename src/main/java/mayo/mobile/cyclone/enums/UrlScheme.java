/*
 * URL schemes, each paired with its lowercase scheme string, so HTTPS gives "https" from getValue.
 */
package mayo.mobile.cyclone.enums;

import org.jetbrains.annotations.NotNull;

public enum UrlScheme {
    HTTP("http"), HTTPS("https");

    @NotNull
    private final String value;

    UrlScheme(@NotNull final String value) {
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return this.value;
    }
}
