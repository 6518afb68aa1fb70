/*
 * Holds a raw list of objects and a raw map of extra elements, and hasObjects reports whether the
 * list has at least one entry.
 */
package epic.mychart.android.library.customobjects;

import java.util.ArrayList;
import java.util.HashMap;

public class ObjectContainer {
    private ArrayList objectList;
    private HashMap extraElements = new HashMap();

    public void setExtraElements(HashMap extraElements) {
        // Ignoring null keeps the current map, so getExtraElements never returns null.
        if (extraElements != null) {
            this.extraElements = extraElements;
        }
    }

    public void setObjectList(ArrayList objectList) {
        // Ignoring null keeps the list a constructor created, so a null argument leaves the
        // contents unchanged.
        if (objectList != null) {
            this.objectList = objectList;
        }
    }

    public ObjectContainer() {
        this.objectList = new ArrayList();
    }

    public ObjectContainer(int capacity) {
        this.objectList = new ArrayList(capacity);
    }

    public HashMap getExtraElements() {
        return extraElements;
    }

    public ArrayList getObjectList() {
        return objectList;
    }

    public boolean hasObjects() { return objectList != null && objectList.size() > 0; }
}
