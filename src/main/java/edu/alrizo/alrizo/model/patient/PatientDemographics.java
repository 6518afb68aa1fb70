package edu.alrizo.alrizo.model.patient;

import android.os.Parcel;
import android.os.Parcelable;

import edu.alrizo.library.utility.DateTime;
import edu.alrizo.alrizo.model.Address;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Contains a list of demographic information for a patient.
 *
 * Order of sections and fields appear as follows:
 *
 * Address
 *     Street Address
 *     City
 *     State
 *     Zip Code
 *     County
 *     Country
 * Contact Information
 *     Home Phone
 *     Mobile
 *     Work Phone
 *     Work Phone Extension
 *     Email
 *     Verify Email
 * Race, Ethnicity & Language ("Other")
 *     Race
 *     Ethnicity
 *     Language
 * Questionnaire Last Completed (one section per questionnaire)
 *     Last Completed Date
 *
 */

public class PatientDemographics implements Parcelable {

    public List<PatientDemographicsSection> sections;

    /**
     * Convenience enum to easily identify the section when viewing the summary of a patient's
     * demographics.
     */
    public enum PatientDemographicsSectionType {
        ADDRESS,
        CONTACT_INFO,
        OTHER,
        QUESTIONNAIRE,
        UNKNOWN;
    };

    /**
     * Convenience enumeration to be used when viewing the contents and changing values.
     */
    public enum PatientDemographicsItemType {
        STREET_ADDRESS,
        CITY,
        STATE,
        ZIP_CODE,
        COUNTY,
        COUNTRY,
        HOME_PHONE,
        MOBILE_PHONE,
        WORK_PHONE,
        WORK_PHONE_EXTENSION,
        EMAIL,
        VERIFY_EMAIL,
        RACE,
        ETHNICITY,
        LANGUAGE,
        QUESTIONNAIRE_LAST_COMPLETED,
        UNKNOWN;
    }

    /**
     * Constructor to set the demographics and questionnaire information
     */
    public PatientDemographics(Demographics demographics, List<Questionnaire> questionnaire) {
        sections = new ArrayList<>();

        populateSections(demographics, questionnaire);
    }

    /**
     * Creates a concrete PatientDemographic object from its previously parcelable
     * representation.
     * @param in
     */
    public PatientDemographics(Parcel in) {
        // A leading 0x01 flag means a list follows, and 0x00 means the sections were null when
        // written. This must stay in step with writeToParcel.
        if (in.readByte() == 0x01) {
            sections = new ArrayList<>();
            in.readList(sections, PatientDemographicsSection.class.getClassLoader());
        } else {
            sections = null;
        }
    }

    /**
     * Utility method to find a phone number given a type.  This method is used because Demographics
     * returns a list of phone number types, and we want to display them on distinct rows so they can
     * be modified easily.
     *
     * @param phoneType
     * @param phones
     *
     * @return the first phone of the given type, or null if none is found
     */
    public final NumberTypeStringString findPhone(String phoneType, List<NumberTypeStringString> phones) {
        // Returns null when no entry matches or when either argument is null. The caller stores
        // that null in the item.
        NumberTypeStringString phone = null;

        if (phones != null && phoneType != null) {
            for (NumberTypeStringString phoneValue : phones) {
                // Type matching ignores case. A null type on any phone entry in the list throws
                // here.
                if (phoneValue.getType().equalsIgnoreCase(phoneType)) {
                    phone = phoneValue;
                    // Matching entries are retyped in place, so the caller's phone object ends up
                    // with the short code ("home", "cell", "work") rather than the display label.
                    if (phoneType.equalsIgnoreCase("Home Phone")) {
                        phone.setType("home");
                        break;
                    } else if (phoneType.equalsIgnoreCase("Mobile")) {
                        phone.setType("cell");
                        break;
                    } else if (phoneType.equalsIgnoreCase("Work Phone")) {
                        phone.setType("work");
                        break;
                    } else if (phoneType.equalsIgnoreCase("work")) {
                        // Takes the first "x" followed by digits from the lowercased number. For
                        // example, "555-1234 X42" gives "42", and no match gives "".
                        Pattern workPhonePattern = Pattern.compile("x\\d+");
                        Matcher matcher = workPhonePattern.matcher(phoneValue.getNumber().toLowerCase());
                        // A new object is built so the stored work phone keeps its full number,
                        // while this one carries only the extension.
                        phone = new NumberTypeStringString();
                        phone.setType("work");
                        if (matcher.find()) {
                            phone.setNumber(matcher.group().replace("x", ""));
                        } else {
                            phone.setNumber("");
                        }
                        break;
                    } else {
                        break;
                    }
                }
            }
        }

        return phone;
    }

    /**
     * Utility method to validate the required member fields are not null.
     * @param demographics
     * @param questionnaires
     * @return boolean
     */
    public final boolean hasRequiredFields(Demographics demographics, List<Questionnaire> questionnaires) {
        // Phones, emails and the other codes may be null. Only the demographics, its address and
        // the questionnaire list are required.
        return demographics != null && demographics.getAddress() != null &&
                questionnaires != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Setter method to add a section of information. The order of the section is based on the
     * call order of this method within {@link #populateSections(Demographics, List)}
     * @param address
     */
    public final void addAddressSection(Address address) {
        PatientDemographicsSection section = new PatientDemographicsSection();
        section.setSectionType(PatientDemographicsSectionType.ADDRESS);
        // The items are added in the order shown in the class description. Screens that list items
        // by position depend on this order.
        section.addItem(new PatientDemographicsItem(PatientDemographicsItemType.STREET_ADDRESS,
                address.getStreetAddress()));
        section.addItem(new PatientDemographicsItem(PatientDemographicsItemType.CITY,
                address.getCity()));
        // The third argument is the category id of the selectable list this code comes from.
        section.addItem(new PatientDemographicsItem(PatientDemographicsItemType.STATE,
                address.getStateCde(), "States"));
        section.addItem(new PatientDemographicsItem(PatientDemographicsItemType.ZIP_CODE,
                address.getPostalCode()));
        section.addItem(new PatientDemographicsItem(PatientDemographicsItemType.COUNTY,
                address.getCountyCde(), "counties"));
        section.addItem(new PatientDemographicsItem(PatientDemographicsItemType.COUNTRY,
                address.getCountryCde(), "countries"));

        sections.add(section);
    }

    /**
     * Setter method to add a section of contact information. The order of the section is based
     * on the call order of this method within {@link #populateSections(Demographics, List)}
     * @param phones
     * @param emails
     */
    public final void addContactSection(List<NumberTypeStringString> phones, List<String> emails) {
        PatientDemographicsSection section = new PatientDemographicsSection();
        section.setSectionType(PatientDemographicsSectionType.CONTACT_INFO);
        // Order matters: each matching phone is retyped in place, and "Work Phone" must run before
        // the "work" extension lookup so that lookup can find it.
        section.addItem(new PatientDemographicsItem(PatientDemographicsItemType.HOME_PHONE,
                findPhone("Home Phone", phones)));
        section.addItem(new PatientDemographicsItem(PatientDemographicsItemType.MOBILE_PHONE,
                findPhone("Mobile", phones)));
        section.addItem(new PatientDemographicsItem(PatientDemographicsItemType.WORK_PHONE,
                findPhone("Work Phone", phones)));
        section.addItem(new PatientDemographicsItem(PatientDemographicsItemType.WORK_PHONE_EXTENSION,
                findPhone("work", phones)));
        section.addItem(new PatientDemographicsItem(PatientDemographicsItemType.EMAIL,
                emails != null && emails.size() > 0 ? emails.get(0) : ""));
        section.addItem(new PatientDemographicsItem(PatientDemographicsItemType.VERIFY_EMAIL,
                emails != null && emails.size() > 0 ? emails.get(0) : ""));

        sections.add(section);
    }

    /**
     * Setter method to add a section of other demographic information such as race, ethnicity,
     * and language.
     * The order of the section is based on the call order of this method within
     * {@link #populateSections(Demographics, List)}
     * @param ethnicity
     * @param language
     * @param races
     */
    public final void addOtherSection(IdNameStringString ethnicity, IdNameStringString language,
                                 List<IdNameStringString> races) {
        PatientDemographicsSection section = new PatientDemographicsSection();
        section.setSectionType(PatientDemographicsSectionType.OTHER);
        // Race is a multi-select list, unlike ethnicity and language, which hold a single code.
        section.addItem(new PatientDemographicsItem(PatientDemographicsItemType.RACE, races,
                true, "race", true));
        section.addItem(new PatientDemographicsItem(PatientDemographicsItemType.ETHNICITY,
                ethnicity, "ethnic"));
        section.addItem(new PatientDemographicsItem(PatientDemographicsItemType.LANGUAGE,
                language, "language"));

        sections.add(section);
    }

    /**
     * Method to obtain a Demographics object that represents this patient demographic information.
     * @return a concrete Demographics object.
     */
    public Demographics getDemographicsObject() {
        Demographics demographics = new Demographics();
        if (sections != null) {
            for (PatientDemographicsSection section : sections) {
                if (section.getItems() != null) {
                    // Questionnaire and unknown sections are not written back into the
                    // Demographics.
                    switch (section.getSectionType()) {
                        case ADDRESS:
                            Address address = new Address();
                            for (PatientDemographicsItem item : section.getItems()) {
                                switch (item.getType()) {
                                    case STREET_ADDRESS:
                                        // A street address can span several lines, so the whole
                                        // value list is kept.
                                        address.setStreetAddress(item.getValues());
                                        break;
                                    case CITY:
                                        // Anything other than exactly one value, including an
                                        // empty list, becomes "".
                                        if (item.getValues() != null && item.getValues().size() == 1) {
                                            address.setCity(item.getValues().get(0));
                                        } else {
                                            address.setCity("");
                                        }
                                        break;
                                    case STATE:
                                        address.setStateCde(item.getIdNameStringString());
                                        break;
                                    case ZIP_CODE:
                                        if (item.getValues() != null && item.getValues().size() == 1) {
                                            address.setPostalCode(item.getValues().get(0));
                                        } else {
                                            address.setPostalCode("");
                                        }
                                        break;
                                    case COUNTY:
                                        address.setCountyCde(item.getIdNameStringString());
                                        break;
                                    case COUNTRY:
                                        address.setCountryCde(item.getIdNameStringString());
                                        break;
                                }
                            }
                            demographics.setAddress(address);
                            break;
                        case CONTACT_INFO:
                            List<NumberTypeStringString> phones = new ArrayList<>();
                            for (PatientDemographicsItem item : section.getItems()) {
                                switch (item.getType()) {
                                    // Empty or null numbers are dropped. The work extension item
                                    // is not written back as a phone.
                                    case HOME_PHONE:
                                    case MOBILE_PHONE:
                                    case WORK_PHONE:
                                        if (item.getNumberTypeStringString() != null && item.getNumberTypeStringString().getNumber() != null && !item.getNumberTypeStringString().getNumber().isEmpty()) {
                                            phones.add(item.getNumberTypeStringString());
                                        }
                                        break;
                                    case EMAIL:
                                        // Verify email is ignored, and only the first email value
                                        // is sent back.
                                        demographics.setEmails(Collections.singletonList(item.getValues() != null && item.getValues().size() == 1 ? item.getValues().get(0) : ""));
                                        break;
                                }
                            }
                            // Phones are always set, even to an empty list, whenever a contact
                            // section exists.
                            demographics.setPhones(phones);
                            break;
                        case OTHER:
                            for (PatientDemographicsItem item : section.getItems()) {
                                switch (item.getType()) {
                                    case RACE:
                                        demographics.setRaces(item.getIdNameStringStrings());
                                        break;
                                    case ETHNICITY:
                                        demographics.setEthnicityCode(item.getIdNameStringString());
                                        break;
                                    case LANGUAGE:
                                        demographics.setLanguageCode(item.getIdNameStringString());
                                        break;
                                }
                            }
                            break;
                    }
                }
            }
        }

        return demographics;
    }

    /**
     * Get the list of sections of these patient demographics.
     *
     * @return returns a possibly null list of patient demographics sections.
     */
    public List<PatientDemographicsSection> getSections() {
        return sections;
    }

    /**
     * Setter method to add the questionnaire and last completed display date. The order of the
     * section is based on the call order of this method within {@link #populateSections(Demographics, List)}
     * @param questionnaire
     */
    public final void addQuestionnaireSection(Questionnaire questionnaire) {
        PatientDemographicsSection section = new PatientDemographicsSection(
                PatientDemographicsSectionType.QUESTIONNAIRE, questionnaire);
        // Shows the questionnaire's update date in the slash-separated cell format.
        section.addItem(new PatientDemographicsItem(PatientDemographicsItemType.QUESTIONNAIRE_LAST_COMPLETED,
                DateTime.convertDateToString(questionnaire.getUpdateDate(),
                        DateTime.cellDateSlahesFormatter)));
        sections.add(section);
    }

    /**
     * Utility method to populate the sections appropriately for the data that is being passed.
     *
     * @param demographics
     * @param questionnaire
     */
    public final void populateSections(Demographics demographics, List<Questionnaire> questionnaire) {
        // If a required field is missing, no sections are added and the list stays empty rather
        // than null.
        if (hasRequiredFields(demographics, questionnaire)) {
            // Set the address section.
            addAddressSection(demographics.getAddress());
            // Contact Info section
            addContactSection(demographics.getPhones(), demographics.getEmails());
            // Race, ethnicity and language section.
            addOtherSection(demographics.getEthnicityCode(), demographics.getLanguageCode(), demographics.getRaces());
            // One section per questionnaire.
            for (int index = 0; index < questionnaire.size(); index++) {
                addQuestionnaireSection(questionnaire.get(index));
            }
        }
    }

    /**
     * Set the demographic information for this patient.
     *
     * @param sections
     */
    public void setSections(List<PatientDemographicsSection> sections) {
        this.sections = sections;
    }

    /**
     * Concrete parcelable interface implementation methods
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes a presence flag first so a null list survives the round trip. The Parcel
        // constructor reads it in the same order.
        if (sections == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(sections);
        }
    }

    public static final Parcelable.Creator<PatientDemographics> CREATOR = new Parcelable.Creator<PatientDemographics>() {
        @Override
        public PatientDemographics createFromParcel(Parcel in) {
            return new PatientDemographics(in);
        }

        @Override
        public PatientDemographics[] newArray(int size) {
            return new PatientDemographics[size];
        }
    };
}
