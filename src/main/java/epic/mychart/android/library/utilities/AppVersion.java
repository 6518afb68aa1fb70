package epic.mychart.android.library.utilities;

/**
 * Holds the version of the MyChart app.
 */

public final class AppVersion {
    /**
     * This class is completely static, so we make the constructor private, so nobody can access it.
     */
    private AppVersion() {}

    /**
     * Version name for this version of the application
     */
    public static String getVersionName() {
        // Returned as a fixed string rather than read from the package.
        return "11.5.1";
    }
}
