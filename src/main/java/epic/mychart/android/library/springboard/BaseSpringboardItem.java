/*
 * Holds a springboard item's title and id, with setters and Parcel read and write support;
 * subclasses must supply the icon and intent that SpringboardItem declares.
 */
package epic.mychart.android.library.springboard;

import android.os.Parcel;

public abstract class BaseSpringboardItem implements SpringboardItem {
    private String title;
    private int id;

    public BaseSpringboardItem(String title, int id) {
        this.title = title;
        this.id = id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Reads the title and then the id, the same order writeToParcel writes them, so changing
     * either order breaks restoring an item.
     */
    public BaseSpringboardItem(Parcel in) {
        title = in.readString();
        id = in.readInt();
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeInt(id);
    }
}
