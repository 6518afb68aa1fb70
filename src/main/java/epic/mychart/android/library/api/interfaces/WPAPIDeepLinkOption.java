package epic.mychart.android.library.api.interfaces;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

/**
 * Options set to be applied by deep link that will resolve when the deep link destination is evaluated
 */
public enum WPAPIDeepLinkOption {
    /**
     * If set, the MyChart SDK will first switch into the context of the target {@link IWPPerson} in the deep link. This is necessary to set when the deep link destination should be presented while in a different context.
     */
    SwitchPersonContext;

    /**
     * Built once from values() so repeated getEntries calls share one list instead of copying the
     * array each time.
     */
    private static final EnumEntries<WPAPIDeepLinkOption> ENTRIES = EnumEntriesKt.enumEntries(values());

    /**
     * Exposes the entries in the form Kotlin callers get from the entries property of an enum.
     */
    @NotNull
    public static EnumEntries<WPAPIDeepLinkOption> getEntries() {
        // Returns the same cached instance on every call.
        return ENTRIES;
    }
}
