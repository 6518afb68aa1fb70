/*
 * Wraps one questionnaire and a selected flag as a cell of type QUESTIONNAIRE, and parcels both
 * after the base cell's fields. The questionnaire goes through writeValue and readValue, so Parcel
 * must be able to write its type. The flag travels as a single byte.
 */
package edu.alrizo.alrizo.model.cell.patient;

import android.os.Parcel;
import android.os.Parcelable;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.alrizo.model.patient.Questionnaire;

import edu.alrizo.library.model.cell.CellType;

/**
 * Class representing a questionnaires cell.
 */
public class QuestionnairesCell extends BaseCell implements Parcelable {
  private Questionnaire questionnaire;
  private boolean selected;

  /**
   * Lets the caller pick the cell type; the questionnaire stays null and selected stays false.
   */
  public QuestionnairesCell (CellType cellType) {
    super(cellType);
  }

  /**
   * New cells start unselected; use the two-argument form to start selected.
   */
  public QuestionnairesCell(final Questionnaire questionnaire) {
    super(CellType.QUESTIONNAIRE);
    this.questionnaire = questionnaire;
    this.selected = false;
  }

	public QuestionnairesCell(final Questionnaire questionnaire, final boolean isSelected) {
    super(CellType.QUESTIONNAIRE);
    this.questionnaire = questionnaire;
    this.selected = isSelected;
  }

	public Questionnaire getQuestionnaire() {
		return questionnaire;
	}

	public boolean getSelected() {
		return selected;
	}

	/**
	 * The base cell's type and title come first; the read order must match writeToParcel.
	 */
	private QuestionnairesCell(final Parcel in) {
		super(in);
		this.questionnaire = (Questionnaire) in.readValue(Questionnaire.class.getClassLoader());
    // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
    this.selected = in.readByte() != 0;
	}

	public static final Parcelable.Creator<QuestionnairesCell> CREATOR = new Parcelable.Creator<QuestionnairesCell>() {
    @Override
    public QuestionnairesCell createFromParcel(final Parcel in) {
      return new QuestionnairesCell(in);
    }

    @Override
    public QuestionnairesCell[] newArray(final int size) {
      return new QuestionnairesCell[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

	@Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    // A null questionnaire is written as a null value and is read back as null.
    dest.writeValue(questionnaire);
    dest.writeByte((byte) (selected ? 1 : 0));
	}
}
