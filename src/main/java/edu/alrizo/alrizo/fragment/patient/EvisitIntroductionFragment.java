/*
 * Shows an E-Visit introduction whose HTML and errors come from
 * ExpressCareOnlineIntroductionViewModel. onCreateView wires the view's button to start
 * ExpressCareOnlineWebViewUrlActivity and sends its web links out through an external view intent.
 * onViewCreated then builds the view model from the current identity and patient and feeds its
 * LiveData into the same view, so that view must already be set.
 */
package edu.alrizo.alrizo.fragment.patient;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.alrizo.patient.R;

import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.alrizo.activity.patient.ExpressCareOnlineWebViewUrlActivity;
import edu.alrizo.alrizo.fragment.base.BaseFragment;
import edu.alrizo.alrizo.ui.custom.WebIntroductionView;
import edu.alrizo.alrizo.ui.patient.expresscareonline.ExpressCareOnlineIntroductionViewModel;
import edu.alrizo.alrizo.ui.patient.expresscareonline.ExpressCareOnlineIntroductionViewModelFactory;

import kotlin.Unit;

/**
 * The E-Visit introduction: the introduction text of the patient's state, and a button that
 * begins the E-Visit in {@link ExpressCareOnlineWebViewUrlActivity}.
 */
public class EvisitIntroductionFragment extends BaseFragment<MobileResponse<?>> {

    public WebIntroductionView webIntroductionView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patient_evisit_introduction, container, false);

        webIntroductionView = view.findViewById(R.id.fragment_patient_evisit_introduction_view);
        webIntroductionView.setOnButtonClickedListener(() -> {
            startActivity(new Intent(getActivity(), ExpressCareOnlineWebViewUrlActivity.class));
            // The listeners are Kotlin function types, so each Java lambda must return
            // Unit.INSTANCE.
            return Unit.INSTANCE;
        });
        webIntroductionView.setOnWebLinkClicked(url -> {
            startExternalActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)));
            return Unit.INSTANCE;
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Skipped while detached, because the factory needs the Application taken from the
        // activity.
        if (getActivity() != null) {
            // Scoped to this fragment through ViewModelProvider, so the view model and its loaded
            // HTML survive configuration changes while the fragment lives.
            ExpressCareOnlineIntroductionViewModel viewModel = new ViewModelProvider(this,
                    new ExpressCareOnlineIntroductionViewModelFactory(getActivity().getApplication(), currentIdentity, currentPatient))
                    .get(ExpressCareOnlineIntroductionViewModel.class);
            // Observing with getViewLifecycleOwner stops updates once the view is destroyed, so
            // webIntroductionView is not touched after that.
            viewModel.getHtmlString().observe(getViewLifecycleOwner(), html -> webIntroductionView.loadData(html));
            viewModel.getError().observe(getViewLifecycleOwner(), error -> {
                // Null errors are ignored, so an error cleared back to null leaves the view as it
                // is.
                if (error != null) {
                    webIntroductionView.showErrorOrEmpty(error);
                }
            });
        }
    }
}
