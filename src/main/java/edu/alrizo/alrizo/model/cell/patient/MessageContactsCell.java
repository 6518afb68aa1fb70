/*
 * Holds one message contact in a base cell, typed MESSAGE_CONTACT when built from a contact. Both
 * the base cell and the contact pass through a Parcel.
 */
package edu.alrizo.alrizo.model.cell.patient;

import android.os.Parcel;
import android.os.Parcelable;

import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.alrizo.model.patient.MessageContact;

import edu.alrizo.library.model.cell.CellType;

public class MessageContactsCell extends BaseCell implements Parcelable {
    private MessageContact contact;

    /**
     * The contact stays null for cells of any other type, so callers of getContact must handle
     * null.
     */
    public MessageContactsCell(CellType type) {
        super(type);
    }

    public MessageContactsCell(MessageContact contact) {
        super(CellType.MESSAGE_CONTACT);
        this.contact = contact;
    }

    public MessageContact getContact() { return this.contact; }

    /**
     * Reads the base cell's type and title, then contact, matching writeToParcel.
     */
    private MessageContactsCell(Parcel parcel) {
        super(parcel);
        this.contact = (MessageContact)parcel.readValue(MessageContact.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeValue records the contact after the base cell, null included. The private
        // constructor reads it back with readValue and casts it.
        dest.writeValue(this.contact);
    }

    public static final Creator<MessageContactsCell> CREATOR = new Creator(){
        @Override
        public MessageContactsCell createFromParcel(Parcel parcel) {
            return new MessageContactsCell(parcel);
        }

        @Override
        public MessageContactsCell[] newArray(int size) {
            return new MessageContactsCell[size];
        }
    };

}
