/*
 * Holds two readings taken together, such as the two numbers of a blood pressure measurement: the
 * first is the inherited FlowsheetReading state and the second is kept in a separate
 * FlowsheetReading field. The second-reading getters forward to that field, and formatValue2 turns
 * it into display text according to its value type. The Context formatter joins both values into
 * one accessibility string resource. Parcel data is the parent's fields followed by the second
 * reading.
 */
package epic.mychart.android.library.trackmyhealth.models;

import android.content.Context;
import android.os.Parcel;

import epic.mychart.android.library.R;
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetRowValueType;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.NumberFormatUtil;

import java.util.Date;
import java.util.Locale;

/**
 * FlowsheetReading with a few additional values, specifically for use in two-value rows like Blood Pressure.
 */
public class FlowsheetTwoReadings extends FlowsheetReading {
    /**
     * Second value of the pair; the getters named Second, the Primary and Secondary labels and
     * formatValue2 all read only from this field.
     */
    private final FlowsheetReading secondReading;

    public FlowsheetTwoReadings() {
        super();
        secondReading = new FlowsheetReading();
    }

    public FlowsheetTwoReadings(FlowsheetReading reading1, FlowsheetReading reading2) {
        super(reading1);
        secondReading = new FlowsheetReading(reading2);
    }

    public FlowsheetTwoReadings(Parcel in) {
        super(in);
        secondReading = in.readParcelable(FlowsheetReading.class.getClassLoader());
    }

    //getters for secondReading
    public Date getSecondDate() {
        return secondReading.getInstantTaken();
    }

    public String getSecondaryLabel() {
        return getSecondOption().getValue();
    }

    public double getSecondValue() {
        return secondReading.getNumericValue();
    }

    public FlowsheetRowValueType getSecondValueType() {
        return secondReading.getValueType();
    }

    public String getSecondText() {
        return secondReading.getStringValue();
    }

    public boolean isSecondMeasured() {
        return secondReading.isAbnormal();
    }

    public String getPrimaryLabel() {
        return getSecondOption().getDisplayName();
    }

    public boolean isSecondVisible() {
        return secondReading.isEditable();
    }

    public CustomListOption getSecondOption() {
        return secondReading.getCustomListOption();
    }

    @Override
    public String formatValue(Context context, int precision) {
        // Both values are formatted with shouldFormat true and zero decimals, then placed into the
        // blood pressure accessibility string.
        return context.getString(R.string.wp_trackmyhealth_accessibility_blood_pressure_reading, formatValue(true, 0), formatValue2(true, 0));
    }

    /**
     * Chooses text by the second reading's value type: numbers go through NumberFormatUtil,
     * strings are returned as stored, and any other type, such as a custom list choice, returns
     * the option's display name when shouldFormat is true or its value otherwise.
     */
    public String formatValue2(boolean shouldFormat, int precision) {
        switch (getSecondValueType()) {
            case NUMERIC:
                Locale currentLocale = Locale.getDefault();
                // The JVM default locale is switched to the formatter locale only around the
                // formatting call and restored right after, so NumberFormatUtil formats with that
                // locale; the old default is saved first so it can be put back.
                Locale.setDefault(LocaleUtil.getAndroidFormatterLocale());

                // True picks formatNumber and false picks formatFixedDigits; both get the same
                // precision.
                String value = shouldFormat ? NumberFormatUtil.formatNumber(getSecondValue(), precision)
                        : NumberFormatUtil.formatFixedDigits(getSecondValue(), precision);

                Locale.setDefault(currentLocale);
                return value;
            case STRING:
                return getSecondText();
            default:
                if (shouldFormat) {
                    return getPrimaryLabel();
                }
                return getSecondaryLabel();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first and the second reading last, the same order the Parcel
        // constructor reads them after super(in).
        super.writeToParcel(dest, flags);
        dest.writeParcelable(secondReading, flags);
    }

    public static final Creator<FlowsheetTwoReadings> CREATOR = new Creator<FlowsheetTwoReadings>() {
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
