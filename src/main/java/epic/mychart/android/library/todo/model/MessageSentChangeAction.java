/*
 * A change action recording whether a message was sent and to which provider. It is parceled as
 * the action type's int value, a one-element boolean array holding sent, and then the provider.
 * The Parcel constructor reads these back in that same order, so both methods must change
 * together.
 */
package epic.mychart.android.library.todo.model;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.sharedmodel.Provider;

/**
 * Change action for a message that has been sent
 */
public class MessageSentChangeAction extends ChangeAction implements Parcelable {

    /**
     * Package-private, and left as false and null when the no-argument constructor is used.
     */
    boolean sent;
    Provider provider;

    public MessageSentChangeAction() {
        super();
    }

    public MessageSentChangeAction(ChangeActionType type, boolean sent, Provider provider) {
        super(type);
        this.sent = sent;
        this.provider = provider;
    }

    public MessageSentChangeAction(Parcel parcel) {
        // The type is stored as its int value and mapped back with fromValue.
        this.actionType = ChangeActionType.fromValue(parcel.readInt());
        boolean[] b = new boolean[1];
        parcel.readBooleanArray(b);
        // A one-element array is used because writeToParcel writes sent that way.
        this.sent = b[0];

        this.provider = parcel.readParcelable(Provider.class.getClassLoader());
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(actionType.getValue());
        dest.writeBooleanArray(new boolean[]{sent});
        dest.writeParcelable(provider, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Get if the message was sent
     * @return boolean flag if message was sent
     */
    public boolean isSent() {
        return sent;
    }

    /**
     * Get the provider of this action
     * @return provider
     */
    public Provider getProvider() {
        return provider;
    }

    public static final Parcelable.Creator<MessageSentChangeAction> CREATOR = new Parcelable.Creator<MessageSentChangeAction>() {
        public MessageSentChangeAction createFromParcel(Parcel in) {
            return new MessageSentChangeAction(in);
        }

        public MessageSentChangeAction[] newArray(int size) {
            return new MessageSentChangeAction[size];
        }
    };
}
