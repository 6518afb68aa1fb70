/*
 * Carries what a web view reports when a page starts a download, namely the URI, user agent,
 * content disposition, MIME type and length, and turns it into a DownloadManager request. The
 * fields are parcelled in a fixed order so the object can travel in a bundle, such as the
 * confirmation dialog's arguments, and be rebuilt through CREATOR. getDownloadRequest attaches the
 * cookies the web views hold for the URI, so the download server sees the same web session.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.CookieManager;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * What a web view hands over when a page starts a file download.
 */
public class FileDownloadArgs implements Parcelable {
    private final Uri _uri;
    private final String _userAgent;
    private final String _contentDisposition;
    private final String _mimeType;
    private final long _contentLength;

    public FileDownloadArgs(Uri uri, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        _uri = uri;
        _userAgent = userAgent;
        _contentDisposition = contentDisposition;
        _mimeType = mimeType;
        _contentLength = contentLength;
    }

    /**
     * A download manager request for the file, sent with the web session's cookies and user agent,
     * saved to the public downloads folder.
     */
    @NonNull
    public DownloadManager.Request getDownloadRequest(@NonNull Context context, @NonNull UserContext userContext) {
        // The name comes from the content disposition first, then the URL and MIME type; for
        // example, a disposition of attachment; filename=report.pdf gives report.pdf.
        String fileName = URLUtil.guessFileName(_uri.toString(), _contentDisposition, _mimeType);
        DownloadManager.Request request = new DownloadManager.Request(_uri);
        request.setMimeType(_mimeType);
        // A header is added only when its value is not blank, so an empty header is never sent.
        if (!StringUtils.isNullOrWhiteSpace(_userAgent)) {
            request.addRequestHeader("User-Agent", _userAgent);
        }
        // The cookies are looked up for this exact URL; the result is null when the web views hold
        // none.
        String cookies = CookieManager.getInstance().getCookie(_uri.toString());
        if (!StringUtils.isNullOrWhiteSpace(cookies)) {
            request.addRequestHeader("Cookie", cookies);
        }
        request.setTitle(fileName);
        // The notification shows while the download runs and stays after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file lands in the public Downloads directory under the guessed name.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        return request;
    }

    protected FileDownloadArgs(Parcel in) {
        // The read order must match writeToParcel (URI, user agent, disposition, MIME type,
        // length); any mismatch would shift every later field.
        _uri = in.readParcelable(Uri.class.getClassLoader());
        _userAgent = in.readString();
        _contentDisposition = in.readString();
        _mimeType = in.readString();
        _contentLength = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(_uri, flags);
        dest.writeString(_userAgent);
        dest.writeString(_contentDisposition);
        dest.writeString(_mimeType);
        dest.writeLong(_contentLength);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FileDownloadArgs> CREATOR = new Creator<FileDownloadArgs>() {
        @Override
        public FileDownloadArgs createFromParcel(Parcel in) {
            return new FileDownloadArgs(in);
        }

        @Override
        public FileDownloadArgs[] newArray(int size) {
            return new FileDownloadArgs[size];
        }
    };
}
