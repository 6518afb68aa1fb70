/*
 * Extends IWPAlert with a nullable account id and a nullable guarantor count.
 */
package epic.mychart.android.library.api.alerts;

import androidx.annotation.Nullable;

public interface IWPNewBillingLettersAlert extends IWPAlert {

    @Nullable String getAccountId();

    @Nullable
    Integer getGuarantorCount();
}
