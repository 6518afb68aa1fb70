package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;
import com.google.firebase.messaging.RemoteMessage;

import epic.mychart.android.library.customobjects.AttachmentInfo;
import epic.mychart.android.library.customobjects.StoredFile;
import epic.mychart.android.library.pushnotifications.NotificationActivity;

import java.util.HashMap;

/**
 * Builds the intents that notifications and links open.
 */
public final class IntentFactory {

    private static final String EXTRA_REMOTE_MESSAGE = "epic.mychart.android.library.utilities.NotificationUtil#remotemessage";
    private static final String EXTRA_ORG_ID = "epic.mychart.android.library.utilities.NotificationUtil#orgid";
    private static final String EXTRA_WPR_ID = "epic.mychart.android.library.utilities.NotificationUtil#wprid";

    private IntentFactory() {
    }

    /**
     * Opens {@link NotificationActivity} for a push notification, which handles the message.
     */
    public static Intent createRemoteMessageIntent(@NonNull Context context, @NonNull RemoteMessage message) {
        Intent intent = new Intent(context, NotificationActivity.class);
        intent.putExtra(EXTRA_REMOTE_MESSAGE, message);
        return intent;
    }

    /**
     * Opens {@link NotificationActivity} for a notification of the organization, and of the
     * patient (by WPR id) when one is given.
     */
    public static Intent createNotificationIntent(@NonNull Context context, @Nullable String orgId, @Nullable String wprId) {
        Intent intent = new Intent(context, NotificationActivity.class);
        intent.putExtra(EXTRA_ORG_ID, orgId);
        if (!StringUtils.isNullOrWhiteSpace(wprId)) {
            intent.putExtra(EXTRA_WPR_ID, wprId);
        }
        return intent;
    }

    /**
     * Views the URL in another app; with a MIME type, content of that type.
     */
    public static Intent createViewIntent(@NonNull String url, @Nullable String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (mimeType == null) {
            intent.setData(Uri.parse(url));
        } else {
            intent.setDataAndType(Uri.parse(url), mimeType);
        }
        return intent;
    }

    /**
     * Asks a crop app to crop the picture to outputX by outputY into a new temporary file. The
     * file is kept in uriExternalFileMap (when given) under its URI, which is also stored as the preference
     * "croppedusericonlocation" for the result to find; null when no file can be made.
     */
    @Nullable
    public static Intent createCropIntent(@NonNull Context context, @NonNull AttachmentInfo source, int outputX, int outputY,
                                          @Nullable HashMap uriExternalFileMap, boolean returnData) {
        StoredFile croppedFile = new StoredFile(context, FileUtil.FileType.MYCHART_EXTERNAL_TEMPORARY, "jpg");
        if (!croppedFile.hasFile()) {
            return null;
        }
        Uri croppedUri = croppedFile.getContentUri(context);
        if (uriExternalFileMap != null) {
            uriExternalFileMap.put(croppedUri.toString(), croppedFile);
        }
        AppPreferences.putString("croppedusericonlocation", croppedUri.toString());

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source.getUriForContext(context), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", outputX);
        intent.putExtra("aspectY", outputY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", returnData);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, croppedUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }
}
