/*
 * Extends IWPAlert with a nullable account id, guarantor count and IWPFormattedDate statement
 * date.
 */
package epic.mychart.android.library.api.alerts;

import androidx.annotation.Nullable;

public interface IWPNewBillingStatementsAlert extends IWPAlert {

    @Nullable String getAccountId();

    @Nullable Integer getGuarantorCount();

    @Nullable IWPFormattedDate getStatementDate();
}
