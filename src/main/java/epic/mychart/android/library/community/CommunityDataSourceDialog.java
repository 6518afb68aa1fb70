/*
 * Shows the organizations passed in through the fragment arguments as a tappable list inside an
 * AlertDialog, and reports the tapped one to a registered listener. newInstance stores the list
 * and title in the arguments bundle, and onCreate reads them back into fields. onCreateDialog then
 * inflates one row per organization and tags each row with its list index, so the click handler
 * can find the organization again. The Cancel button only dismisses the dialog. The listener is
 * not kept in the arguments, so callers attach it with setListener after creating the fragment.
 */
package epic.mychart.android.library.community;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;

import epic.mychart.android.library.R;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CommunityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * DialogFragment that lists organizations for the user to pick one.
 */
public class CommunityDataSourceDialog extends DialogFragment
{
    /**
     * Receives the selected organization; while it is null, taps on rows are ignored.
     */
    private OrganizationSelectListener listener;
    /**
     * Holds the OrganizationInfo entries from the arguments; row tags are indexes into this list,
     * so its order must not change while the dialog is shown.
     */
    private List organizations;
    private String title;

    /**
     * Creates a new instance of CommunityDataSourceDialog.
     *
     * @param organizations List of OrganizationInfo available organizations
     * @param title         String dialog title
     */
    public static CommunityDataSourceDialog newInstance(List organizations, String title)
    {
        Bundle args = new Bundle();
        // The cast requires callers to pass an ArrayList, since any other List type throws
        // ClassCastException here, and its elements must be Parcelable to go into the bundle.
        args.putParcelableArrayList("ARG_ORGINFO", (ArrayList) organizations);
        args.putString("ARG_TITLE", title);
        CommunityDataSourceDialog fragment = new CommunityDataSourceDialog();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(OrganizationSelectListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // onCreateDialog relies on organizations being set here, so the fragment has to be created
        // through newInstance.
        if (arguments != null)
        {
            organizations = arguments.getParcelableArrayList("ARG_ORGINFO");
            title = arguments.getString("ARG_TITLE");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
    {
        View view = getActivity().getLayoutInflater().inflate(R.layout.wp_community_datasource_fragment, null);
        TextView titleTextView = view.findViewById(R.id.wp_community_datasource_title);
        titleTextView.setText(title);
        LinearLayout orgList = view.findViewById(R.id.wp_community_datasource_listroot);
        for (int i = 0; i < organizations.size(); i++)
        {
            LinearLayout item = (LinearLayout) this.getActivity().getLayoutInflater().inflate(R.layout.wp_community_datasource_item, orgList, false);
            // The tag is the row's position in organizations, for example 2 for the third row, and
            // onOrganizationClicked reads it back to pick the entry.
            item.setTag(i);
            // Logo loading needs a Context; when the fragment has none, the row still shows the
            // name but no logo is loaded.
            if (this.getContext() != null)
            {
                ImageView logo = item.findViewById(R.id.wp_community_datasource_logo);
                CommunityUtil.loadOrganizationLogo(this.getContext(), (OrganizationInfo) organizations.get(i), logo);
            }
            TextView name = item.findViewById(R.id.wp_community_datasource_name);
            name.setText(((OrganizationInfo) organizations.get(i)).getOrganizationName());
            // The click listener is registered through the instrumentation wrapper so the tap is
            // also recorded, and the handler forwards the tapped row view.
            InstrumentationCallbacks.setOnClickListenerCalled(item, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onOrganizationClicked(v);
                }
            });
            orgList.addView(item);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The positive button serves as Cancel: it closes the dialog without calling the listener.
        builder.setPositiveButton(R.string.wp_generic_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dismissDialog(dialog, which);
            }
        });
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onPause()
    {
        // Each lifecycle override reports the event to the instrumentation callbacks before
        // delegating to the superclass.
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    public void onResume()
    {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
    }

    @Override
    public void onStart()
    {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
    }

    @Override
    public void onStop()
    {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }

    private void onOrganizationClicked(View view)
    {
        if (listener != null)
        {
            // Unboxes the Integer tag set in onCreateDialog to index organizations, which assumes
            // the view is one of the rows built there.
            listener.onOrganizationSelected((OrganizationInfo) organizations.get((Integer) view.getTag()));
        }
    }

    /**
     * The which argument is not used; any button press routed here simply dismisses.
     */
    private static void dismissDialog(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }

    public interface OrganizationSelectListener
    {
        void onOrganizationSelected(OrganizationInfo orginfo);
    }

}
