/*
 * Holds what the message composing screen needs for one cell: its text, a list of attachment
 * cells, and saved and urgent flags. Which fields are filled depends on the constructor used and,
 * for text, on the cell type. Only text and saved can be changed after construction.
 */
package edu.alrizo.alrizo.model.cell.patient;

import edu.alrizo.library.model.cell.BaseCell;

import java.util.List;

import edu.alrizo.library.model.cell.CellType;

/**
 * Class representing data for a single message cards cell.
 */
public class SendMessageCell extends BaseCell {
  private String text;
  private List<MessageAttachmentCell> attachments;
  private boolean saved = false;
  private boolean urgent = false;

  private SendMessageCell() {
    super();
  }

  public SendMessageCell(CellType cellType) {
    super(cellType);
  }

  public SendMessageCell(CellType cellType, String text) {
    super(cellType);
    
    // Text is kept only for MESSAGE_RECIPIENT, MESSAGE_SUBJECT and MESSAGE. For example, a
    // MESSAGE_SUBJECT cell ends with text set, while any other type leaves it null until setText
    // is called.
    switch (cellType) {
	  	case MESSAGE_RECIPIENT:
	  		this.text = text;
	  		break;	
	  	case MESSAGE_SUBJECT:
	  	  this.text = text;
	  	case MESSAGE:
	  	  this.text = text;	  	  
	  	default:
	      break;	
    }        
  }  
  
  /**
   * The list is stored as given; text stays null.
   */
  public SendMessageCell(CellType cellType, List<MessageAttachmentCell> attachments) {
    super(cellType);
    this.attachments = attachments; 
  }  
  
  /**
   * Delegates so that the same cell type filter applies to text; urgent is set only here.
   */
  public SendMessageCell(final CellType cellType, final String text, boolean urgent) {
    this(cellType, text);
    this.urgent = urgent;    
  }

  public String getText() {
    return text;
  }
  
  public void setText(String text) {
    this.text = text;
  }
    
  public List<MessageAttachmentCell> getAttachments() {
  	return attachments;
  }

  public boolean getSaved() {
    return saved;
  }
  
  public void setSaved(boolean saved) {
    this.saved = saved;
  }  
  
  public boolean getUrgent() {
    return urgent;
  }    
}
