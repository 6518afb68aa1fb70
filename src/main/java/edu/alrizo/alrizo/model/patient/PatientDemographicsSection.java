package edu.alrizo.alrizo.model.patient;

import android.os.Parcel;
import android.os.Parcelable;

import edu.alrizo.alrizo.model.patient.PatientDemographics.PatientDemographicsSectionType;

import java.util.ArrayList;
import java.util.List;

/**
 * Section of patient demographics data.
 */

public class PatientDemographicsSection implements Parcelable {

    /**
     * Sections start as UNKNOWN until setSectionType or the typed constructor assigns a type.
     */
    public PatientDemographicsSectionType sectionType = PatientDemographicsSectionType.UNKNOWN;
    public List<PatientDemographicsItem> items;
    public Questionnaire questionnaire;

    public PatientDemographicsSection() {
        // The list starts empty so addItem can be called immediately. A section read from a parcel
        // may instead have null items, and addItem then throws.
        items = new ArrayList<>();
    }

    /**
     * Creates a concrete PatientDemographicsSection with a given section type and questionnaire.
     * @param sectionType
     * @param questionnaire
     */
    public PatientDemographicsSection(PatientDemographicsSectionType sectionType, Questionnaire questionnaire) {
        // The default constructor is called first so the item list exists before anything is
        // added.
        this();
        this.sectionType = sectionType;
        this.questionnaire = questionnaire;
    }

    /**
     * Creates a concrete PatientDemographicsSection as a result of parsing a parcel.
     * @param in
     */
    public PatientDemographicsSection(Parcel in) {
        // Read order is items flag and list, then section type, then questionnaire. This must
        // match writeToParcel.
        if (in.readByte() == 0x01) {
            items = new ArrayList<>();
            in.readList(items, PatientDemographicsItem.class.getClassLoader());
        } else {
            items = null;
        }
        sectionType = (PatientDemographicsSectionType) in.readValue(PatientDemographicsSectionType.class.getClassLoader());
        // The questionnaire is non-null only for questionnaire sections built by
        // addQuestionnaireSection.
        questionnaire = (Questionnaire) in.readValue(Questionnaire.class.getClassLoader());
    }

    /**
     * Method to add an item to this section of patient demographric items.
     * @param item
     */
    public void addItem(PatientDemographicsItem item) {
        items.add(item);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Items that are part of this section.
     *
     * @return possibly null list of items for this section.
     */
    public List<PatientDemographicsItem> getItems() {
        return items;
    }

    /**
     * Questionnaire if one is present for this section.
     * @return Information from this questionnaire.
     */
    public Questionnaire getQuestionnaire() {
        return questionnaire;
    }

    /**
     * Obtain the type of this section.
     *
     * @return the section type.
     */
    public PatientDemographicsSectionType getSectionType() {
        return sectionType;
    }

    /**
     * Set the items that are part of this sections.
     *
     * @param items
     */
    public void setItems(List<PatientDemographicsItem> items) {
        this.items = items;
    }

    /**
     * Sets the section type for this section.
     * @param sectionType
     */
    public void setSectionType(PatientDemographicsSectionType sectionType) {
        this.sectionType = sectionType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Items are written behind a presence flag so a null list survives the round trip.
        if (items == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(items);
        }
        dest.writeValue(sectionType);
        dest.writeValue(questionnaire);
    }

    public static final Parcelable.Creator<PatientDemographicsSection> CREATOR = new Parcelable.Creator<PatientDemographicsSection>() {
        @Override
        public PatientDemographicsSection createFromParcel(Parcel in) {
            return new PatientDemographicsSection(in);
        }

        @Override
        public PatientDemographicsSection[] newArray(int size) {
            return new PatientDemographicsSection[size];
        }
    };
}
