/*
 * Binds a screening row: its title, its instructions and an optional action button that opens the
 * screening web activity. bindScreening runs the three binds in that order; each text comes from
 * the screening's own field when non-empty and otherwise from a string resource chosen by type and
 * status. The button launches WebScreeningsActivity with the screening type and template as
 * parameters.
 */
package epic.mychart.android.library.healthsummary;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.ui.BottomButton;
import com.brivitra.patientengagement.core.ui.MyChartTextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.screenings.WebScreeningsActivity;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;

public class ScreeningViewHolder extends HealthSummaryViewHolder {
    /**
     * Screening title view, separate from the inherited titleView.
     */
    private MyChartTextView titleView2;
    private MyChartTextView instructionsView;
    private BottomButton actionButton;

    public ScreeningViewHolder(View screeningViewHolder) {
        super(screeningViewHolder);
        titleView2 = screeningViewHolder.findViewById(R.id.wp_title_screening);
        instructionsView = screeningViewHolder.findViewById(R.id.wp_instructions_screening);
        actionButton = screeningViewHolder.findViewById(R.id.wp_screening_action_button);
    }

    private void onActionClicked(Screening screening, Context context) {
        openScreeningActivity(screening, context);
    }

    /**
     * Bind the screening represented by this viewholder to this view.
     * @param screening The Screening to show
     */
    public void bindScreening(Screening screening, Context context) {
        bindTitle(screening, context);
        bindInstructions(screening, context);
        bindActionButton(screening, context);
    }

    /**
     * A non-empty display name wins; otherwise TB and Immunizations types get a resource title and
     * other types keep an empty title.
     */
    private void bindTitle(Screening screening, Context context) {
        String title = "";
        if (!TextUtil.isEmpty(screening.getDisplayName())) {
            title = screening.getDisplayName();
        } else {
            switch (screening.getType()) {
                case TB:
                    title = context.getString(R.string.wp_screening_title_tb);
                    break;
                case Immunizations:
                    title = context.getString(R.string.wp_screening_title_immhx);
            }
        }

        titleView2.setText(title);
        // The banner summary string is filled with the title and an empty second argument.
        titleView2.setContentDescription(context.getString(R.string.wp_screening_accessibility_banner_summary, title, ""));
    }
    /**
     * Explicit instructions win; an Immunizations screening only gets text for NotStarted and
     * DocumentationSubmitted, and every other type is treated as TB, so a TB screening in
     * FollowUpNeeded shows tb_4 and Unknown shows nothing.
     */
    private void bindInstructions(Screening screening, Context context) {
        String instructions = "";
        if (!TextUtil.isEmpty(screening.getInstructions())) {
            instructions = screening.getInstructions();
        }
        else if (screening.getType() == Screening.ScreeningType.Immunizations) {
            switch (screening.getStatus()) {
                case NotStarted:
                    instructions = context.getString(R.string.wp_screening_instructions_immhx_1);
                    break;
                case DocumentationSubmitted:
                    instructions = context.getString(R.string.wp_screening_instructions_immhx_3);
                    break;
                case Unknown:
                case DocumentationRequired:
                case FollowUpNeeded:
                case Completed:
                    break;
            }
        }
        else {
            // screening is TB type
            switch (screening.getStatus()) {
                case NotStarted:
                    instructions = context.getString(R.string.wp_screening_instructions_tb_1);
                    break;
                case DocumentationRequired:
                    instructions = context.getString(R.string.wp_screening_instructions_tb_2);
                    break;
                case DocumentationSubmitted:
                    instructions = context.getString(R.string.wp_screening_instructions_tb_3);
                    break;
                case FollowUpNeeded:
                    instructions = context.getString(R.string.wp_screening_instructions_tb_4);
                    break;
                case Completed:
                    instructions = context.getString(R.string.wp_screening_instructions_tb_5);
                    break;
                case Unknown:
                    break;
            }
        }
        instructionsView.setText(instructions);
    }

    /**
     * Only DocumentationRequired and NotStarted get a label; every other status sets empty button
     * text.
     */
    private void bindButtonText(Screening screening, Context context) {
        String actionButtonTitle = "";
        switch (screening.getStatus()) {
            case DocumentationRequired:
                actionButtonTitle = context.getString(R.string.wp_screening_button_docs_required);
                break;
            case NotStarted:
                actionButtonTitle = context.getString(R.string.wp_screening_button_start);
                break;
            case Completed:
            case Unknown:
            case DocumentationSubmitted:
            case FollowUpNeeded:
        }
        actionButton.setText(actionButtonTitle);
    }

    /**
     * needsAction decides visibility; each bind replaces the click listener so it captures this
     * row's current screening and context.
     */
    public void bindActionButton(Screening screening, Context context) {
        if (screening.needsAction()) {
            bindButtonText(screening, context);
            InstrumentationCallbacks.setOnClickListenerCalled(actionButton, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onActionClicked(screening, context);
                }
            });
            actionButton.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(View.GONE);
        }
    }

    /**
     * The type is sent as its integer value in string form and the template only when non-empty,
     * so value 2 with template "T" gives parameters type="2" and template="T".
     */
    private void openScreeningActivity(Screening screening, Context context) {
        Intent intent = new Intent(context, WebScreeningsActivity.class);
        ArrayList<Parameter> extraParameters = new ArrayList<>();
        extraParameters.add(new Parameter("type", Integer.toString(screening.getType().getValue())));
        String templateId = screening.getTemplateId();
        if (!TextUtil.isEmpty(templateId)) {
            extraParameters.add(new Parameter("template", templateId));
        }
        intent.putParcelableArrayListExtra("ExtraParameters", extraParameters);
        // The context must be a HealthSummaryActivity or the cast throws; the result comes back
        // under request code 1.
        HealthSummaryActivity activity = (HealthSummaryActivity) context;
        activity.startActivityForResult(intent, 1);
    }
}
