/*
 * A map from int keys to String values that can be passed through a Parcel. It is written as the
 * entry count followed by each key and string pair in index order, and it is read back in that
 * same order.
 */
package epic.mychart.android.library.customobjects;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

public class SparseStringArray extends SparseArray<String> implements Parcelable{
    public static final Parcelable.Creator<SparseStringArray> CREATOR = new Parcelable.Creator<SparseStringArray>(){
        public SparseStringArray createFromParcel(Parcel in) {
            return new SparseStringArray(in);
        }
        public SparseStringArray[] newArray(int i) {
            return new SparseStringArray[i];
        }
    };
    /**
     * Initial size hint; in the Parcel constructor it equals the stored entry count, so it also
     * bounds the read loop.
     */
    private final int capacity;

    public SparseStringArray(int capacity) {
        super(capacity);
        this.capacity = capacity;
    }

    public SparseStringArray(){
        this(10);
    }

    public SparseStringArray(Parcel in){
        this(in.readInt());
        // Reads exactly as many pairs as writeToParcel wrote; keys arrive ascending, so append
        // stays in sorted order.
        for(int i = 0; i < capacity; i++){
            append(in.readInt(), in.readString());
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(size());
        for(int i = 0; i < size(); i++){
            parcel.writeInt(keyAt(i));
            parcel.writeString(valueAt(i));
        }
    }
}
