/*
 * A LinearLayout that shows one appointment-instructions item: a header title plus instruction
 * text, rendered either as HTML in an inline web container or as plain text. Every constructor
 * inflates the same layout through initViews, so the child-view fields exist before any other
 * method runs. setViewModel drops earlier bindings for this view and then attaches listeners to
 * the view model's title and instructions values. Those listeners update the header and toggle
 * which content view is visible.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentInstructionsViewModel;
import epic.mychart.android.library.appointments.ViewModels.ItemViewModel;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customviews.InlineWebViewContainer;
import epic.mychart.android.library.utilities.TextViewUtil;

public class PatientInstructionView extends LinearLayout implements OfferViewModelReceiver {
    private LinearLayout rootLayout;
    private TextView headerLabel;
    private InlineWebViewContainer htmlInstructionView;
    private TextView plainTextView;

    @Keep
    public PatientInstructionView(Context context) {
        super(context);

        initViews();
    }

    public PatientInstructionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public PatientInstructionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    /**
     * Inflating with this as the parent makes the layout's views children of this view, which is
     * why findViewById on this view can locate them.
     */
    private void initViews() {
        inflate(getContext(), R.layout.wp_apt_item_instructions, this);

        rootLayout = (LinearLayout) findViewById(R.id.wp_root);
        headerLabel = (TextView) findViewById(R.id.wp_header_label);
        htmlInstructionView = (InlineWebViewContainer) findViewById(R.id.wp_html_instruction_web_view);
        plainTextView = (TextView) findViewById(R.id.wp_plain_text_instructions_text_view);
    }

    /**
     * Clearing the bindings first means calling this again with another view model leaves no
     * earlier listener still writing into the same child views.
     */
    public void setViewModel(@NonNull final AppointmentInstructionsViewModel viewModel) {
        PEBindingManager.removeBindingsFromObserver(this);

        // Observe the title's value and update the text view.
        viewModel.title.bindAndFire(this, new IPEChangeEventListener<PatientInstructionView, DisplayText>() {
            @Override
            public void onChange(PatientInstructionView view, DisplayText oldValue,
                            DisplayText newValue) {
                // A null title is passed to TextViewUtil.setText as null rather than being
                // skipped, so the header follows the latest value.
                String title = newValue == null ? null : newValue.resolveString(view.getContext());
                TextViewUtil.setText(view.headerLabel, title);
            }
        });

        // Observe the content's value and show the text in either the WebView or TextView.
        viewModel.instructions.bindAndFire(this, new IPEChangeEventListener<PatientInstructionView,
                        AppointmentInstructionsViewModel.InstructionsItem>() {
                    @Override
                    public void onChange(PatientInstructionView view,
                                  AppointmentInstructionsViewModel.InstructionsItem oldValue,
                                  AppointmentInstructionsViewModel.InstructionsItem newValue) {
                        // An absent item, absent content, or content that resolves to only
                        // whitespace (for example "  ") hides both content views, while the header
                        // stays as bound.
                        if (newValue == null || newValue.content == null ||
                                StringUtils.isNullOrWhiteSpace(
                                        newValue.content.resolveString(view.getContext()))) {
                            view.plainTextView.setVisibility(GONE);
                            view.htmlInstructionView.setVisibility(GONE);
                        } else {
                            // The content is resolved again here because the value resolved in the
                            // check above is not kept.
                            String content = newValue.content.resolveString(view.getContext());
                            // isPatient chooses the renderer: true loads the string as HTML, false
                            // sets it as plain text, and in either case the other view is hidden
                            // so only one shows.
                            if (newValue.isPatient) {
                                view.plainTextView.setVisibility(GONE);
                                view.htmlInstructionView.setVisibility(VISIBLE);
                                view.htmlInstructionView.loadHtml(content);
                            } else {
                                view.plainTextView.setVisibility(VISIBLE);
                                view.htmlInstructionView.setVisibility(GONE);
                                view.plainTextView.setText(content);
                            }
                        }
                    }
                });
    }

    @Override
    public void setViewModel(@NonNull ItemViewModel viewModel) {
        // Any other ItemViewModel subtype is ignored, so the view keeps whatever it was showing
        // before.
        if(viewModel instanceof AppointmentInstructionsViewModel) {
            setViewModel((AppointmentInstructionsViewModel) viewModel);
        }
    }

    /**
     * Only the inner root layout loses its padding, and this outer view's own padding is left
     * unchanged.
     */
    public void clearPadding() {
        rootLayout.setPadding(0, 0, 0, 0);
    }
}
