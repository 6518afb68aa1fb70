package epic.mychart.android.library.general;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import epic.mychart.android.library.R;

/**
 * The name a patient is shown by: its nickname, followed by the service areas it is limited to
 * when it has been refused the others.
 */
public final class NicknameHelper {

    private NicknameHelper() {
    }

    public static String getNicknameFor(Context context, PatientAccess patient, boolean includeRefusedServiceAreas) {
        String nickname = patient.getNickname();
        List serviceAreas = patient.getServiceAreas();
        if (includeRefusedServiceAreas && serviceAreas != null && !serviceAreas.isEmpty()) {
            return context.getString(R.string.wp_refusal_name, nickname, TextUtils.join(", ", serviceAreas));
        }
        return nickname;
    }
}
