/*
 * Contract for a non-null list of navigation entries that can be read, replaced whole or cleared,
 * plus a seen-item set that may be null.
 */
package edu.alrizo.alrizo.utility.alerttray;

import edu.alrizo.alrizo.ui.navigation.MainNavigationList;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AlertTrayManager {
    @NotNull
    List<MainNavigationList> getData();

    void setData(@NotNull List<? extends MainNavigationList> data);

    void clear();

    @Nullable
    Set<String> getItemsSeen();
}
