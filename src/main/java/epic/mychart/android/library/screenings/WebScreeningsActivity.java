/*
 * Shows screening details in a JavaScript web view. readIntentExtras reads the ExtraParameters
 * list, derives the window title from the type parameter and loads the screeningdetails page with
 * those parameters; initialize later applies that title.
 */
package epic.mychart.android.library.screenings;

import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.healthsummary.Screening;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;

/**
 * An Activity for displaying screening details in a WebApp.
 */
public class WebScreeningsActivity extends JavaScriptWebViewActivity {

    /**
     * Maps a numeric screening type to its title. TB and Immunizations have titles; any other type
     * gives an empty title.
     */
    private String getScreeningTitle(int i) {
        Screening.ScreeningType type = Screening.ScreeningType.getEnum(i);

        switch (type) {
            case TB:
                return getString(R.string.wp_screening_title_tb);
            case Immunizations:
                return getString(R.string.wp_screening_title_immhx);

        }
        return "";
    }

    @Override
    public void initialize() {
        setTitle(title);
    }

    @Override
    public void readIntentExtras(Intent i) {
        super.readIntentExtras(i);
        buttonType = 1;
        loadingContainer = findViewById(R.id.Loading_Container);
        title = "";
        // The title stays empty unless a parameter named type is present, and if there are
        // several, the last one wins. Its value must parse as an integer.
        if (i != null) {
            ArrayList<Parameter> parameters = i.getParcelableArrayListExtra("ExtraParameters");
            for (Parameter parameter : parameters) {
                if (parameter != null) {
                    if ("type".equals(parameter.getName())) {
                        title = getScreeningTitle(Integer.parseInt(parameter.getValue()));
                    }
                }
            }
            loadUrl("screeningdetails", parameters, true);
        }
    }


    @Override
    public void logoutAndFinish() {
        // Reports RESULT_OK to the caller before the parent logs out and finishes.
        setResult(RESULT_OK);
        super.logoutAndFinish();
    }


    //Method to go back
    @Override
    public void navigateBack() {
        //Go back if you can
        if (webView.canGoBack()) {
            // The web view's own history is used up first; popups are dismissed only when there is
            // nothing left to go back to.
            webView.goBack();
            // Clears the back-in-progress flag once the web view has stepped back.
            backInProgress.set(false);
        }
        //If you cant, then dismiss popups and return to previous screen
        else {
            dismissPopups();
        }
    }

}
