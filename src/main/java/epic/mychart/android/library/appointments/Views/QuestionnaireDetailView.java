/*
 * Adds questionnaire behaviour to a future detail item: a QuestionnaireViewModel passed to
 * setViewModel is kept, and each action click, after the base handling, is forwarded to its
 * onButtonClicked.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;

import epic.mychart.android.library.appointments.ViewModels.FutureDetailItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.QuestionnaireViewModel;

public class QuestionnaireDetailView extends FutureDetailItemView {
    /**
     * Null until a QuestionnaireViewModel arrives; other model types leave it unchanged.
     */
    private QuestionnaireViewModel viewModel;

    @Keep
    public QuestionnaireDetailView(Context context) {
        super(context);
    }

    public QuestionnaireDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionnaireDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onActionClick() {
        super.onActionClick();
        if (viewModel != null) {
            viewModel.onButtonClicked();
        }
    }

    @Override
    public void setViewModel(FutureDetailItemViewModel viewModel) {
        // The base class always receives the model, whatever its type; only this questionnaire
        // reference depends on the type.
        super.setViewModel(viewModel);
        if (viewModel instanceof QuestionnaireViewModel) {
            this.viewModel = (QuestionnaireViewModel)viewModel;
        }
    }
}
