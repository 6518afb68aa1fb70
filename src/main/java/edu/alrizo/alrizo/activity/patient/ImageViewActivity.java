/*
 * Shows an image series by passing the SeriesInfo from the "SERIES_INFO" intent extra to an
 * ImageViewFragment.
 */
package edu.alrizo.alrizo.activity.patient;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.model.patient.SeriesInfo;

import edu.alrizo.alrizo.ui.patient.radiology.imageview.ImageViewFragment;

/**
 * An {@link Activity} hosting a {@link ImageViewFragment} for showing an image.
 */
public class ImageViewActivity extends BaseActivity {
    private SeriesInfo seriesInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = (ImageViewFragment) getSupportFragmentManager().findFragmentByTag("fragment_patient_image_view");

        Bundle extras = getIntent().getExtras();

        // With no extras, seriesInfo stays null and the fragment receives null under the same key.
        if (extras != null) {
            seriesInfo = extras.getParcelable("SERIES_INFO");
        }
        // The value is not kept in saved state; a fragment restored after recreation keeps the
        // arguments it was created with.
        if (fragment == null) {
            fragment = new ImageViewFragment();
            Bundle fragmentArguments = new Bundle();
            fragmentArguments.putParcelable("SERIES_INFO", seriesInfo);
            addFragment(fragment, "fragment_patient_image_view", fragmentArguments);
        }
    }

}
