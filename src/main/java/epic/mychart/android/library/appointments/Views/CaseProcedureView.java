/*
 * Fills one procedure row of a surgical case from a CaseProcedureViewModel. Every constructor
 * calls initViews, which inflates the row layout into this LinearLayout and caches the two labels
 * and the surgeon photo. setViewModel then writes the procedure text, the surgeon text and the
 * photo into those cached views. setViewModel depends on initViews having run, and each
 * constructor guarantees that. The view can be bound again later, because every branch sets
 * visibility explicitly.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.CaseProcedureViewModel;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.utilities.TextViewUtil;

/**
 * A view for displaying procedure information for a surgical case.
 */

@SuppressWarnings({"NullableProblems", "unused"})
public class CaseProcedureView extends LinearLayout
{
    // The child views are looked up once in initViews, so repeated setViewModel calls do not
    // search the hierarchy again.
    private TextView procedureNameLabel;
    private TextView procedureDetailLabel;
    private ProviderImageView primarySurgeonPhoto;

    @Keep
    public CaseProcedureView(Context context)
    {
        super(context);
        initViews();
    }

    public CaseProcedureView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    public CaseProcedureView(Context context, @Nullable AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews()
    {
        // Inflating with this view as the root adds the layout's views as children. That is why
        // the findViewById calls on this view find them next.
        inflate(getContext(), R.layout.wp_apt_future_appointment_surgical_case_details, this);
        procedureNameLabel = findViewById(R.id.wp_future_appointment_procedure_name);
        procedureDetailLabel = findViewById(R.id.wp_future_appointment_procedure_detail);
        primarySurgeonPhoto = findViewById(R.id.wp_future_appointment_primary_surgeon_photo);
    }

    /**
     * Displays the given <code>CaseProcedureViewModel</code>.
     *
     * @param viewModel The <code>CaseProcedureViewModel</code>.
     */
    public void setViewModel(@NonNull CaseProcedureViewModel viewModel)
    {
        Context context = getContext();
        TextViewUtil.setTextOrHide(procedureNameLabel, viewModel.getProcedureLabel(context));
        // The detail label receives the surgeon text, not a second procedure field.
        TextViewUtil.setTextOrHide(procedureDetailLabel, viewModel.getSurgeonLabel(context));
        IProviderImageDataSource imageSource = viewModel.getImageSource();
        // The provider label doubles as the photo's content description. A null label is turned
        // into an empty string before it reaches loadImage.
        String contentDescription = viewModel.getProviderLabel(context);
        // With no image source, the photo is set to GONE so it takes no space. The other branch
        // sets VISIBLE again, so a view that was bound earlier without a photo shows one on
        // rebinding.
        if (imageSource == null) {
            primarySurgeonPhoto.setVisibility(GONE);
        } else {
            primarySurgeonPhoto.setVisibility(VISIBLE);
            primarySurgeonPhoto.loadImage(imageSource, contentDescription != null ? contentDescription : "");
        }
    }
}
