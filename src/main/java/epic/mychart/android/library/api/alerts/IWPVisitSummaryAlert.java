/*
 * Adds a nullable provider name, visit type, getVisitDAT string and IWPFormattedDate visit date to
 * IWPAlert.
 */
package epic.mychart.android.library.api.alerts;

import androidx.annotation.Nullable;

public interface IWPVisitSummaryAlert extends IWPAlert {

    @Nullable String getProviderName();

    @Nullable String getVisitType();

    @Nullable String getVisitDAT();

    @Nullable IWPFormattedDate getVisitDate();
}
