/*
 * Holds a provider photo that Gson fills from the JSON keys BlobResourceTicket, ProviderPhoto and
 * ProviderPhotoBase64, and turns it into a drawable. getProviderImage prefers the Base64 text over
 * the raw bytes. setBlobData can supply the raw bytes after deserialization, and hasData reports
 * whether either source has content.
 */
package com.brivitra.patientengagement.core.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

/* package */ class ProviderBlobPhotoResponse {

    @Nullable @SerializedName("BlobResourceTicket")
    private String _blobResourceTicket;

    @Nullable @SerializedName("ProviderPhoto")
    private byte[] _providerPhoto;

    @Nullable @SerializedName("ProviderPhotoBase64")
    private String _providerPhotoBase64;

    public ProviderBlobPhotoResponse() {}

    public String getBlobResourceTicket() {
        return _blobResourceTicket;
    }

    @Nullable
    public BitmapDrawable getProviderImage(@NonNull Context context) {
        byte[] imageByteArray;
        // Non-blank Base64 text wins even when raw bytes are also present. Base64.decode throws
        // IllegalArgumentException on malformed text rather than returning null.
        if (!StringUtils.isNullOrWhiteSpace(_providerPhotoBase64)) {
            imageByteArray = Base64.decode(_providerPhotoBase64, Base64.DEFAULT);
        } else if (_providerPhoto != null) {
            imageByteArray = _providerPhoto;
        } else {
            return null;
        }

        Bitmap imageBitmap = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
        // decodeByteArray returns null when the bytes are not a decodable image, including an
        // empty array.
        if (imageBitmap == null) {
            return null;
        }
        return new BitmapDrawable(context.getResources(), imageBitmap);
    }

    /**
     * Unlike getProviderImage, this treats an empty byte array as no data, and a whitespace-only
     * Base64 string counts as absent.
     */
    public boolean hasData() {
        return (_providerPhoto != null && _providerPhoto.length > 0) || !StringUtils.isNullOrWhiteSpace(_providerPhotoBase64);

    }

    public void setBlobData(byte[] blobData) {
        _providerPhoto = blobData;
    }

}
