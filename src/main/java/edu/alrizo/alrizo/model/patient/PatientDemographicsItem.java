package edu.alrizo.alrizo.model.patient;

import android.os.Parcel;
import android.os.Parcelable;

import edu.alrizo.alrizo.model.patient.PatientDemographics.PatientDemographicsItemType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One row of a demographics section. Which fields are set depends on the constructor: plain
 * values, one selected code, a list of codes, or a phone number.
 */
public class PatientDemographicsItem implements Parcelable {

    public PatientDemographicsItemType type;
    public List<String> values;
    public IdNameStringString idNameStringString;
    public List<IdNameStringString> idNameStringStrings;
    public NumberTypeStringString numberTypeStringString;
    public boolean selectableCategory = false;
    public boolean multiSelectItem = false;
    public String categoryId;
    public String displayName;

    /**
     * Class constructor. Sets the type and value.
     * @param type
     * @param value
     */
    public PatientDemographicsItem(PatientDemographicsItemType type, String value) {
        this.type = type;
        // Creates an immutable single-element list, which holds null if the value is null. Calling
        // setValues is needed before any in-place change.
        this.values = Collections.singletonList(value);
    }

    /**
     * Class constructor. Sets the type of demographics item and values for the item.
     * @param type
     * @param values
     */
    public PatientDemographicsItem(PatientDemographicsItemType type, List<String> values) {
        this.type = type;
        this.values = values;
    }

    /**
     * Class constructor. Sets the type of demographics item and its selected code.
     * @param type
     * @param types
     */
    public PatientDemographicsItem(PatientDemographicsItemType type, IdNameStringString types, String categoryId) {
        this.type = type;
        // Setting a code marks the item as selectable from the category list named by categoryId.
        this.selectableCategory = true;
        this.idNameStringString = types;
        this.categoryId = categoryId;
    }

    /**
     * Class constructor. Used to set type of demographics item and its list of selected codes.
     * @param type
     * @param types
     * @param isSelectable
     * @param typeListId
     */
    public PatientDemographicsItem(PatientDemographicsItemType type, List<IdNameStringString> types,
                            boolean isSelectable, String typeListId, boolean isMultiSelectItem) {
        this.type = type;
        // The isSelectable argument decides whether the item is marked as selectable.
        this.selectableCategory = isSelectable;
        this.multiSelectItem = isMultiSelectItem;
        this.idNameStringStrings = types;
        this.categoryId = typeListId;
    }

    /**
     * Class constructor. Used to set type of demographics item and its phone number.
     * @param type
     * @param numberTypeStringString
     */
    public PatientDemographicsItem(PatientDemographicsItemType type, NumberTypeStringString numberTypeStringString) {
        this.type = type;
        this.numberTypeStringString = numberTypeStringString;
    }

    /**
     * Creates a concrete PatientDemographicsItem as a result of parsing a parcel.
     * @param in
     */
    public PatientDemographicsItem(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them. Changing either side
        // alone corrupts every field after the change.
        type = (PatientDemographicsItemType) in.readValue(PatientDemographicsItemType.class.getClassLoader());
        // A 0x01 flag means a list follows, and anything else leaves the list null.
        if (in.readByte() == 0x01) {
            values = new ArrayList<>();
            in.readList(values, String.class.getClassLoader());
        } else {
            values = null;
        }
        idNameStringString = (IdNameStringString) in.readValue(IdNameStringString.class.getClassLoader());
        if (in.readByte() == 0x01) {
            idNameStringStrings = new ArrayList<>();
            in.readList(idNameStringStrings, IdNameStringString.class.getClassLoader());
        } else {
            idNameStringStrings = null;
        }
        numberTypeStringString = (NumberTypeStringString) in.readValue(NumberTypeStringString.class.getClassLoader());
        // Any nonzero byte reads as true.
        selectableCategory = in.readByte() != 0x00;
        multiSelectItem = in.readByte() != 0x00;
        categoryId = in.readString();
        displayName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Get the code for this item.
     *
     * @return returns possibly null code for this item.
     */
    public IdNameStringString getIdNameStringString() {
        return idNameStringString;
    }

    public List<IdNameStringString> getIdNameStringStrings() {
        return idNameStringStrings;
    }

    public NumberTypeStringString getNumberTypeStringString() {
        return numberTypeStringString;
    }

    /**
     * Get the type of this item.
     *
     * @return the type of item
     */
    public PatientDemographicsItemType getType() {
        return type;
    }

    public List<String> getValues() {
        return values;
    }

    public boolean isMultiSelectItem() {
        return multiSelectItem;
    }

    public boolean isSelectableCategory() {
        return selectableCategory;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Set the demographic code for this item.
     *
     * @param idNameStringString
     */
    public void setIdNameStringString(IdNameStringString idNameStringString) {
        this.idNameStringString = idNameStringString;
    }

    public void setIdNameStringStrings(List<IdNameStringString> idNameStringStrings) {
        this.idNameStringStrings = idNameStringStrings;
    }

    public void setMultiSelectItem(boolean multiSelectItem) {
        this.multiSelectItem = multiSelectItem;
    }

    public void setNumberTypeStringString(NumberTypeStringString numberTypeStringString) {
        this.numberTypeStringString = numberTypeStringString;
    }

    public void setSelectableCategory(boolean selectableCategory) {
        this.selectableCategory = selectableCategory;
    }

    /**
     * Set the type of this item.
     *
     * @param type
     */
    public void setType(PatientDemographicsItemType type) {
        this.type = type;
    }

    /**
     * Set the value of this item.
     *
     * @param values
     */
    public void setValues(List<String> values) {
        this.values = values;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(type);
        // The list flag bytes let null and empty lists be told apart when the item is read back.
        if (values == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(values);
        }
        dest.writeValue(idNameStringString);
        if (idNameStringStrings == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(idNameStringStrings);
        }
        dest.writeValue(numberTypeStringString);
        dest.writeByte((byte) (selectableCategory ? 0x01 : 0x00));
        dest.writeByte((byte) (multiSelectItem ? 0x01 : 0x00));
        dest.writeString(categoryId);
        dest.writeString(displayName);
    }

    public static final Parcelable.Creator<PatientDemographicsItem> CREATOR = new Parcelable.Creator<PatientDemographicsItem>() {
        @Override
        public PatientDemographicsItem createFromParcel(Parcel in) {
            return new PatientDemographicsItem(in);
        }

        @Override
        public PatientDemographicsItem[] newArray(int size) {
            return new PatientDemographicsItem[size];
        }
    };
}
