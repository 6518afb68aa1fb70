package epic.mychart.android.library.utilities;

import com.brivitra.patientengagement.core.locales.FormatterUtil;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * A utility class for formatting numbers.
 */
public class NumberFormatUtil {

    public static String formatNumber(double number, int numDecimals) {
        return formatNumberWithLocale(number, numDecimals, true);
    }

    private static String formatNumberWithLocale(double number, int numDecimals, boolean useEpicLocale) {
        NumberFormat format;
        if (useEpicLocale)
            format = FormatterUtil.getEpicNumberFormatter();
        else
            format = NumberFormat.getNumberInstance(Locale.ENGLISH);

        // Up to numDecimals digits after the point, rounded half up, e.g. 2.345 with 2 gives 2.35;
        // trailing zeros are dropped.
        format.setMaximumFractionDigits(numDecimals);
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(number);
    }

    private static DecimalFormat createDecimalFormat(String formatString) {
        Locale formatLocale = Locale.ENGLISH;

        // An English formatter so the decimal separator is always a point, whatever the device
        // locale.
        NumberFormat rval = NumberFormat.getNumberInstance(formatLocale);

        if (rval instanceof DecimalFormat) {
            DecimalFormat dec = (DecimalFormat) rval;
            dec.applyPattern(formatString);
            return dec;
        } else {
            // Temporarily switch the default locale so the format uses English symbols.
            Locale previousLocale = Locale.getDefault();
            // The default locale is changed process-wide for this constructor, and restored after
            // it.
            Locale.setDefault(formatLocale);
            DecimalFormat rval2 = new DecimalFormat(formatString);
            Locale.setDefault(previousLocale);
            return rval2;
        }
    }

    /**
     * Format a number with at most a set number of digits after the decimal
     * @param number The number we want to format.
     * @param numDecimals The maximum number of digits after the decimal we want.
     * @return The formatted number.
     */
    public static String formatFixedDigits(double number, int numDecimals) {
        // The pattern is "0" plus "." and one "#" per decimal, e.g. 2 gives "0.##", so 3.1 prints
        // "3.1" and 3 prints "3".
        StringBuilder formatterBuilder = new StringBuilder("0");

        if(numDecimals>0) {
            formatterBuilder.append(".");
        }

        for(int i=0;i<numDecimals;i++) {
            formatterBuilder.append("#");
        }

        DecimalFormat dc = createDecimalFormat(formatterBuilder.toString());
        return dc.format(number);
    }
}
