package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.brivitra.patientengagement.core.R;

/**
 * Builds the app's toasts; the caller shows them.
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    @NonNull
    public static Toast makeText(@NonNull Context context, @NonNull CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    @NonNull
    public static Toast makeText(Context context, @StringRes int resId, int duration) {
        return makeText(context, context.getString(resId), duration);
    }

    /**
     * A toast telling of an error.
     */
    @NonNull
    public static Toast makeErrorText(@NonNull Context context, @StringRes int resId, int duration) {
        return makeText(context, resId, duration);
    }

    /**
     * A toast telling of an error.
     */
    @NonNull
    public static Toast makeErrorText(@NonNull Context context, @NonNull CharSequence text, int duration) {
        return makeText(context, text, duration);
    }

    /**
     * A toast telling that the server could not handle a request.
     */
    @NonNull
    public static Toast makeGenericServerErrorText(@NonNull Context context, int duration) {
        return makeErrorText(context, R.string.wp_core_generic_server_error, duration);
    }
}
