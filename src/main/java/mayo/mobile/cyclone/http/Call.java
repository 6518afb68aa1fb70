/*
 * One request's execution: execute returns a non-null Response, cancel and the two flags track its
 * state, and Factory may return null.
 */
package mayo.mobile.cyclone.http;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Call {
    @NotNull
    Request request();

    @NotNull
    Response execute();

    void cancel();

    boolean isExecuted();

    boolean isCanceled();


    interface Factory {
        @Nullable
        Call newCall(@NotNull final Request request);
    }
}
