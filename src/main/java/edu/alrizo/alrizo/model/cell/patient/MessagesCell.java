/*
 * Wraps one Message as a base cell of type MESSAGE, or builds a type-only cell with no message.
 * The base cell is parcelled before the message.
 */
package edu.alrizo.alrizo.model.cell.patient;

import android.os.Parcel;
import android.os.Parcelable;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.alrizo.model.patient.Message;

import edu.alrizo.library.model.cell.CellType;

public class MessagesCell extends BaseCell implements Parcelable {
    private Message message;

    /**
     * message is left null.
     */
    public MessagesCell(CellType type) {
        super(type);
    }

    public MessagesCell(Message message) {
        super(CellType.MESSAGE);
        this.message = message;
    }

    public Message getMessage() { return this.message; }

    /**
     * Reads the base cell's type and title, then message, to match writeToParcel.
     */
    private MessagesCell(Parcel parcel) {
        super(parcel);
        this.message = (Message)parcel.readValue(Message.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeValue accepts a null message, so type-only cells parcel too. This order must stay
        // in step with the private parcel constructor.
        dest.writeValue(this.message);
    }

    public static final Creator<MessagesCell> CREATOR = new Creator<MessagesCell>(){
        @Override
        public MessagesCell createFromParcel(Parcel parcel) {
            return new MessagesCell(parcel);
        }

        @Override
        public MessagesCell[] newArray(int size) {
            return new MessagesCell[size];
        }
    };
}
