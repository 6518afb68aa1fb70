/*
 * Shows one wait-list appointment card. It inflates its layout into itself, caches the seven child
 * views, and tints the header with the current organization's branded tint color when a theme is
 * available. setViewModel copies each text from an AppointmentCardModel into its label and shows
 * or hides the date view. The getters read back the label text currently on screen. Every
 * constructor runs initViews, so the cached views are looked up before setViewModel or any getter
 * can be called.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentCardModel;
import epic.mychart.android.library.shared.ViewModels.DateViewModel;
import epic.mychart.android.library.shared.Views.DateView;
import epic.mychart.android.library.utilities.TextViewUtil;

public class WaitListAppointmentInfoView extends LinearLayout {

    private TextView headerLabel;
    private DateView dateView;
    private TextView timeLabel;
    private TextView visitTypeLabel;
    private TextView providerLabel;
    private TextView departmentLabel;
    private TextView departmentAddressLabel;



    @Keep
    public WaitListAppointmentInfoView(Context context){
        super(context);
        initViews();
    }

    public WaitListAppointmentInfoView(Context context, @Nullable AttributeSet attrs){
        super(context, attrs);
        initViews();
    }

    public WaitListAppointmentInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews(){
        // Passing this as the root attaches the inflated layout's children to this view, so
        // inflatedView is this view itself and the lookups below search those new children.
        View inflatedView = View.inflate(getContext(), R.layout.wp_wait_list_appointment_info_view, this);

        headerLabel = inflatedView.findViewById(R.id.wp_offer_info_header);
        dateView = inflatedView.findViewById(R.id.wp_offer_date_view);
        timeLabel = inflatedView.findViewById(R.id.wp_offer_info_time_label);
        visitTypeLabel = inflatedView.findViewById(R.id.wp_offer_info_visit_type_label);
        providerLabel = inflatedView.findViewById(R.id.wp_offer_info_provider_label);
        departmentLabel = inflatedView.findViewById(R.id.wp_offer_info_department_label);
        departmentAddressLabel = inflatedView.findViewById(R.id.wp_offer_info_department_address_label);

        // With no theme for the current organization, the header keeps the color set in the
        // layout.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            headerLabel.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }
    }

    public DateView getDateView(){
        return this.dateView;
    }
    /**
     * Each getter returns whatever its label shows at the moment, which before setViewModel is the
     * layout's own text.
     */
    public String getDepartmentAddress(){
        return this.departmentAddressLabel.getText().toString();
    }
    public String getDepartmentName(){
        return this.departmentLabel.getText().toString();
    }
    public String getProviderName(){
        return this.providerLabel.getText().toString();
    }
    public String getTime(){
        return this.timeLabel.getText().toString();
    }
    public String getVisitName(){
        return this.visitTypeLabel.getText().toString();
    }

    public void setViewModel(@NonNull AppointmentCardModel viewModel){
        Context context = getContext();

        TextViewUtil.setText(headerLabel, viewModel.getTitleText(context));

        DateViewModel dateViewModel = viewModel.getTimeText();
        // A null date model leaves the date view INVISIBLE rather than GONE, so it keeps its space
        // in the layout; its earlier date content is not replaced.
        if(dateViewModel != null) {
            dateView.setVisibility(VISIBLE);
            dateView.setViewModel(dateViewModel);
        } else {
            dateView.setVisibility(INVISIBLE);
        }
        TextViewUtil.setText(timeLabel, viewModel.getTimeRangeText(context));

        TextViewUtil.setText(visitTypeLabel, viewModel.getLocationText(context));

        TextViewUtil.setText(providerLabel, viewModel.getProviderText(context));

        TextViewUtil.setText(departmentLabel, viewModel.getDepartmentText(context));

        TextViewUtil.setText(departmentAddressLabel, viewModel.getAddressText(context));
    }
}
