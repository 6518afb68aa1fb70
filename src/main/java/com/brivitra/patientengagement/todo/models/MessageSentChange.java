/*
 * Change event recording that a message was sent, together with the contacted escalation provider
 * and whether single-recipient information was available. It is built either from those three
 * values or from a Parcel. The Parcel form holds the change type, a one-element boolean array and
 * the provider, in that order.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageSentChange extends ChangeEvent implements Parcelable {

    EscalationProvider provider;
    private boolean singleRecipientAvailable;

    public MessageSentChange(){}

    public MessageSentChange(ChangeType type, boolean singleRecipientAvailable, EscalationProvider provider) {
        super(type);
        this.singleRecipientAvailable = singleRecipientAvailable;
        this.provider = provider;
    }

    public MessageSentChange(Parcel in){
        // The inherited change type is restored from its integer value. These reads must match the
        // write order in writeToParcel.
        changeType = ChangeType.fromInt(in.readInt());
        boolean[] bools = new boolean[1];
        in.readBooleanArray(bools);
        singleRecipientAvailable = bools[0];
        provider = (EscalationProvider)in.readParcelable(EscalationProvider.class.getClassLoader());
    }

    public EscalationProvider getProvider() {
        return provider;
    }

    public boolean isSingleRecipientAvailable() {
        return singleRecipientAvailable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MessageSentChange> CREATOR = new Creator<MessageSentChange>() {
        @Override
        public MessageSentChange createFromParcel(Parcel in) {
            return new MessageSentChange(in);
        }

        @Override
        public MessageSentChange[] newArray(int size) {
            return new MessageSentChange[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeInt(changeType.getValue());
        boolean[] bools = new boolean[1];
        bools[0] = singleRecipientAvailable;
        out.writeBooleanArray(bools);
        out.writeParcelable(provider, i);
    }
}
