package epic.mychart.android.library.telemedicine.vidyo;

/**
 * The events of a Vidyo video visit that the application's native callbacks pass to the visit
 * screen's handler, as the message's what value.
 */
public enum VidyoMessageType {
    CALL_ENDED(1),
    CALL_STARTED(2),
    LOGIN_SUCCESSFUL(3),
    LINKENDPOINT_SUCCESSFUL(4),
    LOGOUT(5),
    SHOW_VIDEO(6),
    SHOW_WAITINGROOM(7),
    MUTE_AUDIO(8),
    UNMUTE_AUDIO(9),
    MUTE_VIDEO(10),
    UNMUTE_VIDEO(11),
    SERVER_MUTED_AUDIO(12),
    SERVER_MUTED_VIDEO(13),
    SWITCH_CAMERA(14),
    MSG_BOX(15),
    VIDYO_ERROR(16),
    VIDYO_KICKED_OUT(17),
    VIDYO_LOST_CONNECTION(18);

    private final int value;

    VidyoMessageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
