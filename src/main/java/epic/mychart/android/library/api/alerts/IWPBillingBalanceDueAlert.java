/*
 * Extends IWPAlert with a nullable account id, a nullable balance string and an overdue flag.
 */
package epic.mychart.android.library.api.alerts;

import androidx.annotation.Nullable;

public interface IWPBillingBalanceDueAlert extends IWPAlert {

    @Nullable String getAccountId();

    @Nullable String getBalanceDue();

    @Nullable boolean getIsOverdue();
}
