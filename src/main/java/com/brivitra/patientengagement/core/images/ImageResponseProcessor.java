/*
 * Turns an image response stream into a BitmapUtil.DecodedBitmap for the web service layer and
 * declares that it accepts any image MIME type. ImageLoader builds one with a partly decoded
 * result and a target size when the URL loader's first pass returns only a sample size, so the
 * decode can build on that earlier result. Decoding exceptions and null results both surface as
 * ResponseParsingError failures.
 */
package com.brivitra.patientengagement.core.images;

import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.BitmapUtil;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.core.webservice.processor.IWebResponseProcessor;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

class ImageResponseProcessor implements IWebResponseProcessor<BitmapUtil.DecodedBitmap> {
    private static final String MIME_TYPE_IMAGE = "image/*";

    @NonNull private final Size _desiredSize; // if no size is specified, set to 0 x 0
    /**
     * The earlier pass's result, null when built from a size alone; passed to decodeBitmapStream
     * on each call.
     */
    @Nullable private BitmapUtil.DecodedBitmap _partiallyDecodedBitmap;

    public ImageResponseProcessor(@Nullable Size size) {
        if (size == null) {
            _desiredSize = new Size(0, 0);
        } else {
            _desiredSize = size;
        }
    }

    public ImageResponseProcessor(@NonNull BitmapUtil.DecodedBitmap decodedBitmap, @Nullable Size size) {
        this(size);
        _partiallyDecodedBitmap = decodedBitmap;
    }

    @Override
    public BitmapUtil.DecodedBitmap getResponse(InputStream responseStream, Map<String, List<String>> headers)
            throws WebServiceFailedException {
        BitmapUtil.DecodedBitmap decodedBitmap;
        try {
            // Wraps the raw stream in a 16384-byte buffer before decoding.
            InputStream bufferedStream = new BufferedInputStream(responseStream, 16384);
            decodedBitmap = BitmapUtil.decodeBitmapStream(bufferedStream, _desiredSize.getWidth(), _desiredSize.getHeight(),
                    _partiallyDecodedBitmap);
        } catch (Exception e) {
            // Any exception from buffering or decoding, runtime ones included, becomes a
            // ResponseParsingError carrying the cause and this class name, so callers see a single
            // failure type.
            throw new WebServiceFailedException(WebServiceExceptionType.ResponseParsingError, e, getClass().getName());
        }

        // Null check the bitmap here and throw an analysable error
        if (decodedBitmap == null) {
            throw new WebServiceFailedException(WebServiceExceptionType.ResponseParsingError, "Image could not be decoded");
        }
        return decodedBitmap;
    }

    @Override
    public String getMimeType() {
        return MIME_TYPE_IMAGE;
    }
}
