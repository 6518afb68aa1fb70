/*
 * Holds a title, an icon and a package name for one share target row. getTitle returns this
 * class's own title field, and the (title, drawable) constructor sets only these fields, so the
 * base part comes from BaseCell's no-argument constructor.
 */
package edu.alrizo.alrizo.model.cell;

import android.graphics.drawable.Drawable;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.library.model.cell.CellType;

public class ShareCell extends BaseCell
{
    public ShareCell()
    {
        super();
    }

    public ShareCell(CellType cellType)
    {
        super(cellType);
    }

    public ShareCell(String title, Drawable drawable)
    {
        this.title = title;
        this.drawable = drawable;
    }

    public String title;

    public Drawable getDrawable()
    {
        return drawable;
    }

    public void setDrawable(Drawable drawable)
    {
        this.drawable = drawable;
    }

    public Drawable drawable;

    public String getPackageName()
    {
        return packageName;
    }

    public void setPackageName(String packageName)
    {
        this.packageName = packageName;
    }

    public String packageName;

    @Override
    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }
}
