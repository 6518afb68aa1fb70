package edu.alrizo.alrizo.utility.home;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Manager functionality for the Home feature.
 */
public interface HomeDataManager {

    /**
     * Used to update HomeData with newly retrieved data.
     * @param key Account/Patient to associate data with.
     */
    @Nullable Object retrieveHomeDataForKey(@NotNull Object key, @NotNull Function1<Object, Unit> updateHome, @NotNull Continuation<Object> continuation);

    /**
     * Data pulled from {@link #retrieveHomeDataForKey(Object, Function1, Continuation)}.
     * @return Mapped Home components.
     */
    @Nullable Object getHomeData(@NotNull Object key);

    /**
     * Contains information on the current key that is associated with the data.
     * @return Current HomeDataKey.
     */
    @Nullable Object getHomeDataKey();

    /**
     * Clears internal data.
     */
    void clear();
}
