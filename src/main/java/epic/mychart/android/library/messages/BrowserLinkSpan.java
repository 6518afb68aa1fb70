/*
 * Makes a span of text open its fixed URL in a browser when tapped, starting the browser intent
 * from IntentUtil with the clicked view's context.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.brivitra.patientengagement.core.utilities.IntentUtil;

import epic.mychart.android.library.R;

public class BrowserLinkSpan extends ClickableSpan {

    private final String url;

    public BrowserLinkSpan(String url) {
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        Context context = widget.getContext();
        Intent intent = IntentUtil.getBrowserIntent(url);
        try {
            context.startActivity(intent);
        } catch (Exception ignored) {
            Toast.makeText(context, R.string.wp_browserspan_cannotlaunch, Toast.LENGTH_SHORT).show();
        }
    }
}
