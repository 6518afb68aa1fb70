package com.brivitra.patientengagement.core.ui;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class H2GDataSourceFragment extends DialogFragment {

    private static final String ARG_ORGINFO = "ARG_ORGINFO";
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_DEDUP_DATA_SOURCE = "ARG_DEDUP_DATA_SOURCE";
    private static final String ARG_SHOULD_SHOW_UPTODATE_STRING = "ARG_SHOULD_SHOW_UPTODATE_STRING";
    private static final String ARG_SHOULD_SHOW_ORG_ERROR_TEXT = "ARG_SHOULD_SHOW_ORG_ERROR_TEXT";

    private List<PEOrganizationInfo> _orgInfo;
    private String _title;
    private boolean _dedupDataSource;
    private boolean _shouldShowUpToDateString;
    private boolean _shouldShowOrgErrorText;

    public H2GDataSourceFragment() {
        // Required empty public constructor
    }

    /**
     * Get a new instance of the Fragment
     * @param orgInfo: List of organizationInfo for which to show the error
     * @param title: Title to display on the modal
     * return New instance of DataSourceFragment to be added to Activity/Fragment
     */
    public static H2GDataSourceFragment newInstance(List<PEOrganizationInfo> orgInfo, String title){
        // The defaults are no dedup, the up-to-date string shown, and the error text shown.
        return newInstance(orgInfo, title, false, true);
    }

    /**
     * Get a new instance of the Fragment, with the dedup flag as given
     * @param orgInfo: List of organizationInfo for which to show the error
     * @param title: Title to display on the modal
     * @param dedupDataSource: To display DataSource fragment with updated layout
     * return New instance of DataSourceFragment to be added to Activity/Fragment
     */
    public static H2GDataSourceFragment newInstance(List<PEOrganizationInfo> orgInfo, String title, boolean dedupDataSource){
        return newInstance(orgInfo, title, dedupDataSource, true);
    }

    public static H2GDataSourceFragment newInstance(List<PEOrganizationInfo> orgInfo, String title, boolean dedupDataSource, boolean shouldShowUpToDateString){
        return newInstance(orgInfo, title, dedupDataSource, shouldShowUpToDateString, true);
    }

    public static H2GDataSourceFragment newInstance(List<PEOrganizationInfo> orgInfo, String title, boolean dedupDataSource, boolean shouldShowUpToDateString, boolean shouldShowOrgErrorText){
        H2GDataSourceFragment h2GDataSourceFragment = new H2GDataSourceFragment();
        Bundle args = new Bundle();
        // The cast requires the list to actually be an ArrayList; any other List type throws
        // ClassCastException.
        args.putParcelableArrayList(ARG_ORGINFO, (ArrayList<? extends Parcelable>) orgInfo);
        args.putString(ARG_TITLE, title);
        args.putBoolean(ARG_DEDUP_DATA_SOURCE, dedupDataSource);
        args.putBoolean(ARG_SHOULD_SHOW_UPTODATE_STRING, shouldShowUpToDateString);
        args.putBoolean(ARG_SHOULD_SHOW_ORG_ERROR_TEXT, shouldShowOrgErrorText);
        h2GDataSourceFragment.setArguments(args);

        return h2GDataSourceFragment;
    }

    /**
     * Enum which represent the various linking status states associated with organizations. In other words Community Connect connection link status
     */
    public enum CommunityLinkStatus {
        /**
         * Default link status
         */
        Blank(0),
        /**
         * The connection to the community connect connection is successful.
         */
        Success(1),
        /**
         * Requesting a session token... no data has been retrieved successfully at this point.
         */
        SessionTokenRequested(2),
        /**
         * A Session token is obtained.
         */
        SessionTokenObtained(3),
        /**
         * Unable to get a session token.
         */
        SessionTokenFailed(4),
        /**
         * A Service ticket has been obtained for the organization.
         */
        TicketObtained(5),
        /**
         * Unable to obtain service ticket for the organization.
         */
        TicketFailed(6),
        /**
         * The request for data has failed.
         */
        DataRequestFailed(7),
        /**
         * Data is missing because the account is in an inactive state.
         */
        MissingDataDueToInactiveAccount(1000);

        private final int _value;

        CommunityLinkStatus(int val)
        {
            _value = val;
        }
        /**
         * Unknown integer values map to Blank instead of failing.
         */
        public static CommunityLinkStatus getEnum(int val)
        {
            for(CommunityLinkStatus enumToCompare : CommunityLinkStatus.values())
            {
                if(enumToCompare._value == val)
                {
                    return enumToCompare;
                }
            }
            // Blank (0) is also the fallback for any value not listed above.
            return Blank;
        }

        /**
         * Returns the integer value of the enum
         * @return The integer value for the linking status
         */
        public int getValue()
        {
            return _value;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // With no arguments, _orgInfo stays null and the loop in onCreateDialog throws; this
            // fragment must be built through newInstance.
            this._orgInfo = args.getParcelableArrayList(ARG_ORGINFO);
            this._title = args.getString(ARG_TITLE);
            this._dedupDataSource = args.getBoolean(ARG_DEDUP_DATA_SOURCE);
            this._shouldShowUpToDateString = args.getBoolean(ARG_SHOULD_SHOW_UPTODATE_STRING);
            this._shouldShowOrgErrorText = args.getBoolean(ARG_SHOULD_SHOW_ORG_ERROR_TEXT);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        LayoutInflater i = getActivity().getLayoutInflater();
        // Inflated with a null parent because the dialog supplies the container.
        View root = i.inflate(R.layout.wp_h2g_datasource_fragment, null);

        TextView title = (TextView) root.findViewById(R.id.wp_community_datasource_title);
        title.setText(_title);

        LinearLayout listRoot = (LinearLayout) root.findViewById(R.id.wp_community_datasource_listroot);
        for (PEOrganizationInfo orgInfo : _orgInfo) {
            View item = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.wp_h2g_datasource_item, listRoot, false);
            if (getContext() != null) {
                ImageView logoView = (ImageView) item.findViewById(R.id.wp_community_datasource_logo);
                byte[] logoData = orgInfo.getPayerLogoData();
                // Inline logo bytes take priority; only when they are absent or empty is the logo
                // loaded through ImageLoader.
                if (logoData != null && logoData.length > 0)
                {
                    Bitmap logoBitmap = BitmapFactory.decodeByteArray(logoData, 0, logoData.length);
                    int defaultColor = getResources().getColor(R.color.wp_portrait_default_background);
                    CircularBitmapDrawable circularLogo = new CircularBitmapDrawable(getContext(), logoBitmap, ' ', defaultColor, 1.0f);
                    logoView.setImageDrawable(circularLogo);
                }
                else
                {
                    ImageLoader.displayOrganizationLogo(getContext(), orgInfo, logoView);
                }
            }
            TextView itemTitle = (TextView) item.findViewById(R.id.wp_community_datasource_name);
            String itemTitleText = "";
            // The payer name takes priority over the organization name.
            if (orgInfo.getPayerName() != null){
                itemTitleText = orgInfo.getPayerName();
            }
            else {
                itemTitleText = orgInfo.getOrganizationName();
            }
            String textToAppend = "";
            Date lastDataRefresh = orgInfo.getLastRefreshDate();

            if (_dedupDataSource){
               // In dedup mode, only Dxr-linked organizations show a refresh date, or a
               // missing-date notice when there is none; all other link types may show the
               // up-to-date string.
               if (orgInfo.getOrganizationLinkType() == PEOrganizationInfo.OrganizationLinkType.Dxr.getValue()) {
                   if (lastDataRefresh != null) {
                       textToAppend = getString(R.string.wp_community_organization_last_refresh_date, DateUtil.getDateString(lastDataRefresh, DateUtil.DateFormatStyle.LONG_MONTH_DATE_YEAR));
                   }
                   else {
                       textToAppend = getString(R.string.wp_community_organization_out_of_date_missing);
                   }
               }
               else {
                   if (_shouldShowUpToDateString) {
                       textToAppend =  getString(R.string.wp_community_organization_up_to_date);
                   }
               }

                // A blank suffix is skipped so no trailing newline is added.
                if (!StringUtils.isNullOrWhiteSpace(textToAppend)) {
                    itemTitleText = itemTitleText + "\n" + textToAppend;
                }
            }
            else {
                ImageView errorView = (ImageView) item.findViewById(R.id.wp_community_datasource_error_indicator);
                int errorDrawable;

                // An inactive account always gets its own message and badge, whatever
                // _shouldShowOrgErrorText is set to.
                if (orgInfo.getLinkStatus() == CommunityLinkStatus.MissingDataDueToInactiveAccount.getValue())
                {
                    // Missing Data due to Inactive Payer Account
                    itemTitleText = getString(R.string.wp_community_inactive_account_error, itemTitleText);
                    errorDrawable = R.drawable.wp_brokenlink_badge;
                }
                else
                {
                    if (_shouldShowOrgErrorText) {
                        itemTitleText = getString(R.string.wp_community_generic_connection_error, itemTitleText);
                    }
                    errorDrawable = R.drawable.yield_yellow;
                    // align the error icon to the top of the logo instead of the bottom
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) errorView.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.wp_community_datasource_logo);
                    layoutParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
                    errorView.setLayoutParams(layoutParams);
                }

                errorView.setImageResource(errorDrawable);
                errorView.setVisibility(View.VISIBLE);
            }

            itemTitle.setText(itemTitleText);

            listRoot.addView(item);
        }

        AlertDialog.Builder b = new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.wp_generic_ok, (dialog, which) -> {
                    dialog.dismiss();
                })
                .setView(root);

        return b.create();
    }
}
