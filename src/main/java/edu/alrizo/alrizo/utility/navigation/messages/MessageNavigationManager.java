/*
 * Contract for keeping message navigation in step with the current patient or a given key,
 * reloading it, and fetching one feature through a Kotlin coroutine continuation.
 */
package edu.alrizo.alrizo.utility.navigation.messages;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MessageNavigationManager {
    void updateNavigationForCurrentPatient();

    void updateNavigationForKey(@NotNull Object navigationKey);

    void reloadNavigation();

    @Nullable
    Object getFeature(@NotNull Object uniqueListId, @NotNull Continuation<Object> $completion);

    @NotNull
    Object getNavigationKey();
}
