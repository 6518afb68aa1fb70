/*
 * Wraps a Document in a DOCUMENT cell and lets it pass through a Parcel. writeToParcel writes the
 * base cell and then the document, and the Parcel constructor, reached through CREATOR, reads them
 * back in that same order.
 */
package edu.alrizo.alrizo.model.cell.patient;

import android.os.Parcel;
import android.os.Parcelable;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.alrizo.model.patient.Document;

public class DocumentsCell extends BaseCell implements Parcelable
{
    public DocumentsCell(CellType cellType)
    {
        super(cellType);
    }

    public DocumentsCell(CellType cellType, String title)
    {
        super(cellType, title);
    }

    /**
     * Stays null when the cell is built with either CellType constructor.
     */
    public Document document;

    public DocumentsCell(Document document)
    {
        super(CellType.DOCUMENT);
        this.document = document;
    }

    /**
     * Restores the base cell's type and title, then the document.
     */
    public DocumentsCell(Parcel in)
    {
        super(in);
        // readValue uses Document's class loader to rebuild the value; it must follow super(in) to
        // match the write order.
        document = (Document) in.readValue(Document.class.getClassLoader());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        // writeValue tags the value's type, so the Document must be a type Parcel.writeValue
        // supports.
        dest.writeValue(document);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<DocumentsCell> CREATOR = new Parcelable.Creator<DocumentsCell>()
    {
        @Override
        public DocumentsCell createFromParcel(Parcel in)
        {
            return new DocumentsCell(in);
        }

        @Override
        public DocumentsCell[] newArray(int size)
        {
            return new DocumentsCell[size];
        }
    };

    public Document getDocument()
    {
        return document;
    }
}
