/*
 * Charset constants; the single UTF8 constant carries the name string "UTF-8", returned by
 * getValue.
 */
package mayo.mobile.cyclone.enums;

import org.jetbrains.annotations.NotNull;

public enum CharsetType {

    UTF8("UTF-8");

    @NotNull
    private final String value;

    CharsetType(@NotNull final String value) {
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return this.value;
    }
}
