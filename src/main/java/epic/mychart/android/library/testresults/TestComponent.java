package epic.mychart.android.library.testresults;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A component within a TestResult.
 */
public class TestComponent implements IParcelable {

    private String name = "";
    private String value = "";
    private String htmlValue = "";
    /**
     * NaN marks "no numeric value", since a bad or missing number leaves it unset.
     */
    private double numericValue = Double.NaN;
    private double numericHigh = Double.NaN;
    private double numericLow = Double.NaN;
    private String unit = "";
    private String flag = "";
    private String high = "";
    private String low = "";
    private String refRange = "";
    private String componentComments = "";
    private String htmlComments = "";

    /**
     * Gets the name of the test component.
     *
     * @return      The name of the test component.
     */
    public String getName() { return name;}

    /**
     * Sets the name of the test component.
     *
     * @param name      The name.
     */
    public void setName(String name) { this.name = TextUtil.trimOrEmpty(name);}

    /**
     * Gets the value of the test component.
     *
     * @return      The value.
     */
    public String getValue() { return value;}

    /**
     * Sets the value of the test component.
     *
     * @param value     The value.
     */
    public void setValue(String value) { this.value = TextUtil.trimOrEmpty(value); }

    /**
     * Gets the html-ified value of the test component.
     *
     * @return      The html-ified value.
     */
    public String getHtmlValue() {
        return htmlValue;
    }

    /**
     * Sets the html-ified value.
     *
     * @param htmlValue     The html-ified value.
     */
    private void setHtmlValue(String htmlValue) {
        this.htmlValue = htmlValue;
    }

    /**
     * Gets the numeric value of the test component.
     *
     * @return      The numeric value.
     */
    public double getNumericValue() { return numericValue;}

    /**
     * Sets the numeric value of the test component.
     *
     * @param numericValue      The numeric value.
     */
    public void setNumericValue(double numericValue) { this.numericValue = numericValue;}

    /**
     * Gets the numeric high of the test component.
     *
     * @return      The numeric high.
     */
    public double getNumericHigh() { return numericHigh;}

    /**
     * Sets the numeric high of the test component.
     *
     * @param numericHigh The numeric high.
     */
    public void setNumericHigh(double numericHigh) { this.numericHigh = numericHigh;}

    /**
     * Gets the numeric low.
     *
     * @return      The numeric low.
     */
    public double getNumericLow() { return numericLow;}

    /**
     * Sets the numeric low of the test component.
     *
     * @param numericLow        The numeric low.
     */
    public void setNumericLow(double numericLow) { this.numericLow = numericLow;}

    /**
     * Gets the unit of the test component.
     *
     * @return      The unit.
     */
    public String getUnit() { return unit;}

    /**
     * Sets the unit of the test component.
     *
     * @param unit      The unit.
     */
    public void setUnit(String unit) { this.unit = TextUtil.trimOrEmpty(unit);}

    /**
     * Gets the flag of the test component.
     *
     * @return      The flag.
     */
    public String getFlag() { return flag;}

    /**
     * Sets the flag of the test component.
     *
     * @param flag      The flag.
     */
    public void setFlag(String flag) { this.flag = TextUtil.trimOrEmpty(flag);}

    /**
     * Gets the high of the test component.
     *
     * @return      The high.
     */
    public String getHigh() { return high;}

    /**
     * Sets the high of the test component.
     *
     * @param high      The high.
     */
    public void setHigh(String high) { this.high = TextUtil.trimOrEmpty(high);}

    /**
     * Gets the low of the test component.
     *
     * @return      The low.
     */
    public String getLow() { return low;}

    /**
     * Sets the low of the test component.
     *
     * @param low       The low.
     */
    public void setLow(String low) { this.low = TextUtil.trimOrEmpty(low);}

    /**
     * Gets the reference range of the test component.
     *
     * @return      The reference range.
     */
    public String getRefRange() { return refRange;}

    /**
     * Sets the reference range of the test component.
     *
     * @param refRange      The reference range.
     */
    public void setRefRange(String refRange) { this.refRange = TextUtil.trimOrEmpty(refRange);}


    /**
     * Getter for component comments.  Shall emit nonnull empty string
     * in the event the comments are null.
     *
     * @return      The component comments.
     */
    public String getComponentComments() {
        return TextUtil.trimOrEmpty(componentComments);
    }

    /**
     * Sets the component comments of the test component.
     *
     * @param componentComments      The component comments.
     */
    public void setComponentComments(String componentComments) {
        this.componentComments = componentComments;
    }

    /**
     * Sets the html-ified comments.
     *
     * @param htmlComments      The html-ified comments.
     */
    private void setHtmlComments(String htmlComments) {
        this.htmlComments = htmlComments;
    }

    /**
     * Gets the html-ified comments.
     *
     * @return      The html-ified comments.
     */
    public String getHtmlComments() {
        return htmlComments;
    }

    /**
     * Empty constructor.
     */
    public TestComponent() {
        //Default constructor
    }

    /**
     * Has IParcelable Creator. Needed for re-hydrating an object
     */
    public static final Parcelable.Creator<TestComponent> CREATOR = new Parcelable.Creator<TestComponent>() {
        public TestComponent createFromParcel(Parcel in) {
            return new TestComponent(in);
        }

        public TestComponent[] newArray(int size) {
            return new TestComponent[size];
        }
    };

    /**
     * Parses a TestComponent from xml, using the TestComponent factory.
     *
     * @param parser The xml parser
     * @param startingTagName The name of the tag for which to add data.
     * @throws IOException
     * @throws XmlPullParserException
     */
    @SuppressWarnings({"QuestionableName", "ConstantConditions"})
    @Override
    public void parseXml(XmlPullParser parser, String startingTagName) throws IOException, XmlPullParserException {
        int event = parser.next();

        while (XmlUtils.shouldContinue(parser, event, startingTagName)) {
            if (event == XmlPullParser.START_TAG) {
                String localName = XmlUtils.currentLocalName(parser);
                if (localName.equalsIgnoreCase("ComponentComments")) {
                    setComponentComments(TextUtil.removeCarriageReturns(parser.nextText()));
                } else if (localName.equalsIgnoreCase("Flag")) {
                    setFlag(parser.nextText());
                } else if (localName.equalsIgnoreCase("High")) {
                    setHigh(parser.nextText());
                } else if (localName.equalsIgnoreCase("Low")) {
                    setLow(parser.nextText());
                } else if (localName.equalsIgnoreCase("Name")) {
                    setName(parser.nextText());
                } else if (localName.equalsIgnoreCase("RefRange")) {
                    setRefRange(TextUtil.removeCarriageReturns(parser.nextText()));
                } else if (localName.equalsIgnoreCase("Unit")) {
                    setUnit(parser.nextText());
                } else if (localName.equalsIgnoreCase("Value")) {
                    setValue(parser.nextText());
                } else if (localName.equalsIgnoreCase("NumericHigh")) {
                    // A non-numeric value is ignored and the field keeps its earlier value, NaN by
                    // default.
                    try {setNumericHigh(Double.valueOf(parser.nextText())); } catch(NumberFormatException e){}
                } else if (localName.equalsIgnoreCase("NumericLow")) {
                    try {setNumericLow(Double.valueOf(parser.nextText())); } catch(NumberFormatException e){}
                } else if (localName.equalsIgnoreCase("NumericValue")) {
                    try {setNumericValue(Double.valueOf(parser.nextText())); } catch(NumberFormatException e){}
                } else if (localName.equalsIgnoreCase("HtmlValue")) {
                    setHtmlValue(parser.nextText());
                } else if (localName.equalsIgnoreCase("HtmlComments")) {
                    setHtmlComments(parser.nextText());
                }
            }
            event = parser.next();
        }
    }

    /**
     * Retrieve the text to display for the reference range on the UI.
     *
     * @param context   The context.
     * @return          The text that should be shown on the UI.
     */
    public String getReferenceRangeText(Context context) {
        String high = getHigh();
        String low = getLow();
        String unit = getUnit();

        String refRangeText = null;

        // Both the structured low and high win over the free-text refRange.
        if (low.length() > 0 && high.length() > 0) {
            refRangeText = context.getString(R.string.wp_test_results_ref_range_two_values, low, high, unit);
        } else if (!TextUtil.isEmpty(getRefRange())) {
            String refRange = getRefRange();
            try {
                // For example, "3.5 - 5.0" splits on runs of non-numeric characters into "3.5" and
                // "5.0". A leading non-digit gives an empty first part, which formats as-is.
                if (refRange.contains(" - ")) {
                    String[] refRangeParts = refRange.split("[^0-9.]+");
                    String first = refRangeParts[0];
                    String second = refRangeParts[1];

                    refRangeText = context.getString(R.string.wp_test_results_ref_range_two_values, first, second, unit);
                }
            } catch (Exception ex) {
                //do nothing
            }
            if (refRangeText == null) {
                refRangeText = refRange;
            }
        } else if (low.length() > 0) {
            refRangeText = context.getString(R.string.wp_test_results_ref_range_one_value, low, unit);
        } else if (high.length() > 0) {
            refRangeText = context.getString(R.string.wp_test_results_ref_range_one_value, high, unit);
        }

        // Returns null both when no branch matched and when the result is empty.
        if (!"".equals(refRangeText)) {
            return refRangeText;
        } else {
            return null;
        }
    }

    /**
     * Indicates whether the component is flagged.
     *
     * @return Returns true if the test component is flagged.
     */
    public boolean isFlagged() {
        return getFlagType() != TestComponentFlagType.Normal;
    }

    /**
     * Gets flag type.
     *
     * @return      The flag type.
     */
    public TestComponentFlagType getFlagType() {
        // Matching is exact and case-sensitive: "A" is Abnormal, "AA" is Panic, anything else,
        // including empty, is Normal.
        switch(getFlag()) {
            case "A":
                return TestComponentFlagType.Abnormal;
            case "AA":
                return TestComponentFlagType.Panic;
            default:
                return TestComponentFlagType.Normal;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
        dest.writeString(htmlValue);
        dest.writeString(unit);
        dest.writeString(low);
        dest.writeString(high);
        // refRange is written twice; the constructor reads it twice in the same slots, so the two
        // must stay in step.
        dest.writeString(refRange);
        dest.writeString(flag);
        dest.writeString(componentComments);
        dest.writeString(htmlComments);
        dest.writeString(name);
        dest.writeString(refRange);
        dest.writeDouble(numericHigh);
        dest.writeDouble(numericLow);
        dest.writeDouble(numericValue);
    }

    /**
     * Field order must mirror writeToParcel exactly.
     */
    public TestComponent(Parcel in) {
        value = in.readString();
        htmlValue = in.readString();
        unit = in.readString();
        low = in.readString();
        high = in.readString();
        refRange = in.readString();
        flag = in.readString();
        componentComments = in.readString();
        htmlComments = in.readString();
        name = in.readString();
        refRange = in.readString();
        numericHigh = in.readDouble();
        numericLow = in.readDouble();
        numericValue = in.readDouble();
    }

    /**
     * The free-text refRange wins here, unlike getReferenceRangeText, where low and high win. For
     * example, low "1", high "2" and no refRange gives "1-2".
     */
    public String getDisplayValue() {
        String refRange = getRefRange();

        if (refRange.length() == 0) {
            String high = getHigh();
            String low = getLow();

            if (low.length() > 0 && high.length() > 0) {
                return new StringBuilder().append(low).append("-").append(high).toString();
            } else if (low.length() > 0) {
                return low;
            } else if (high.length() > 0) {
                return high;
            }
        }

        return refRange;
    }
}
