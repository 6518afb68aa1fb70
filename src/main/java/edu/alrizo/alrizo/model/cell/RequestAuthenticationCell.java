/*
 * Carries either texts (title, subtitle, two button labels) or a RequestAuthenticationHeader for
 * one row. Each constructor picks which fields are filled: the two-argument one sets the three
 * texts to empty strings, the five-argument one takes them, and the header one fixes the type to
 * REQUEST_AUTHENTICATION_HEADER and leaves the texts null.
 */
package edu.alrizo.alrizo.model.cell;

import androidx.annotation.NonNull;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.alrizo.fragment.today.RequestAuthenticationFragment;

public class RequestAuthenticationCell extends BaseCell
{
    public RequestAuthenticationCell(CellType cellType)
    {
        super(cellType);
    }

    public RequestAuthenticationCell(CellType cellType, String title)
    {
        super(cellType, title);
        // Empty strings here mean the getters return "" instead of null; the single CellType
        // constructor leaves these fields null.
        subtitle = "";
        buttonTextOne = "";
        buttonTextTwo = "";
    }

    public String buttonTextOne;
    public String buttonTextTwo;
    public String subtitle;
    public RequestAuthenticationFragment.RequestAuthenticationHeader header;

    public RequestAuthenticationCell(CellType cellType, String title,
                                     String subtitle, String buttonTextOne,
                                     String buttonTextTwo)
    {
        super(cellType, title);
        this.subtitle = subtitle;
        this.buttonTextOne = buttonTextOne;
        this.buttonTextTwo = buttonTextTwo;
    }

    /**
     * The cell type is fixed and only the header is stored; subtitle and button texts stay null.
     */
    public RequestAuthenticationCell(@NonNull RequestAuthenticationFragment.RequestAuthenticationHeader header)
    {
        super(CellType.REQUEST_AUTHENTICATION_HEADER);
        this.header = header;
    }

    public String getButtonTextOne()
    {
        return buttonTextOne;
    }

    public String getButtonTextTwo()
    {
        return buttonTextTwo;
    }

    public RequestAuthenticationFragment.RequestAuthenticationHeader getHeader()
    {
        return header;
    }

    public String getSubtitle()
    {
        return subtitle;
    }

    public void setSubtitle(String subtitle)
    {
        this.subtitle = subtitle;
    }
}
