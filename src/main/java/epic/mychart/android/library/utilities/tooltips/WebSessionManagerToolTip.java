/*
 * Tool tip view that keeps a Handler and a pending Runnable, and removes that callback when the
 * view is destroyed.
 */
package epic.mychart.android.library.utilities.tooltips;

import android.content.Context;
import android.os.Handler;

/**
 * Manager for WebSession Tool Tip
 */

public class WebSessionManagerToolTip implements ToolTipManager.ToolTipListener {
    public static class WebSessionManagerToolTipView extends ToolTipManager.ToolTipView {
        public Handler handler;
        public Runnable pendingCallback;

        public WebSessionManagerToolTipView(Context context) {
            super(context);
        }

        @Override
        public void onDestory() {
            super.onDestory();
            // handler must be assigned before destruction, because a null handler throws here.
            handler.removeCallbacks(pendingCallback);
        }
    }
}
