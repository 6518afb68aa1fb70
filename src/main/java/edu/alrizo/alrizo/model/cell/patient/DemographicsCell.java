/*
 * Models one row of a patient demographics list. HEADER cells carry a title, a section type and
 * optionally a Questionnaire, while ITEM cells carry a title plus one value: a display string, an
 * IdNameStringString or a NumberTypeStringString. Each constructor fills only the fields for its
 * kind and leaves the rest null, so readers must check which value is present.
 */
package edu.alrizo.alrizo.model.cell.patient;

import android.os.Parcelable;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.alrizo.model.patient.IdNameStringString;
import edu.alrizo.alrizo.model.patient.NumberTypeStringString;
import edu.alrizo.alrizo.model.patient.PatientDemographics;
import edu.alrizo.alrizo.model.patient.Questionnaire;

import java.util.List;

public class DemographicsCell extends BaseCell implements Parcelable
{
    public DemographicsCell(CellType cellType)
    {
        super(cellType);
    }

    public String displayValue;
    public IdNameStringString idNameStringString;
    public NumberTypeStringString numberTypeStringString;
    public PatientDemographics.PatientDemographicsSectionType sectionType;
    /**
     * No constructor or setter fills this list or displayValues; they stay null unless a caller
     * assigns the public fields directly.
     */
    public List<IdNameStringString> idNameStringStrings = null;
    public List<String> displayValues;
    public Questionnaire questionnaire;

    /**
     * Header row: sets only the section type, so the questionnaire stays null.
     */
    public DemographicsCell(String title, PatientDemographics.PatientDemographicsSectionType sectionType)
    {
        super(CellType.HEADER, title);
        this.sectionType = sectionType;
    }

    public DemographicsCell(String title, PatientDemographics.PatientDemographicsSectionType sectionType, Questionnaire questionnaire)
    {
        super(CellType.HEADER, title);
        this.sectionType = sectionType;
        this.questionnaire = questionnaire;
    }

    /**
     * Plain text item; setDisplayValue can later replace the text on the same cell.
     */
    public DemographicsCell(String title, String displayValue)
    {
        super(CellType.ITEM, title);
        this.displayValue = displayValue;
    }

    /**
     * Item row whose value is an IdNameStringString; displayValue stays null.
     */
    public DemographicsCell(String title, IdNameStringString idNameStringString)
    {
        super(CellType.ITEM, title);
        this.idNameStringString = idNameStringString;
    }

    /**
     * Item row whose value is a NumberTypeStringString; displayValue stays null.
     */
    public DemographicsCell(String title, NumberTypeStringString numberTypeStringString)
    {
        super(CellType.ITEM, title);
        this.numberTypeStringString = numberTypeStringString;
    }

    public String getDisplayValue()
    {
        return displayValue;
    }

    public List<String> getDisplayValues()
    {
        return displayValues;
    }

    public IdNameStringString getIdNameStringString()
    {
        return idNameStringString;
    }

    public List<IdNameStringString> getIdNameStringStrings()
    {
        return idNameStringStrings;
    }

    public NumberTypeStringString getNumberTypeStringString()
    {
        return numberTypeStringString;
    }

    public Questionnaire getQuestionnaire()
    {
        return questionnaire;
    }

    public PatientDemographics.PatientDemographicsSectionType getSectionType()
    {
        return sectionType;
    }

    public void setDisplayValue(String displayValue)
    {
        this.displayValue = displayValue;
    }
}
