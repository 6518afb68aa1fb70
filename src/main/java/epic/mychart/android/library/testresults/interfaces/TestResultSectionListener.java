/*
 * Callbacks a test result section uses to report header taps, dismissal and refresh requests,
 * tapped links and selected scans.
 */
package epic.mychart.android.library.testresults.interfaces;

import android.view.View;

import epic.mychart.android.library.testresults.TestScan;

public interface TestResultSectionListener {
    public void onSectionHeaderTapped(View headerView);
    public void onDismissRequested();
    public void onLinkTapped(String url);
    public void onRefreshRequested();
    public void onScanSelected(TestScan scan);
}
