package epic.mychart.android.library.messages;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;

import epic.mychart.android.library.R;

import java.util.ArrayList;

/**
 * A dialog that lists and allows the user to select/deselect the users that can view the current message
 */
public class ViewersDialogFragment extends DialogFragment {
    /**
     * Viewers in display order. Their positions line up with selectedFlags and viewerNames.
     */
    private ArrayList viewers;

    private GetMessageViewersResponse.ConfidentialitySetting setting;

    // An array acting as a sort of set for what viewers are currently chosen
    // The ith index tells whether viewers[i] is currently selected
    private boolean[] selectedFlags;

    // An interface that enables communication back to the activity that opened up this dialog
    // The activity should implement the onViewersConfirmed method to receive the newly selected viewers
    private ViewersDialogListener listener;

    // An array of user-friendly names for the viewers
    private CharSequence[] viewerNames;

    // Create a new instance of the dialog using the given message viewers
    public static ViewersDialogFragment newInstance(ArrayList viewers, ArrayList selectedViewers, GetMessageViewersResponse.ConfidentialitySetting setting) {
        ViewersDialogFragment dialog = new ViewersDialogFragment();
        Bundle args = new Bundle();
        // Data travels in the arguments bundle so the dialog can be rebuilt by the fragment
        // manager after it is recreated.
        args.putParcelableArrayList("displayableViewers", viewers);
        args.putParcelableArrayList("selectedViewers", selectedViewers);
        // The setting is stored by its int type and turned back into the enum in onCreateDialog.
        args.putInt("confidentialitySetting", setting.getType());
        dialog.setArguments(args);
        return dialog;
    }

    // Updates both the convertView as well as the selectedFlags given a user click
    private void toggleViewer(ArrayAdapter arrayAdapter, AdapterView<?> parent, View view, int position, long id) {
        // The first viewer can't be toggled
        if (position == 0) {
            // The first viewer is fixed. Its flag stays as given in selectedViewers.
            return;
        }

        // If the view for the viewer was previously selected, deselect it
        // Otherwise, select the viewer's view
        view.setSelected(!selectedFlags[position]);

        // Flip the boolean at that position in the selectedFlags
        selectedFlags[position] = !selectedFlags[position];

        // Redraws the rows so each checkbox reflects selectedFlags.
        arrayAdapter.notifyDataSetChanged();
    }

    // Build the selectedFlags as described above
    private boolean[] buildSelectedFlags(ArrayList selectedViewers, ArrayList viewers) {
        // Flags follow the viewers' order. Example: with viewers [A, B, C] and selected [C], the
        // flags are [false, false, true]. Matching relies on the viewers' equals.
        boolean[] selectedFlags = new boolean[viewers.size()];
        for (int i = 0; i < viewers.size(); i++) {
            selectedFlags[i] = selectedViewers.contains(viewers.get(i));
        }
        return selectedFlags;
    }

    /**
     * Returns the chosen viewers in display order.
     */
    private ArrayList getSelectedViewers() {
        ArrayList newSelectedViewers = new ArrayList<>();
        for (int i = 0; i < viewers.size(); i++) {
            if (selectedFlags[i]) {
                newSelectedViewers.add(viewers.get(i));
            }
        }
        return newSelectedViewers;
    }

    @Override
    public void onAttach(Context context) {
        // The host activity must implement the listener. Attaching to anything else fails right
        // away, not at OK time.
        if (context instanceof ViewersDialogListener) {
            listener = (ViewersDialogListener)context;
        } else {
            throw new ClassCastException(context.toString() + " must implement " + ViewersDialogListener.class.getName());
        }
        // Listener is checked before super.onAttach runs.
        super.onAttach(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        viewers = getArguments().getParcelableArrayList("displayableViewers");
        setting = GetMessageViewersResponse.ConfidentialitySetting.toConfidentialitySetting(getArguments().getInt("confidentialitySetting"));
        selectedFlags = buildSelectedFlags(getArguments().getParcelableArrayList("selectedViewers"), viewers);
        viewerNames = MessageUtil.getViewerNames(viewers);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // With setting NO the list is read-only: plain items with no click handler. OK still
        // returns the initial selection unchanged.
        if (setting == GetMessageViewersResponse.ConfidentialitySetting.NO) {
            builder.setTitle(getString(R.string.wp_messages_viewers_title_non_selectable));
            builder.setItems(viewerNames, null);
        } else {
            builder.setTitle(getString(R.string.wp_message_viewers_alert_title));
            ListView viewersListView = new ListView(getActivity());

            final ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_multiple_choice, viewerNames) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    CheckedTextView cTextView;
                    if (convertView == null) {
                        // A view is inflated with no parent, and the simple multiple-choice
                        // layout's text1 is expected to be a CheckedTextView.
                        View inflatedView = getActivity().getLayoutInflater().inflate(android.R.layout.simple_list_item_multiple_choice, null);
                        TextView textView = inflatedView.findViewById(android.R.id.text1);
                        cTextView = (CheckedTextView) textView;
                    } else {
                        cTextView = (CheckedTextView) convertView;
                    }

                    // The first position is never togglable
                    if (position == 0) {
                        // Row 0 is shown disabled, matching toggleViewer, which ignores clicks on
                        // it.
                        cTextView.setEnabled(false);
                    } else {
                        cTextView.setEnabled(true);
                    }

                    cTextView.setText(viewerNames[position]);
                    cTextView.setChecked(selectedFlags[position]);

                    return cTextView;
                }
            };
            viewersListView.setAdapter(arrayAdapter);
            InstrumentationCallbacks.setOnItemClickListenerCalled(viewersListView, (AdapterView<?> parent, View view, int position, long id) -> toggleViewer(arrayAdapter, parent, view, position, id));

            builder.setView(viewersListView);
        }
        builder.setPositiveButton(R.string.wp_generic_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((ViewersDialogListener)getActivity()).onViewersConfirmed(getSelectedViewers());
                dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
    }

    @Override
    public void onStart() {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }

    // An interface that allows communication back to the activity that called the dialog fragment
    // The activity must implement this interface
    public interface ViewersDialogListener {

        // Called when the ok button is pressed in the viewers dialog
        void onViewersConfirmed(ArrayList selectedViewers);
    }
}
