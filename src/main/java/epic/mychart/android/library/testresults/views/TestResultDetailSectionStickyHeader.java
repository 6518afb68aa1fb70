/*
 * Shows a pinned section header with a name, an optional units line and an abnormal-value icon.
 * Taps anywhere on the view go through notifyListener to a listener that is held weakly. No
 * constructor takes a listener, so taps are ignored until setListener is called. setSectionName is
 * the same as setSectionNameAndUnits with no units, which hides the units line.
 */
package epic.mychart.android.library.testresults.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.interfaces.TestResultSectionListener;

import java.lang.ref.WeakReference;

//Displays the sticky header above a section.
public class TestResultDetailSectionStickyHeader extends LinearLayout {
    private ImageView abnormalIcon;
    private TextView sectionName;
    private TextView sectionUnits;
    private WeakReference <TestResultSectionListener> listenerRef;

    public TestResultDetailSectionStickyHeader(Context context) {
        super(context);
        initViews();
    }

    public TestResultDetailSectionStickyHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        View view = View.inflate(getContext(), getLayoutId(), this);
        abnormalIcon = (ImageView)view.findViewById(R.id.wp_testdetail_abnormal_icon);
        sectionName = (TextView)view.findViewById(R.id.wp_testdetail_section_name);
        sectionUnits = (TextView)view.findViewById(R.id.wp_testdetail_section_units);
        // The theme can be absent; the name then keeps the layout's text color.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();

        if (theme != null) {
            sectionName.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }

        InstrumentationCallbacks.setOnClickListenerCalled(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyListener();
            }
        });
    }

    public void setSectionName(String name, boolean isAbnormal) {
        setSectionNameAndUnits(name, null, isAbnormal);
    }

    /**
     * Sets the section name and units.
     * @param name The name.
     * @param units The units.
     */
    public void setSectionNameAndUnits(String name, String units, boolean isAbnormal) {
        // Sets the icon's visibility in both directions, so repeated calls on the same header can
        // switch it on and off.
        if (!isAbnormal) {
            abnormalIcon.setVisibility(GONE);
        } else {
            abnormalIcon.setVisibility(VISIBLE);
        }

        sectionName.setText(name);

        // Null or blank units hide the units text; setSectionName passes null, so its header never
        // shows units.
        if (!StringUtils.isNullOrWhiteSpace(units)) {
            sectionUnits.setText(units);
            sectionUnits.setVisibility(VISIBLE);
        } else {
            sectionUnits.setVisibility(GONE);
        }
    }

    /**
     * Reads the weak reference at tap time; nothing happens if no listener was set or the listener
     * has been garbage collected.
     */
    private void notifyListener() {
        if (listenerRef != null) {
            TestResultSectionListener listener = listenerRef.get();
            if (listener != null) {
                listener.onSectionHeaderTapped(this);
            }
        }
    }

    private int getLayoutId() {
        return R.layout.wp_tes_test_detail_section_sticky_header;
    }

    public void setListener(TestResultSectionListener listener) {
        listenerRef = new WeakReference<>(listener);
    }
}
