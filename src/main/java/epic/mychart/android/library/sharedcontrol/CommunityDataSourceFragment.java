/*
 * Shows a dialog that lists organizations, one row each with a logo and a status line. newInstance
 * packs the list, a title and a dedup flag into the fragment arguments; onCreate reads them back
 * into fields; onCreateDialog then builds one row per organization and wraps the rows in an alert
 * dialog whose single OK button dismisses it. With the dedup flag set, each row shows the
 * organization's name and how current its data is; without it, each row shows an error badge and a
 * connection error message. The start, resume, pause and stop callbacks report to an
 * instrumentation hook before calling through.
 */
package epic.mychart.android.library.sharedcontrol;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;

import epic.mychart.android.library.R;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommunityDataSourceFragment extends DialogFragment {
    private static final String ARG_ORGINFO = "ARG_ORGINFO";
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_DEDUP_DATA_SOURCE = "ARG_DEDUP_DATA_SOURCE";
    /**
     * Raw list whose elements are cast to OrganizationInfo when the rows are built; it is filled
     * from the arguments in onCreate.
     */
    private List organizations; // List<OrganizationInfo>
    private String title;
    private boolean dedupDataSource;

    /**
     * Builds and returns a new CommunityDataSourceFragment
     * @param organizationInfos the OrganizationInfos to use as a datasource
     * @param title the string to use as the title
     * @return A CommunityDataSourceFragment ready to be displayed via Fragment manager
     */
    public static CommunityDataSourceFragment newInstance(List organizationInfos, String title) {
        // The two-argument form turns the dedup flag off, so the dialog shows the connection error
        // rows.
        return newInstance(organizationInfos, title, false);
    }

    public static CommunityDataSourceFragment newInstance(List organizationInfos, String title, boolean dedupDataSource) {
        CommunityDataSourceFragment frag = new CommunityDataSourceFragment();

        Bundle arguments = new Bundle();

        // The cast requires the caller to pass an ArrayList of OrganizationInfo; any other List
        // implementation fails here with a ClassCastException.
        arguments.putParcelableArrayList(ARG_ORGINFO, (ArrayList<OrganizationInfo>) organizationInfos);
        arguments.putString(ARG_TITLE, title);
        arguments.putBoolean(ARG_DEDUP_DATA_SOURCE, dedupDataSource);

        // Keeping the values in the arguments bundle rather than only in fields lets onCreate read
        // them again when the fragment manager recreates the fragment.
        frag.setArguments(arguments);
        return frag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load organizations and title
        Bundle args = getArguments();
        // Without arguments the fields keep their defaults: no list, no title and the dedup flag
        // off.
        if (args != null) {
            organizations = args.getParcelableArrayList(ARG_ORGINFO);
            title = args.getString(ARG_TITLE);
            dedupDataSource = args.getBoolean(ARG_DEDUP_DATA_SOURCE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Build the main view
        View centerView = getActivity().getLayoutInflater().inflate(R.layout.wp_community_datasource_fragment, null);
        ((TextView)centerView.findViewById(R.id.wp_community_datasource_title)).setText(title);
        // Rows are appended to this container in the order of the list.
        LinearLayout listLayout = centerView.findViewById(R.id.wp_community_datasource_listroot);

        // Add in the items for each organization. One horizontal linear layout
        // per organization that we are linked to.
        for(OrganizationInfo orgInfo : (List<OrganizationInfo>)organizations) {
            // The container is passed only so the row gets the right layout params; it is not
            // attached until addView at the end of the loop.
            LinearLayout newItem = (LinearLayout) getActivity().getLayoutInflater()
                                                        .inflate(R.layout.wp_community_datasource_item,
                                                                 listLayout, false);
            ImageView logoView = newItem.findViewById(R.id.wp_community_datasource_logo);
            CommunityUtil.loadOrganizationLogo(getActivity(), orgInfo, logoView);
            TextView nameView = newItem.findViewById(R.id.wp_community_datasource_name);

            final String orgName = orgInfo.getOrganizationName();
            final Date refreshDate = orgInfo.getRefreshDate();


            // Display will vary if we are showing data source info for deduplicated items
            if (dedupDataSource) {
                String orgStatus;
                // Only organizations with the Dxr link type report a refresh date: with a date the
                // status reads as last refreshed on that date in long format, without one it reads
                // as out of date.
                if (orgInfo.getOrganizationLinkType() == PEOrganizationInfo.OrganizationLinkType.Dxr.getValue()) {
                    if (refreshDate != null) {
                        orgStatus = getString(R.string.wp_community_organization_last_refresh_date, DateUtil.formatDateOfType(getActivity(), refreshDate, DateUtil.DateFormatType.LONG));
                    } else {
                        orgStatus = getString(R.string.wp_community_organization_out_of_date_missing);
                    }
                } else {
                    // Other link types show as up to date
                    orgStatus = getString(R.string.wp_community_organization_up_to_date);
                }

                // Name and status share one text view on two lines; in this branch the error
                // indicator keeps its layout state.
                nameView.setText(orgName + "\n" + orgStatus);
            }

            // Find linkstatus for this org.
            else {
                int linkStatus = orgInfo.getLinkStatus();

                // Selected the image to show now.
                ImageView errorIndicator = newItem.findViewById(R.id.wp_community_datasource_error_indicator);

                int badgeImage;
                String errorText;

                // For example, an inactive-account status gives the broken-link badge with the
                // badge's alignment from the layout, while any other status value gives the yield
                // badge moved to line up with the top of the logo.
                if (linkStatus == CommunityUtil.CommunityLinkStatus.MissingDataDueToInactiveAccount.getValue()) {
                    errorText = getString(R.string.wp_community_inactive_account_error, orgName);
                    badgeImage = R.drawable.wp_brokenlink_badge; // red broken image
                } else { // For all other cases we display the yellow yield sign and a generic error
                    errorText = getString(R.string.wp_community_generic_connection_error, orgName);
                    badgeImage = R.drawable.yield_yellow; // A yellow warning sign

                    // Align the error badge vertically with the logo for this case
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)errorIndicator.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.wp_community_datasource_logo);
                    // Any bottom alignment from the layout is dropped so only the top rule
                    // positions the badge.
                    layoutParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
                    errorIndicator.setLayoutParams(layoutParams);
                }

                errorIndicator.setImageResource(badgeImage);
                // The indicator is made visible only in this non-dedup branch.
                errorIndicator.setVisibility(View.VISIBLE);
                nameView.setText(errorText);
            }


            listLayout.addView(newItem);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The OK button does nothing beyond dismissing the dialog.
        builder.setPositiveButton(R.string.wp_generic_ok, (dialog, id) -> {
            dismissDialog(dialog, id);
        });

        builder.setView(centerView);

        return builder.create();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    @Override
    public void onDetach() {

        super.onDetach();
    }

    @Override
    public void onPause() {
        // Each of these lifecycle callbacks reports to the instrumentation hook before calling the
        // superclass.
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

    /**
     * The button id is ignored; the dialog is simply dismissed.
     */
    private static void dismissDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
