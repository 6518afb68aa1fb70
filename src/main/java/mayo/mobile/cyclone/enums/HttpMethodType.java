package mayo.mobile.cyclone.enums;

import org.jetbrains.annotations.NotNull;

public enum HttpMethodType {

    /**
     * The value is the method name sent on the request line; GET carries no body, POST must.
     */
    GET("GET", false, false),
    POST("POST", true, true);

    @NotNull
    private final String value;
    private final boolean bodyRequired;
    private final boolean bodyPermitted;

    HttpMethodType(@NotNull final String value, final boolean bodyRequired, final boolean bodyPermitted) {
        this.value = value;
        this.bodyRequired = bodyRequired;
        this.bodyPermitted = bodyPermitted;
    }

    @NotNull
    public final String getValue() {
        return this.value;
    }

    public final boolean isBodyRequired() {
        return this.bodyRequired;
    }

    public final boolean isBodyPermitted() {
        return this.bodyPermitted;
    }
}
