/*
 * Carries an ObjectContainer's list and extra-element map through an Android Bundle: toBundle
 * writes both under fixed string keys, and the Bundle constructor reads them back from the same
 * keys.
 */
package epic.mychart.android.library.customobjects;

import android.os.Bundle;

import java.util.HashMap;

public class BundleObjectContainer extends ObjectContainer {

    public BundleObjectContainer() {
        super();
    }

    public BundleObjectContainer(int capacity) {
        super(0);
    }

    /**
     * The implicit super() call starts with an empty list, and the setters ignore null, so a key
     * missing from the bundle keeps the defaults.
     */
    public BundleObjectContainer(Bundle bundle) {
        setObjectList(bundle.getParcelableArrayList("Parcel objectList"));
        setExtraElements((HashMap) bundle.getSerializable("Parcel extraElements"));
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("Parcel extraElements", getExtraElements());
        bundle.putParcelableArrayList("Parcel objectList", getObjectList());
        return bundle;
    }
}
