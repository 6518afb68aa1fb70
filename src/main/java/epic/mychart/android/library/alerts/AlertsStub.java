/*
 * Declares another empty final class in the alerts package, with no fields or methods.
 */
package epic.mychart.android.library.alerts;

public final class AlertsStub {}
