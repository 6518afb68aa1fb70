package epic.mychart.android.library.prelogin;

import kotlin.time.Duration;
import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

public abstract class DurationConstants {
    public static final long getOneSecond() {
        return oneSecond;
    }

    /**
     * Kotlin Duration is an inline class seen from Java as a long. This holds one second in that
     * raw encoding, not as a millisecond count.
     */
    private static final long oneSecond;

    static {
        Duration.Companion companion = Duration.Companion;
        oneSecond = DurationKt.toDuration(1, DurationUnit.SECONDS);
    }
}
