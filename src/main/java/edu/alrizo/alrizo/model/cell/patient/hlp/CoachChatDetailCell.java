/*
 * Holds one of two kinds of chat detail: a title and body text under a caller-chosen type, or a
 * single chat message tagged COACH_CHAT_MESSAGE. Whichever constructor is used, the other kind's
 * field stays null.
 */
package edu.alrizo.alrizo.model.cell.patient.hlp;

import edu.alrizo.library.model.cell.BaseCell;

import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.alrizo.model.hlp.CoachChatMessage;

public class CoachChatDetailCell extends BaseCell {
  private String body;
  private CoachChatMessage message;

  public CoachChatDetailCell(CellType cellType) {
    super(cellType);
  }

  /**
   * The title goes to the base cell; only the body is kept here.
   */
  public CoachChatDetailCell(CellType cellType, String title, String body) {
    super(cellType, title);
    this.body = body;
  }

  public CoachChatDetailCell(final CoachChatMessage message) {
    super(CellType.COACH_CHAT_MESSAGE);
    this.message = message;
  }

  public String getBody() {
    return body;
  }

  public CoachChatMessage getMessage() {
    return message;
  }
}
