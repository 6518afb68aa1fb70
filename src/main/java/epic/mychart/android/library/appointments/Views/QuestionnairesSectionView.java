/*
 * Builds a vertical list of questionnaire rows from an AppointmentGroup. setViewModel ignores
 * other item types, clears earlier bindings and binds the group's cards list, so the section is
 * rebuilt from scratch each time that list is set: all children are removed, then each
 * questionnaire gets its own QuestionnaireDetailView, with a thin separator between neighbouring
 * rows.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentGroup;
import epic.mychart.android.library.appointments.ViewModels.ItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.QuestionnaireViewModel;

import java.util.List;

public class QuestionnairesSectionView extends LinearLayout implements OfferViewModelReceiver {
    @Keep
    public QuestionnairesSectionView(Context context) {
        super(context);
        initView();
    }

    public QuestionnairesSectionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    public QuestionnairesSectionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Vertical orientation stacks the rows and separators top to bottom in list order.
        setOrientation(VERTICAL);
    }

    @Override
    public void setViewModel(@NonNull ItemViewModel vm) {
        if (!(vm instanceof AppointmentGroup)) {
            return;
        }
        final AppointmentGroup group = (AppointmentGroup)vm;
        // Clearing bindings first keeps a reused section from rebuilding on a previous group's
        // list changes.
        PEBindingManager.removeBindingsFromObserver(this);

        // OBSERVE: (AppointmentGroup) cards
        group.cards.bindAndFire(this, new IPEChangeEventListener<QuestionnairesSectionView, List<QuestionnaireViewModel>>() {
            @Override
            public void onChange(@NonNull QuestionnairesSectionView sectionView, @Nullable List<QuestionnaireViewModel> old, @Nullable List<QuestionnaireViewModel> value) {
                // Children are removed before the empty check, so a null or empty list leaves the
                // section empty instead of showing stale rows.
                sectionView.removeAllViews();
                if (value == null || value.size() == 0) {
                    return;
                }

                // Create a view for each questionnaire
                boolean isFirstCard = true;
                for (QuestionnaireViewModel vm : value) {
                    // Separate the cell from subsequent cells
                    if (!isFirstCard) {
                        // Each separator fills the width, and its height is wp_separator_height
                        // converted to pixels and rounded to a whole number, for example 1.5
                        // becomes 2.
                        sectionView.addView(View.inflate(sectionView.getContext(), R.layout.wp_thin_separator, null), new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, Math.round(sectionView.getContext().getResources().getDimension(R.dimen.wp_separator_height))));
                    }
                    isFirstCard = false;
                    // Create the detail view
                    QuestionnaireDetailView detailView = new QuestionnaireDetailView(QuestionnairesSectionView.this.getContext());
                    detailView.setViewModel(vm);
                    sectionView.addView(detailView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                }
            }
        });
    }
}
