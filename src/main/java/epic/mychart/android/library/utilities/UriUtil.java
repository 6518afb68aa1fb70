package epic.mychart.android.library.utilities;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;

import java.util.Locale;

/**
 * Helpers for content and web URIs.
 */
public final class UriUtil {

    private UriUtil() {
    }

    /**
     * The file extension (without the dot) of the content the URI points at: from its MIME type for
     * content URIs, otherwise from its path; empty when neither tells one.
     */
    @NonNull
    public static String getFileExtension(@NonNull Context context, @NonNull Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String mimeType = context.getContentResolver().getType(uri);
            if (mimeType != null) {
                String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                if (extension != null) {
                    return extension;
                }
            }
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        return TextUtil.isEmpty(extension) ? "" : extension.toLowerCase(Locale.US);
    }

    /**
     * The URI with the query parameter added after the ones it has.
     */
    @NonNull
    public static Uri appendQueryParameter(@NonNull Uri uri, @NonNull String key, @NonNull String value) {
        return uri.buildUpon().appendQueryParameter(key, value).build();
    }

    /**
     * The URI with the query parameter set to the value: any parameter of the same name (ignoring
     * case) is replaced.
     */
    @NonNull
    public static Uri setQueryParameter(@NonNull Uri uri, @NonNull String key, @NonNull String value) {
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (!name.equalsIgnoreCase(key)) {
                for (String existing : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, existing);
                }
            }
        }
        return builder.appendQueryParameter(key, value).build();
    }
}
