package epic.mychart.android.library.todo.model;

/**
 * The kind of a to-do change action. The values are the server's ChangeActionType numbers and
 * are what parcels carry; an unknown value reads as Unknown.
 */
public enum ChangeActionType {
    Unknown(0),
    TasksAdded(1),
    MessageSent(2);

    private final int value;

    ChangeActionType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static ChangeActionType fromValue(int value) {
        for (ChangeActionType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return Unknown;
    }
}
