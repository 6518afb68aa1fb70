/*
 * Holds a pair of readings: the first lives in the inherited FlowsheetReading fields and the
 * second in its own field. The getters for the second reading pass straight through to that field.
 * formatValue turns the second value into text according to its value type, and
 * getFormattedValueInContext puts the first and second values into one accessibility string.
 * Parceling writes the superclass fields first and the second reading after them, and the Parcel
 * constructor reads them back in that same order.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.NumberFormatUtil;

import java.util.Date;
import java.util.Locale;

/**
 * A flowsheet reading paired with a second reading.
 */
class FlowsheetTwoReadings extends FlowsheetReading {

    private final FlowsheetReading secondReading;

    public FlowsheetTwoReadings() {
        super();
        // An empty second reading gives the second-reading getters an object to delegate to.
        secondReading = new FlowsheetReading();
    }

    /** Constructor */
    public FlowsheetTwoReadings(FlowsheetReading first, FlowsheetReading second) {
        super(first);
        // The second reading is built as a new FlowsheetReading from the argument, so this pair
        // does not hold the caller's second object.
        secondReading = new FlowsheetReading(second);
    }

    /* Getters */
    public Date getSecondDate() {
        return secondReading.getDate();
    }

    public double getSecondValue() {
        return secondReading.getValue();
    }

    public FlowsheetRowValueType getSecondValueType() {
        return secondReading.getValueType();
    }

    public String getSecondStringValue() {
        return secondReading.getStringValue();
    }

    public boolean isSecondValueValid() {
        return secondReading.isValueValid();
    }

    public CustomListOption getSecondListOption() {
        return secondReading.getListOption();
    }

    public String getSecondListOptionDescription() {
        return getSecondListOption().getDescription();
    }

    public String getSecondListOptionName() {
        return getSecondListOption().getName();
    }
    public boolean isSecondSuppressed() {
        return secondReading.isSuppressed();
    }

    /*
     * FlowsheetReading override methods
     */
    @Override
    public String getFormattedValueInContext(Context context, int decimalPlaces) {
        // Both values are formatted with grouped numbers and 0 decimal places, whatever
        // decimalPlaces is passed. The first value comes from the inherited
        // getFormattedValueWithDigits and the second from formatValue.
        return context.getString(R.string.wp_trackmyhealth_accessibility_blood_pressure_reading,
                getFormattedValueWithDigits(true, 0), formatValue(true, 0));
    }

    /** Formats the second reading's value according to its value type. */
    public String formatValue(boolean formatNumbers, int decimalPlaces) {
        switch (getSecondValueType()) {
            case NUMERIC:
                // Format with the app's locale, then restore the original default locale
                Locale originalLocale = Locale.getDefault();
                Locale.setDefault(LocaleUtil.getCurrentLocale());
                String value = formatNumbers ? NumberFormatUtil.formatNumber(getSecondValue(), decimalPlaces) : NumberFormatUtil.formatFixedDigits(getSecondValue(), decimalPlaces);
                Locale.setDefault(originalLocale);
                return value;

            case STRING:
                return getSecondStringValue();

            // Any value type other than NUMERIC or STRING is treated as a list option. It gives
            // the option's name when formatNumbers is true and its description when it is false.
            default:
                return formatNumbers ? getSecondListOptionName() : getSecondListOptionDescription();
        }
    }

    /*
     * Parcelable
     */
    public FlowsheetTwoReadings (Parcel in) {
        super(in);
        // This must be read after super(in) because writeToParcel writes the second reading after
        // the superclass fields. Reordering either side would misalign the parcel.
        secondReading = in.readParcelable(FlowsheetReading.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(secondReading, flags);
    }

    public static final Parcelable.Creator<FlowsheetTwoReadings> CREATOR = new Parcelable.Creator<FlowsheetTwoReadings>() {
        @Override
        public FlowsheetTwoReadings createFromParcel(Parcel in) {
            return new FlowsheetTwoReadings(in);
        }

        @Override
        public FlowsheetTwoReadings[] newArray(int size) {
            return new FlowsheetTwoReadings[size];
        }
    };
}
