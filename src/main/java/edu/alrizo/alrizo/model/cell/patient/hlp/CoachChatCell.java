/*
 * Wraps one coach chat info as a COACH_CHAT cell. The constructor that takes a CellType instead
 * lets the caller choose the type and leaves the info null.
 */
package edu.alrizo.alrizo.model.cell.patient.hlp;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.alrizo.model.hlp.CoachChatInfo;

import edu.alrizo.library.model.cell.CellType;

public class CoachChatCell extends BaseCell {
  private CoachChatInfo coachChatInfo;

  public CoachChatCell(CellType cellType) {
    super(cellType);
  }

  public CoachChatCell(final CoachChatInfo coachChatInfo) {
    super(CellType.COACH_CHAT);
    this.coachChatInfo = coachChatInfo;
  }

  public CoachChatInfo getCoachChatInfo() {
    return coachChatInfo;
  }
}
