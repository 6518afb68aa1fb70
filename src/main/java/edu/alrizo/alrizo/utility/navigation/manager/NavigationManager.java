/*
 * Contract for loading, reloading and switching navigation data by an opaque key, querying whether
 * a key is loaded, and a logout hook.
 */
package edu.alrizo.alrizo.utility.navigation.manager;

import java.util.List;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface NavigationManager {
    boolean isNavigationLoaded(@Nullable Object navigationKey);

    @NotNull
    Object getNavigationKey();
    void reloadNavigation();
    void updateNavigationForCurrentPatient();
    void updateNavigationForKey(@NotNull Object navigationKey);
    /**
     * From Java, the Continuation receives the list, and the returned Object is either the result
     * or the coroutine suspension marker.
     */
    @Nullable
    Object getFeaturesList(@NotNull Object categoryId, @NotNull Object uniqueListId, @NotNull Continuation<? super List<? extends Object>> $completion);

    void onLogout();
}
