package epic.mychart.android.library.api.interfaces;

import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;

import java.io.Serializable;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interface representing a deep link, especially for a WebView within the app
 */
public interface IWPDeepLink extends Serializable {
    /**
     * @return The activity identifier to be launched
     */
    @NotNull WPAPIActivityIdentifier getApiActivity();

    /**
     * @return The URL of the WebView which houses the deep linked destination.
     */
    @NotNull String getUrl();

    /**
     * @return The {@link IWPPerson} that should be switched into context to target the deep link
     */
    @Nullable IWPPerson getPerson();

    /**
     * @return Set of options provided with the deep link
     */
    @NotNull Set<WPAPIDeepLinkOption> getOptions();
}
