/*
 * Extends IWPAlert with a nullable message subject, message id and provider name.
 */
package epic.mychart.android.library.api.alerts;

import androidx.annotation.Nullable;

public interface IWPNewMessagesAlert extends IWPAlert {

    @Nullable
    String getMessageSubject();

    @Nullable
    String getMessageId();

    @Nullable
    String getProviderName();
}
