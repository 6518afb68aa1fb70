/*
 * Builds an insulin legend of two switches and reports, on each change, which delivery reasons are
 * switched on. bindViews creates the switches and must run before setMetadataType,
 * updateSwitchLabels or setSwitchesChecked, because all of them use the switches. Every toggle
 * rebuilds the reason list from the current state of both switches and passes it to the public
 * selection listener, unless setSwitchesChecked is changing them quietly.
 */
package epic.mychart.android.library.graphics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import epic.mychart.android.library.R;
import epic.mychart.android.library.trackmyhealth.enums.MetadataValues;

import java.util.ArrayList;

/**
 * The legend under a graph. For insulin it holds a switch for the bolus and one for the basal
 * deliveries, which tell the selection listener the delivery reasons to show.
 */
public class GraphLegend extends LinearLayout {

    /**
     * The metadata a graph's legend explains.
     */
    public enum MetadataType {
        UNKNOWN, BLOOD_GLUCOSE, VO2_MAX, INSULIN
    }

    /**
     * Set from outside, and while it is null, switch changes are not reported.
     */
    public SelectionListener selectionListener;

    /**
     * Stays UNKNOWN until setMetadataType runs, and the switches stay visible until then.
     */
    private MetadataType metadataType = MetadataType.UNKNOWN;
    private SwitchCompat bolusSwitch;
    private SwitchCompat basalSwitch;

    /**
     * Both switches share this listener, so either toggle reports the full current selection, not
     * just the switch that changed.
     */
    private final CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
            if (selectionListener == null) {
                return;
            }
            // With both switches on, the list is Bolus then Basal, and with both off it is empty.
            ArrayList<String> reasons = new ArrayList<>();
            if (bolusSwitch.isChecked()) {
                reasons.add(MetadataValues.InsulinDeliveryReason.Bolus.toString());
            }
            if (basalSwitch.isChecked()) {
                reasons.add(MetadataValues.InsulinDeliveryReason.Basal.toString());
            }
            selectionListener.setInsulinReasonFilter(reasons);
        }
    };

    public GraphLegend(Context context) {
        super(context);
    }

    public GraphLegend(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GraphLegend(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Adds the legend's switches.
     */
    public void bindViews(View root) {
        setOrientation(VERTICAL);
        bolusSwitch = new SwitchCompat(getContext());
        basalSwitch = new SwitchCompat(getContext());
        addView(bolusSwitch);
        addView(basalSwitch);
        bolusSwitch.setOnCheckedChangeListener(switchListener);
        basalSwitch.setOnCheckedChangeListener(switchListener);
        updateSwitchLabels();
    }

    public MetadataType getMetadataType() {
        return metadataType;
    }

    /**
     * The switches show only for insulin.
     */
    public void setMetadataType(MetadataType metadataType) {
        this.metadataType = metadataType;
        // Hidden switches are GONE, so they take no space in the vertical layout for the other
        // metadata types.
        int visibility = metadataType == MetadataType.INSULIN ? VISIBLE : GONE;
        bolusSwitch.setVisibility(visibility);
        basalSwitch.setVisibility(visibility);
    }

    public void updateSwitchLabels() {
        bolusSwitch.setText(R.string.wp_trackmyhealth_bolus_insulin_delivery);
        basalSwitch.setText(R.string.wp_trackmyhealth_basal_insulin_delivery);
    }

    /**
     * Sets the switches without telling the selection listener.
     */
    public void setSwitchesChecked(boolean bolusChecked, boolean basalChecked) {
        // Detaching the listeners first stops setChecked from reporting a selection to the
        // listener. They are attached again afterwards so that later toggles by the user are
        // reported.
        bolusSwitch.setOnCheckedChangeListener(null);
        basalSwitch.setOnCheckedChangeListener(null);
        bolusSwitch.setChecked(bolusChecked);
        basalSwitch.setChecked(basalChecked);
        bolusSwitch.setOnCheckedChangeListener(switchListener);
        basalSwitch.setOnCheckedChangeListener(switchListener);
    }
}
