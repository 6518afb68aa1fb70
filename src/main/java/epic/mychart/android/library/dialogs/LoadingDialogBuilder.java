/*
 * Builds an alert dialog that shows a progress bar and a message from a custom layout. The message
 * and the indeterminate flag are kept in fields instead of being passed to the base builder, and
 * create reads them when it fills in the inflated view.
 */
package epic.mychart.android.library.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import epic.mychart.android.library.R;

/**
 * A custom-styled Loading popup
 */
public class LoadingDialogBuilder extends AlertDialog.Builder {
    private CharSequence message;
    /**
     * Defaults to true, so the progress bar is indeterminate unless setIndeterminate2 is called
     * with false.
     */
    private boolean indeterminate = true;

    @Override
    public LoadingDialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    @Override
    public LoadingDialogBuilder setMessage(int messageResId) {
        // The resource is resolved at once with the builder's context, so later calls replace the
        // text.
        this.message = getContext().getString(messageResId);
        return this;
    }

    public LoadingDialogBuilder(Context context) {
        super(context, R.style.WP_Compat_Dialog_Light_NoMinWidth);
    }

    public LoadingDialogBuilder setIndeterminate2(boolean indeterminate) {
        this.indeterminate = indeterminate;
        return this;
    }

    @Override
    public AlertDialog create() {
        AlertDialog dialog = super.create();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout frameView = new FrameLayout(getContext());
        // The frame is used only as a parent for layout parameters; the view is not attached to it
        // and goes to the dialog instead.
        View view = inflater.inflate(R.layout.wp_loading_dialog, frameView, false);
        dialog.setView(view);
        TextView messageView = (TextView)view.findViewById(R.id.wp_loading_message);
        messageView.setText(message);
        ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.Loading_Progress);
        progressBar.setIndeterminate(indeterminate);
        return dialog;
    }

}
