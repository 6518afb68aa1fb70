package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.UiUtil;

/**
 * Shows status updates for a community data source's current refresh.
 */
public class CommunityDataSourceRefreshView extends FrameLayout {

    private LinearLayout _mainBannerView;
    private LinearLayout _loadingBannerView;
    private ImageView _iconView;
    private ImageView _loadingIconView;
    private TextView _titleLabel;
    private TextView _bodyLabel;
    private CoreButton _updateButton;

    private TextView _loadingLabel;
    private CoreButton _dismissButton;

    private boolean _shouldHideLoadingBanner = false;
    private boolean _isSetup;
    private IOnRefreshBannerTappedDelegate _delegate;
    private CommunityDataRefreshInfo _communityDataRefreshInfo;

    /**
     * An object holding information about the current community data refresh status and referenced organizations.
     */
    public static class CommunityDataRefreshInfo implements Parcelable {

        private final boolean _canServerSupportWorkflowUpdate;
        private final int _successOrgCount;
        private final String _successOrgName;
        private final int _errorOrgCount;
        private final String _errorOrgName;
        private final int _loadingOrgCount;
        private final String _loadingOrgName;

        /**
         * @param successOrgCount Number of organizations showing refresh success.
         * @param successOrgName First success organization name. This is only used if successOrgCount is 1.
         * @param errorOrgCount Number of organizations showing refresh error.
         * @param errorOrgName First error organization name. This is only used if errorOrgCount is 1.
         * @param loadingOrgCount Number of organizations currently loading data.
         * @param loadingOrgName First loading organization name. This is only used if loadingOrgCount is 1.
         * @param canServerSupportWorkflowUpdate Indicates whether the server supports performing workflow updates.
         */
        public CommunityDataRefreshInfo(int successOrgCount, String successOrgName,
                            int errorOrgCount, String errorOrgName,
                            int loadingOrgCount, String loadingOrgName, boolean canServerSupportWorkflowUpdate) {
            _successOrgCount = successOrgCount;
            _successOrgName = successOrgName;

            _errorOrgCount = errorOrgCount;
            _errorOrgName = errorOrgName;

            _loadingOrgCount = loadingOrgCount;
            _loadingOrgName = loadingOrgName;

            _canServerSupportWorkflowUpdate = canServerSupportWorkflowUpdate;
        }

        /**
         * Returns the status of the current data refresh. If at least one organization shows error, then error status
         * is returned. If at least one organization is loading, then loading status is returned. Otherwise,
         * a normal status returned.
         */
        @NonNull
        public CommunityDataRefreshStatus getStatus() {
            // Error takes precedence over loading: with 1 error and 3 loading orgs the status is
            // ERROR, and only with no errors and at least one loading org is it LOADING.
            return _errorOrgCount > 0
                    ? CommunityDataRefreshStatus.ERROR
                    : (_loadingOrgCount > 0 ? CommunityDataRefreshStatus.LOADING : CommunityDataRefreshStatus.NORMAL);
        }

        /**
         * Returns the number of organizations showing success.
         */
        public int getSuccessOrgCount() {
            return _successOrgCount;
        }

        /**
         * Returns the success organization name, used when only one is in a success state.
         */
        @Nullable
        public String getSuccessOrgName() {
            return _successOrgName;
        }

        /**
         * Returns the number of organizations showing error.
         */
        public int getErrorOrgCount() {
            return _errorOrgCount;
        }

        /**
         * Returns the error organization name, used when only one is in an error state.
         */
        @Nullable
        public String getErrorOrgName() {
            return _errorOrgName;
        }

        /**
         * Returns the number of currently loading organizations.
         */
        public int getLoadingOrgCount() {
            return _loadingOrgCount;
        }

        /**
         * Returns the loading organization name, used when only one is currently in a loading state.
         */
        @Nullable
        public String getLoadingOrgName() {
            return _loadingOrgName;
        }

        /**
         * @return true to show the loading banner. Otherwise, false.
         */
        public boolean shouldShowLoadingBanner() {
            // The loading banner is allowed whenever the server supports workflow updates;
            // otherwise it is allowed only while no org has yet reported success or error.
            return _canServerSupportWorkflowUpdate || (_successOrgCount <= 0 && _errorOrgCount <= 0);
        }

        /**
         * @return Whether or not the server supports performing workflow updates.
         */
        public boolean canServerSupportWorkflowUpdate() {
            return _canServerSupportWorkflowUpdate;
        }

        public CommunityDataRefreshInfo(Parcel in) {
            _successOrgCount = in.readInt();
            _successOrgName = in.readString();
            _errorOrgCount = in.readInt();
            _errorOrgName = in.readString();
            _loadingOrgCount = in.readInt();
            _loadingOrgName = in.readString();
            // The flag travels as a one-element boolean array, so this read must stay in the same
            // position and form as the writeBooleanArray call in writeToParcel.
            boolean[] canServerSupportWorkflowUpdateArray = new boolean[1];
            in.readBooleanArray(canServerSupportWorkflowUpdateArray);
            _canServerSupportWorkflowUpdate = canServerSupportWorkflowUpdateArray[0];

        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The field order here must match the Parcel constructor exactly; reordering either
            // side would read counts into names or the reverse.
            dest.writeInt(_successOrgCount);
            dest.writeString(_successOrgName);
            dest.writeInt(_errorOrgCount);
            dest.writeString(_errorOrgName);
            dest.writeInt(_loadingOrgCount);
            dest.writeString(_loadingOrgName);
            boolean[] canServerSupportWorkflowUpdateArray = new boolean[1];
            canServerSupportWorkflowUpdateArray[0] = _canServerSupportWorkflowUpdate;
            dest.writeBooleanArray(canServerSupportWorkflowUpdateArray);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<CommunityDataRefreshInfo> CREATOR = new Parcelable.Creator<CommunityDataRefreshInfo>() {
            @Override
            public CommunityDataRefreshInfo createFromParcel(Parcel in) {
                return new CommunityDataRefreshInfo(in);
            }

            @Override
            public CommunityDataRefreshInfo[] newArray(int size) {
                return new CommunityDataRefreshInfo[size];
            }
        };
    }

    public enum CommunityDataRefreshStatus {
        NORMAL,
        LOADING,
        ERROR
    }

    /**
     * Delegate to handle refresh banner interactions.
     */
    public interface IOnRefreshBannerTappedDelegate {

        /**
         * Called when the banner's update button is tapped.
         */
        void launchRefreshView();
    }

    /**
     * Default constructor
     * @param context Context to use
     */
    public CommunityDataSourceRefreshView(Context context) {
        super(context);
        createView();
    }

    /**
     * Default constructor
     * @param context Context to use
     * @param attrs AttributeSet to use
     */
    public CommunityDataSourceRefreshView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        createView();
    }

    /**
     * Default constructor
     * @param context Context to use
     * @param attrs AttributeSet to use
     * @param defStyleAttr Theme attribute
     */
    public CommunityDataSourceRefreshView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createView();
    }

    /**
     * Updates the banner texts in the view.
     *
     * @param communityDataRefreshInfo A CommunityDataRefreshInfo instance used to determine the banner text to use.
     */
    public void updateBannerText(@NonNull  CommunityDataRefreshInfo communityDataRefreshInfo) {
        this._communityDataRefreshInfo = communityDataRefreshInfo;
        // With every count at zero and no server workflow support, the generic standard banner is
        // shown instead of the count-based loading and main banners.
        if (communityDataRefreshInfo.getLoadingOrgCount() == 0 &&
                communityDataRefreshInfo.getErrorOrgCount() == 0 &&
                communityDataRefreshInfo.getSuccessOrgCount() == 0 &&
                !communityDataRefreshInfo.canServerSupportWorkflowUpdate()) {
            updateBannerText();
        } else {
            // The loading banner is updated before the main banner, so when both apply the main
            // banner's setBannerStyle call runs last and its style for the main banner is the one
            // that stays.
            updateLoadingBanner();
            updateMainBanner();
        }
    }

    /**
     * Updates the banner texts in the view.
     */
    public void updateBannerText() {
        _mainBannerView.setVisibility(View.VISIBLE);
        _loadingBannerView.setVisibility(View.GONE);
        Context context = getContext();
        _titleLabel.setText(context.getString(R.string.wp_community_update_banner_standard_title_no_org_names));
        _bodyLabel.setText(context.getString(R.string.wp_community_update_banner_standard_body));
        setBannerStyle(CommunityDataRefreshStatus.NORMAL);
    }

    /**
     * Inflates the banner layout and looks up its child views.
     */
    private void createView() {
        LinearLayout rootView = (LinearLayout) View.inflate(getContext(), R.layout.wp_community_datasource_refresh, null);
        addView(rootView);
        _mainBannerView = rootView.findViewById(R.id.wp_h2g_main_banner);
        _loadingBannerView = rootView.findViewById(R.id.wp_h2g_loading_banner);
        _iconView = rootView.findViewById(R.id.wp_h2g_refresh_icon);
        _loadingIconView = rootView.findViewById(R.id.wp_h2g_loading_icon);
        _titleLabel = rootView.findViewById(R.id.wp_h2g_refresh_banner_title);
        _bodyLabel = rootView.findViewById(R.id.wp_h2g_refresh_banner_text);
        _loadingLabel = rootView.findViewById(R.id.wp_h2g_loading_banner_title);
        _updateButton = rootView.findViewById(R.id.wp_h2g_refresh_action_button);
        _dismissButton = rootView.findViewById(R.id.wp_h2g_loading_action_button);
    }

    /**
     * Sets the view styling based on the provided refresh status.
     *
     * @param status CommunityDataRefreshStatus instance to determine the styling for the banner.
     */
    private void setBannerStyle(CommunityDataRefreshStatus status) {
        // Without a theme for the current organization no colors or icons are applied, and the
        // views keep whatever styling they already had.
        IPETheme currentTheme = ContextProvider.getThemeForCurrentOrganization();
        if (currentTheme == null) {
            return;
        }
        Context ctx = getContext();
        int infoBackgroundColor = currentTheme.getBrandedColor(ctx, IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR);
        int warningBackgroundColor = currentTheme.getBrandedColor(ctx, IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR);
        int tintColor = currentTheme.getBrandedColor(ctx, IPETheme.BrandedColor.TINT_COLOR);

        _loadingBannerView.setBackgroundColor(infoBackgroundColor);
        _loadingLabel.setTextColor(tintColor);
        // The loading banner is styled on every call, whatever the status, so it always follows
        // the current theme.
        UiUtil.colorifyDrawable(_loadingIconView.getDrawable(), tintColor);

        if (status == CommunityDataRefreshStatus.ERROR) {
            _mainBannerView.setBackgroundColor(warningBackgroundColor);
            _titleLabel.setTextColor(getResources().getColor(R.color.wp_Black));
            _iconView.setImageDrawable(getResources().getDrawable(R.drawable.yield_yellow));
        } else {
            _mainBannerView.setBackgroundColor(infoBackgroundColor);
            _titleLabel.setTextColor(tintColor);
            _iconView.setImageDrawable(getResources().getDrawable(R.drawable.wp_information_circle_outline));
            UiUtil.colorifyDrawable(_iconView.getDrawable(), tintColor);
        }
    }

    /**
     * Updates the loading banner with text for the loading organization count.
     */
    private void updateLoadingBanner() {
        // Once the dismiss button has been tapped, the loading banner stays hidden until
        // resetBanner or setupBanner clears the flag, even if later updates still report loading
        // orgs.
        if (!_shouldHideLoadingBanner
                && _communityDataRefreshInfo != null
                && _communityDataRefreshInfo.getLoadingOrgCount() > 0
                && _communityDataRefreshInfo.shouldShowLoadingBanner()) {
            _loadingBannerView.setVisibility(View.VISIBLE);
            int loadingOrgCount = _communityDataRefreshInfo.getLoadingOrgCount();
            // Without server workflow support, the generic loading text is used and the single-org
            // name is not shown.
            if (!_communityDataRefreshInfo.canServerSupportWorkflowUpdate()) {
                _loadingLabel.setText(getContext().getString(R.string.wp_community_update_banner_loading_title_no_org_names));
            } else if (loadingOrgCount == 1) {
                _loadingLabel.setText(getContext().getString(R.string.wp_community_update_banner_loading_title,
                        _communityDataRefreshInfo.getLoadingOrgName()));
            } else {
                _loadingLabel.setText(getContext().getString(R.string.wp_community_update_banner_loading_title_plural,
                        String.valueOf(loadingOrgCount)));
            }
            setBannerStyle(CommunityDataRefreshStatus.LOADING);
        } else {
            _loadingBannerView.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the main banner to show either a success or error message.
     */
    private void updateMainBanner() {
        if (_communityDataRefreshInfo != null &&
                (_communityDataRefreshInfo.getErrorOrgCount() > 0 ||
                        _communityDataRefreshInfo.getSuccessOrgCount() > 0)) {
            Context context = getContext();
            _mainBannerView.setVisibility(View.VISIBLE);
            CommunityDataRefreshStatus status;
            int errorCount = _communityDataRefreshInfo.getErrorOrgCount();
            int successCount = _communityDataRefreshInfo.getSuccessOrgCount();
            // When some orgs failed and others succeeded, the title reports the failures and the
            // body names the orgs that succeeded. For example, 2 errors and 1 success gives the
            // plural error title and the single-org success body.
            if (errorCount > 0 && successCount > 0) {
                status = CommunityDataRefreshStatus.ERROR;
                if (errorCount == 1) {
                    _titleLabel.setText(context.getString(R.string.wp_community_update_banner_error_title,
                            _communityDataRefreshInfo.getErrorOrgName()));
                } else {
                    _titleLabel.setText(getContext().getString(R.string.wp_community_update_banner_error_title_plural,
                            String.valueOf(errorCount)));
                }

                if (successCount == 1) {
                    _bodyLabel.setText(context.getString(R.string.wp_community_update_banner_error_body_other_orgs,
                            _communityDataRefreshInfo.getSuccessOrgName()));
                } else {
                    _bodyLabel.setText(context.getString(R.string.wp_community_update_banner_error_body_other_orgs_plural,
                            String.valueOf(successCount)));
                }
            } else if (errorCount > 0) {
                status = CommunityDataRefreshStatus.ERROR;
                if (errorCount == 1) {
                    _titleLabel.setText(context.getString(R.string.wp_community_update_banner_error_title,
                            _communityDataRefreshInfo.getErrorOrgName()));
                } else {
                    _titleLabel.setText(getContext().getString(R.string.wp_community_update_banner_error_title_plural,
                            String.valueOf(errorCount)));
                }
                _bodyLabel.setText(context.getString(R.string.wp_community_update_banner_error_body));
            } else {
                status = CommunityDataRefreshStatus.NORMAL;
                if (successCount == 1) {
                    _titleLabel.setText(context.getString(R.string.wp_community_update_banner_standard_title,
                            _communityDataRefreshInfo.getSuccessOrgName()));
                } else {
                    _titleLabel.setText(context.getString(R.string.wp_community_update_banner_standard_title_plural,
                            String.valueOf(successCount)));
                }
                _bodyLabel.setText(context.getString(R.string.wp_community_update_banner_standard_body));
            }
            setBannerStyle(status);
        } else {
            _mainBannerView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns whether or not this view has been setup.
     * @return True if setup with a delegate, false otherwise.
     */
    public boolean isBannerSetup() {
        return _isSetup;
    }

    /**
     * Resets the banner view to it's default state.
     */
    public void resetBanner() {
        _mainBannerView.setVisibility(View.GONE);
        _loadingBannerView.setVisibility(View.GONE);
        _shouldHideLoadingBanner = false;
    }

    /**
     * Initializes the view with a specific delegate.
     * @param listener A delegate for handling interactions.
     */
    public void setupBanner(IOnRefreshBannerTappedDelegate listener) {
        this._delegate = listener;
        _mainBannerView.setVisibility(View.GONE);
        _loadingBannerView.setVisibility(View.GONE);
        _shouldHideLoadingBanner = false;

        // The delegate is read when the button is tapped, not when the listener is set, so a later
        // call to setupBanner changes the target of existing taps. A null delegate makes the tap
        // do nothing.
        InstrumentationCallbacks.setOnClickListenerCalled(_updateButton, v -> {
            IOnRefreshBannerTappedDelegate delegate = _delegate;
            if (delegate == null) {
                return;
            }
            delegate.launchRefreshView();
        });

        InstrumentationCallbacks.setOnClickListenerCalled(_dismissButton, v -> {
            // Hiding the banner directly here means the change takes effect at once, without
            // waiting for the next updateBannerText call.
            _shouldHideLoadingBanner = true;
            _loadingBannerView.setVisibility(View.GONE);
        });

        setBannerStyle(CommunityDataRefreshStatus.NORMAL);
        // isBannerSetup reports true only after listeners and the initial style are in place.
        _isSetup = true;
    }
}
