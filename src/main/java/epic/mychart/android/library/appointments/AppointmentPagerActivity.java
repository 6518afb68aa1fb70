package epic.mychart.android.library.appointments;

import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;

/**
 * Base for appointment pagers: subclasses supply the adapter, the page setup and the initial page.
 */
public abstract class AppointmentPagerActivity extends TitledMyChartActivity {
    private ViewPager viewPager;

    //region Abstract methods for children to override with their own specific logic
    @NonNull
    public abstract FragmentStatePagerAdapter createAdapter();
    public abstract void setUpPages();
    public abstract int getStartPosition();
    //endregion

    //region Lifecycle and state callbacks
    @Nullable
    @Override
    public Object getRetainedState() {
        return null; //No retained state required at this time
    }

    @Override
    public boolean handleRetainedObject(@Nullable Object object) {
        return false; //No retained state required at this time
    }

    @Override
    public int getLayoutResource() {
        return R.layout.wp_apt_pager;
    }

    @Override
    public void initialize() {

        setTitle(BaseFeatureType.APPOINTMENTS_LIST.getName(this));
        // The adapter must be set before setCurrentItem, otherwise the start position has no pages
        // to select.
        viewPager = (ViewPager) findViewById(R.id.wp_appointment_view_pager);
        viewPager.setAdapter(createAdapter());

        viewPager.setCurrentItem(getStartPosition());
    }

    @Override
    public void loadState(Bundle savedInstanceState) {

    }

    @Override
    public void saveState(Bundle state) {

    }

    @CallSuper
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so subclass page setup happens once the base activity has
        // been created; overrides must call this method.
        setUpPages();
    }
    //endregion

    //region Content callbacks
    @Override
    public boolean isContentLoaded() {
        // Both content flags always return false, so the load callbacks below do nothing.
        return false; //Content loading is not required for this activity
    }

    @Override
    public boolean isContentAvailable() {
        return false; //Content loading is not required for this activity
    }

    @Override
    public void onContentReady() {
        // not implemented because content loading is not required for this activity
    }

    @Override
    public void onContentUnavailable() {
        // not implemented because content loading is not required for this activity
    }
    //endregion
}
