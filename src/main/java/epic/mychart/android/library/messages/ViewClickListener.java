/*
 * Turns a click on any view it is attached to into a call to ChoiceDialogController.show, passing
 * the stored activity and the clicked view.
 */
package epic.mychart.android.library.messages;

import android.app.Activity;
import android.view.View;

import epic.mychart.android.library.customviews.ChoiceDialogController;

public class ViewClickListener implements View.OnClickListener {

    private ChoiceDialogController viewHandler;
    private Activity activity;

    public ViewClickListener(Activity activity, ChoiceDialogController viewHandler) {
        this.viewHandler = viewHandler;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        viewHandler.show(activity, v);
    }
}
