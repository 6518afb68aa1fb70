/*
 * Lists the streaming states a video session can report, each tied to the integer code used on the
 * wire and in Parcels.
 */
package epic.mychart.android.library.telemedicine;

public enum VideoStreamStatus {
    Undefined(-1),
    Play(0),
    PauseBothOriginator(1),
    PauseBoth(2),
    PauseVideoOriginator(3),
    PauseVideo(4),
    PauseAudioOriginator(5),
    PauseAudio(6),
    Privacy(7),
    PrivacyAndMute(8);

    public int value;

    VideoStreamStatus(int value) { this.value = value; }

    public int getValue() { return value; }

    /**
     * A value that is not an integer, including null, falls back to Undefined instead of throwing.
     */
    public static VideoStreamStatus getEnum(String value) {
        try { return getEnum(Integer.valueOf(value)); }
        catch (NumberFormatException e) { return Undefined; }
    }

    public static VideoStreamStatus getEnum(int value) {
        // Codes 0 through 8 map to their constants; any other number, such as -1 or 9, gives
        // Undefined.
        switch (value) {
            case 0: return Play;
            case 1: return PauseBothOriginator;
            case 2: return PauseBoth;
            case 3: return PauseVideoOriginator;
            case 4: return PauseVideo;
            case 5: return PauseAudioOriginator;
            case 6: return PauseAudio;
            case 7: return Privacy;
            case 8: return PrivacyAndMute;
            default: return Undefined;
        }
    }
}
