/*
 * Holds a summary of one series of result readings: its descriptive fields, a normal range, and
 * low, high and average values kept both as floats and as their original strings, plus the list of
 * individual readings. getObject builds a new instance from a JSON stream and derives
 * numericValues from the parsed readings. The Parcel constructor and writeToParcel copy the state
 * in one fixed, shared order. The chart helpers then work from that state: canShowGraph checks
 * that there are enough numbers, getNumberRange picks padded axis bounds, and getValuesAscending
 * and getDateRangeIntervalInMinutes use the readings' timestamps.
 */
package edu.alrizo.alrizo.model.patient;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonToken;

import edu.alrizo.library.model.JsonObject;
import edu.alrizo.library.utility.SafeJsonParsing;
import edu.alrizo.alrizo.utility.TryParse;
import edu.alrizo.alrizo.utility.Tuple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ResultSummary extends JsonObject<ResultSummary> implements Parcelable{
    public String name;
    /**
     * Parsed from AverageValue and left at 0 when that string is not a number, while
     * formattedAverage keeps the text.
     */
    public float averageValue;
    public String category;
    public String description;
    public float lowValue;
    public float highValue;
    public String id;
    /**
     * rangeLow and rangeHigh are both -1 when the JSON range is null or either bound fails to
     * parse; getNumberRange treats that pair as no range at all.
     */
    public float rangeLow;
    public float rangeHigh;
    public String shortName;
    public String sortOrder;
    public String subCategory;
    public String type;
    /**
     * Individual readings from the JSON Values array; getOutOfRangeText and the timestamp helpers
     * index into it and expect it to be non-null.
     */
    public List<ResultValue> values;
    /**
     * Derived from values during parsing, skipping readings whose number is Float.MIN_VALUE;
     * getNumberRange sorts this list in place.
     */
    public List<Float> numericValues;
    /**
     * Cleared by getOutOfRangeText when the chosen reading is in range; the parser never sets it.
     */
    public String outOfRangeText;
    public String descriptionURL;
    public Boolean hasComment;
    public String formattedAverage;
    public String formattedHigh;
    public String formattedLow;
    /**
     * Not written to a Parcel, so a restored copy starts at false.
     */
    public Boolean chartLoaded;

    /**
     * Uses the first reading, so values must hold at least one element.
     */
    public String getOutOfRangeText() {
        return getOutOfRangeText(0);
    }

    /**
     * The two Boolean flags start as false rather than null, so unboxing them never meets null;
     * the float fields start at 0.
     */
    public ResultSummary() {
        this.name = null;
        this.category = null;
        this.description = null;
        this.id = null;
        this.shortName = null;
        this.sortOrder = null;
        this.subCategory = null;
        this.type = null;
        this.values = null;
        this.numericValues = null;
        this.outOfRangeText = null;
        this.descriptionURL = null;
        this.hasComment = false;
        this.chartLoaded = false;
    }

    @Override
    public ResultSummary getObject(JsonReader reader) throws Exception{
        ResultSummary resultSummary = new ResultSummary();
        if(reader.peek() != JsonToken.NULL) {
            reader.beginObject();
            while(reader.hasNext()) {
                String propertyNameHelper = "";
                if(reader.peek() != JsonToken.NULL) {
                    propertyNameHelper = reader.nextName();
                }
                switch(propertyNameHelper) {
                    case "Category":
                        resultSummary.setCategory(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Description":
                        resultSummary.setDescription(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Id":
                        resultSummary.setId(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Name":
                        resultSummary.setName(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Range":
                        String low = "", high = "";
                        if(reader.peek() != JsonToken.NULL) {
                            reader.beginObject();
                            while(reader.hasNext()) {
                                String propertyInnerNameHelper = "";
                                if(reader.peek() != JsonToken.NULL) {
                                    propertyInnerNameHelper = reader.nextName();
                                }
                                switch(propertyInnerNameHelper) {
                                    case "Low":
                                        low = SafeJsonParsing.safeFieldString(reader);
                                        break;
                                    case "High":
                                        high = SafeJsonParsing.safeFieldString(reader);
                                        break;
                                    default:
                                        reader.skipValue();
                                        break;
                                }
                            }
                            // Bounds are set only when both strings parse. For example, Low "3.5"
                            // with High "abc" gives -1 for both bounds rather than half a range.
                            if (TryParse.stringToFloat(low) && TryParse.stringToFloat(high)) {
                                resultSummary.setRangeLow(Float.parseFloat(low));
                                resultSummary.setRangeHigh(Float.parseFloat(high));
                            }
                            else{
                                // -1 marks a missing or unparsable range
                                resultSummary.setRangeLow(-1);
                                resultSummary.setRangeHigh(-1);
                            }
                            reader.endObject();
                        }
                        else {
                            // A null Range gets the same -1 pair as an unparsable one.
                            resultSummary.setRangeLow(-1);
                            resultSummary.setRangeHigh(-1);
                            reader.nextNull();
                        }
                        break;
                    case "LowValue":
                        // The raw string is kept for display even when it is not numeric; only a
                        // parsable string updates lowValue, which otherwise stays 0.
                        String lowValue = SafeJsonParsing.safeFieldString(reader);
                        resultSummary.setFormattedLow(lowValue);
                        if (TryParse.stringToFloat(lowValue))
                            resultSummary.setLowValue(Float.parseFloat(lowValue));
                        break;
                    case "HighValue":
                        String highValue = SafeJsonParsing.safeFieldString(reader);
                        resultSummary.setFormattedHigh(highValue);
                        if (TryParse.stringToFloat(highValue))
                            resultSummary.setHighValue(Float.parseFloat(highValue));
                        break;
                    case "AverageValue":
                        String avgValue = SafeJsonParsing.safeFieldString(reader);
                        resultSummary.setFormattedAverage(avgValue);
                        if (TryParse.stringToFloat(avgValue))
                            resultSummary.setAverageValue(Float.parseFloat(avgValue));
                        break;
                    case "SortOrder":
                        resultSummary.setSortOrder(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "ShortName":
                        resultSummary.setShortName(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "SubCategory":
                        resultSummary.setSubCategory(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Type":
                        resultSummary.setType(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "Values":
                        // numericValues is rebuilt here from the freshly parsed readings, so it is
                        // set only when the Values key is present.
                        resultSummary.setValues(SafeJsonParsing.parseJsonObjectArray(ResultValue.class, reader));
                        List<Float> listNumericValues = new ArrayList<>();
                        for (ResultValue value: resultSummary.getValues()){
                            // Readings holding Float.MIN_VALUE as their number are left out, so
                            // numericValues can be shorter than values.
                            if(value.getNumericValue() != Float.MIN_VALUE)
                                listNumericValues.add(value.getNumericValue());
                        }
                        resultSummary.setNumericValues(listNumericValues);
                        break;
                    case "LabDescriptionUrl":
                        resultSummary.setDescriptionURL(SafeJsonParsing.safeFieldString(reader));
                        break;
                    case "HasComment":
                        // The value must be a JSON boolean, because nextBoolean throws on null.
                        resultSummary.setHasComment(reader.nextBoolean());
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
        }
        else {
            reader.nextNull();
        }
        return resultSummary;
    }

    /**
     * Returns the reading's own out-of-range text, or "OUT" when the reading is out of range but
     * has no text, or an empty string when it is in range. index must lie within values.
     */
    public String getOutOfRangeText(int index) {
        ResultValue rv = getValues().get(index);

        if (rv.isOutOfRange()) {
            if (rv.getOutOfRangeText() != null && !rv.getOutOfRangeText().isEmpty()) {
                return rv.getOutOfRangeText();
            } else {
                return "OUT";
            }
        } else {
            // Only this branch changes the stored field; the method still returns the empty string
            // below.
            outOfRangeText = "";
        }

        return "";
    }

    /**
     * Mirrors writeToParcel field for field, so the two must change together. chartLoaded is not
     * in the Parcel, so it stays false here.
     */
    public ResultSummary(Parcel in) {
        this.hasComment = false;
        this.chartLoaded = false;
        this.name = in.readString();
        this.averageValue = in.readFloat();
        this.category = in.readString();
        this.description = in.readString();
        this.lowValue = in.readFloat();
        this.highValue = in.readFloat();
        this.id = in.readString();
        this.rangeLow = in.readFloat();
        this.rangeHigh = in.readFloat();
        this.shortName = in.readString();
        this.sortOrder = in.readString();
        this.subCategory = in.readString();
        this.type = in.readString();
        // A 0x01 byte precedes each list that is present; any other byte restores null.
        if (in.readByte() == 0x01) {
            this.values = new ArrayList<ResultValue>();
            in.readList(this.values, ResultValue.class.getClassLoader());
        } else {
            this.values = null;
        }
        if (in.readByte() == 0x01) {
            this.numericValues = new ArrayList<>();
            in.readList(this.numericValues, Float.class.getClassLoader());
        } else {
            this.numericValues = null;
        }
        this.outOfRangeText = in.readString();
        this.descriptionURL = in.readString();
        this.hasComment = in.readByte() != 0x00;
        this.formattedAverage = in.readString();
        this.formattedHigh = in.readString();
        this.formattedLow = in.readString();
    }

    /**
     * A graph needs at least two numbers, so a null list or a single reading gives false.
     */
    public boolean canShowGraph() {
        return (getNumericValues() != null && getNumericValues().size() > 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeFloat(this.averageValue);
        dest.writeString(this.category);
        dest.writeString(this.description);
        dest.writeFloat(this.lowValue);
        dest.writeFloat(this.highValue);
        dest.writeString(this.id);
        dest.writeFloat(this.rangeLow);
        dest.writeFloat(this.rangeHigh);
        dest.writeString(this.shortName);
        dest.writeString(this.sortOrder);
        dest.writeString(this.subCategory);
        dest.writeString(this.type);
        if (this.values == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(this.values);
        }
        if (this.numericValues == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(this.numericValues);
        }
        dest.writeString(this.outOfRangeText);
        dest.writeString(this.descriptionURL);
        // hasComment is unboxed here, so it must not be null; both constructors set it.
        dest.writeByte((byte) (hasComment ? 0x01 : 0x00));
        dest.writeString(this.formattedAverage);
        dest.writeString(this.formattedHigh);
        dest.writeString(this.formattedLow);
    }

    public static final Parcelable.Creator<ResultSummary> CREATOR = new Parcelable.Creator<ResultSummary>() {
        @Override
        public ResultSummary createFromParcel(Parcel in) {
            return new ResultSummary(in);
        }

        @Override
        public ResultSummary[] newArray(int size) {
            return new ResultSummary[size];
        }
    };

    public float getAverageValue() {
        return averageValue;
    }

    public String getCategory() {
        return category;
    }

    public Boolean getChartLoaded() {
        return chartLoaded;
    }

    /**
     * Keeps readings whose number is not 0, then returns the minutes from the last kept reading's
     * timestamp to the first one's, in list order, so the result is positive only when the list
     * runs newest first. With no such readings, the get calls throw IndexOutOfBoundsException. For
     * example, a first reading at 10:30 and a last one at 10:00 give 30.
     */
    public float getDateRangeIntervalInMinutes() {
        List<ResultValue> valuesList = new ArrayList<>();
        for (ResultValue value:getValues()) {
            if (value.getNumericValue() != 0)
                valuesList.add(value);
        }

        ResultValue lastValue = valuesList.get(valuesList.size() - 1);
        ResultValue firstValue = valuesList.get(0);

        long diffMillis = firstValue.getTimestamp().getTime() - lastValue.getTimestamp().getTime();
        return TimeUnit.MILLISECONDS.toMinutes(diffMillis);
    }

    public String getDescription() {
        return description;
    }

    public String getDescriptionURL() {
        return descriptionURL;
    }

    public String getFormattedAverage() {
        return formattedAverage;
    }

    public String getFormattedHigh() {
        return formattedHigh;
    }

    public String getFormattedLow() {
        return formattedLow;
    }

    public Boolean getHasComment() {
        return hasComment;
    }

    public float getHighValue() {
        return highValue;
    }

    public String getId() {
        return id;
    }

    public float getLowValue() {
        return lowValue;
    }

    public String getName() {
        return name;
    }

    /**
     * Picks chart axis bounds. The data minimum and maximum come from the sorted numericValues, or
     * from lowValue and highValue when there are none. Each bound widens to the normal range where
     * that lies further out, unless the range is the -1 pair, and then both are padded by 15% of
     * the span. Example: values 4 and 9 with a range of 5 to 8 keep 4 and 9, padding is 0.75, and
     * the result is 3.25 to 9.75.
     */
    public Tuple<Float, Float> getNumberRange() {
        List<Float> numbers = getNumericValues();
        float largestToSmallest;
        float smallestToLargest;
        float smallestNumber = getLowValue();
        float largestNumber = getHighValue();

        if (numbers != null && numbers.size() > 0) {
            // Sorts the stored list itself, so numericValues stays ascending afterwards.
            Collections.sort(numbers);
            smallestNumber = numbers.get(0);
            largestNumber = numbers.get(numbers.size() - 1);
        }

        // With no range, the data minimum is used; otherwise the lower of the data minimum and
        // rangeLow.
        if ((getRangeLow() == -1 && getRangeHigh() == -1) || (smallestNumber < getRangeLow())) {
            largestToSmallest = smallestNumber;
        } else {
            largestToSmallest = getRangeLow();
        }
        if ((getRangeLow() == -1 && getRangeHigh() == -1) || (largestNumber > getRangeHigh())) {
            smallestToLargest = largestNumber;
        } else {
            smallestToLargest = getRangeHigh();
        }

        // Keeps both bounds outside the data extremes.
        if (largestToSmallest > smallestNumber) {
            largestToSmallest = smallestNumber;
        }
        if (smallestToLargest < largestNumber) {
            smallestToLargest = largestNumber;
        }

        // Give the top and bottom of the graph a little bit of padding
        float padding;
        // When the bounds coincide, as with a single reading of 10 and no range, the span is zero,
        // so the padding is 15% of the value itself: 1.5, giving 8.5 to 11.5.
        if (smallestToLargest == largestToSmallest)
            padding = (largestToSmallest * 0.15f);
        else
            padding = (smallestToLargest - largestToSmallest) * 0.15f;
        // A negative value in the equal case gives negative padding; flipping the sign keeps it
        // outward, so -10 gives 1.5.
        if (padding < 0) {
            padding = padding * -1;
        }

        // Padding moves each bound outward, whatever its sign. For
        // example, bounds of -10 and -2 with padding 1.2 become -11.2 and -0.8.
        if (largestToSmallest >= 0) {
            largestToSmallest = (largestToSmallest - padding);
        } else {
            largestToSmallest = (largestToSmallest - padding);
        }

        if (smallestToLargest >= 0) {
            smallestToLargest = (smallestToLargest + padding);
        } else {
            smallestToLargest = (smallestToLargest + padding);
        }

        Tuple<Float, Float> numberRange;
        // The smaller value is always
        // returned first.
        if (largestToSmallest > smallestToLargest) {
            numberRange = new Tuple<Float, Float>(smallestToLargest, largestToSmallest);
        } else {
            numberRange = new Tuple<Float, Float>(largestToSmallest, smallestToLargest);
        }
        return numberRange;
    }

    public List<Float> getNumericValues() {
        return numericValues;
    }

    public float getRangeHigh() {
        return rangeHigh;
    }

    public float getRangeLow() {
        return rangeLow;
    }

    public String getShortName() {
        return shortName;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public String getType() {
        return type;
    }

    public List<ResultValue> getValues() {
        return values;
    }

    /**
     * Sorts a copy by timestamp, oldest first, and leaves values in its stored order; values must
     * be non-null.
     */
    public List<ResultValue> getValuesAscending() {
        List<ResultValue> list = new ArrayList<>(getValues());
        Collections.sort(list, (lhs, rhs) -> lhs.getTimestamp().compareTo(rhs.getTimestamp()));
        return list;
    }

    public void setAverageValue(float averageValue) {
        this.averageValue = averageValue;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setChartLoaded(Boolean chartLoaded) {
        this.chartLoaded = chartLoaded;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescriptionURL(String descriptionURL) {
        this.descriptionURL = descriptionURL;
    }

    public void setFormattedAverage(String formattedAverage) {
        this.formattedAverage = formattedAverage;
    }

    public void setFormattedHigh(String formattedHigh) {
        this.formattedHigh = formattedHigh;
    }

    public void setFormattedLow(String formattedLow) {
        this.formattedLow = formattedLow;
    }

    public void setHasComment(Boolean hasComment) {
        this.hasComment = hasComment;
    }

    public void setHighValue(float highValue) {
        this.highValue = highValue;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLowValue(float lowValue) {
        this.lowValue = lowValue;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumericValues(List<Float> numericValues) {
        this.numericValues = numericValues;
    }

    public void setOutOfRangeText(String outOfRangeText) {
        this.outOfRangeText = outOfRangeText;
    }

    public void setRangeHigh(float rangeHigh) {
        this.rangeHigh = rangeHigh;
    }

    public void setRangeLow(float rangeLow) {
        this.rangeLow = rangeLow;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValues(List<ResultValue> values) {
        this.values = values;
    }
}
