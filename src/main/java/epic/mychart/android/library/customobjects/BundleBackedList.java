package epic.mychart.android.library.customobjects;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * The items of one list element of a reply, parsed by XmlUtils.parseList, that can travel in a
 * Bundle like the container it extends.
 */
public class BundleBackedList<T> extends BundleObjectContainer {

    public BundleBackedList() {
        super();
    }

    public BundleBackedList(Bundle bundle) {
        super(bundle);
    }

    @SuppressWarnings("unchecked")
    public ArrayList<T> getItems() {
        return (ArrayList<T>) getObjectList();
    }
}
