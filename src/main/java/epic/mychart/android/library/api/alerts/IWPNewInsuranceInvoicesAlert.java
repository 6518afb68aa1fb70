/*
 * Extends IWPAlert with one nullable account id string.
 */
package epic.mychart.android.library.api.alerts;

import androidx.annotation.Nullable;

public interface IWPNewInsuranceInvoicesAlert extends IWPAlert {

    @Nullable String getAccountId();
}
