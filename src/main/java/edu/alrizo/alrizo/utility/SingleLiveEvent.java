package edu.alrizo.alrizo.utility;

import androidx.compose.runtime.internal.StabilityInferred;

import org.jetbrains.annotations.Nullable;

/**
 * This class handles LiveData events meant to be consumed once by an observer.
 *
 * @param <T> The type of LiveData to handle.
 */
@StabilityInferred(parameters = 0)
public class SingleLiveEvent<T> {
    public static final int $stable = 8;

    /**
     * Content never changes; only the handled flag flips, and only the first
     * getContentIfNotHandled call returns it.
     */
    public final T content;
    public boolean handled;

    public SingleLiveEvent(T content) {
        this.content = content;
    }

    public static void getHasBeenHandled$annotations() {
    }

    public final boolean getHasBeenHandled() {
        return handled;
    }

    @Nullable
    public final T getContentIfNotHandled() {
        if (handled) {
            return null;
        } else {
            handled = true;
            return content;
        }
    }

    public final T peekContent() {
        return content;
    }
}
