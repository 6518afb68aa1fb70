package epic.mychart.android.library.customactivities;

/**
 * Base of the screens shown before the user has signed in (organization selection, the server
 * list, two-factor verification, terms and conditions); they need no session of their own.
 */
public abstract class PreLoginMyChartActivity extends MyChartActivity {
}
