/*
 * Decodes, resizes and composes Android bitmaps. Byte arrays are decoded with ImageDecoder at a
 * sample size derived from a target size. Streams go through a two-pass BitmapFactory decode whose
 * sample size is also capped by the device's GL maximum texture size, which is queried through a
 * temporary EGL pbuffer context. DecodedBitmap carries the chosen sample size between passes, so a
 * caller can retry with a fresh stream when the first one cannot be rewound. The rescale helpers
 * keep the aspect ratio and end in Bitmap.createScaledBitmap; the logo-combining method uses them
 * to set a brand logo beside a drawable logo at the same height, in reading order.
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ImageDecoder;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.VectorDrawable;
import android.opengl.EGL14;
import android.opengl.GLES10;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.color.ColorUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

@SuppressWarnings("WeakerAccess,unused")
public class BitmapUtil {

    @Nullable
    public static Bitmap decodeBitmap(@NonNull byte[] data, final int desiredSize) {
        // Square target: the same size is used as both the width and the height limit.
        return decodeBitmap(data, desiredSize, desiredSize);
    }

    @Nullable
    private static Bitmap decodeBitmap(@NonNull byte[] data, final int desiredWidth, final int desiredHeight) {
        ImageDecoder.Source source = ImageDecoder.createSource(ByteBuffer.wrap(data));
        ImageDecoder.OnHeaderDecodedListener onHeaderDecodedListener = new ImageDecoder.OnHeaderDecodedListener() {
            @Override
            public void onHeaderDecoded(@NonNull ImageDecoder decoder, @NonNull ImageDecoder.ImageInfo info, @NonNull ImageDecoder.Source source) {
                // Integer division gives how many times the source exceeds the target on each
                // axis. A 4000x3000 image with a 1000x1000 target gives 4 and 3; the larger value,
                // 4, is used, which decodes to 1000x750.
                int widthSampling = info.getSize().getWidth() / desiredWidth;
                int heightSampling = info.getSize().getHeight() / desiredHeight;

                int sampleSize = Math.max(widthSampling, heightSampling);

                // ImageDecoder Samplings less than 1 will throw an error
                // Therefore, we will default to no sampling at all instead
                if (sampleSize < 1) {
                    sampleSize = 1;
                }
                // Set inside the header callback, before pixel decoding, so the decoder produces
                // the reduced image directly.
                decoder.setTargetSampleSize(sampleSize);
            }
        };

        Bitmap bitmap;
        try {
            // Decode failures surface as IOException and become a null result.
            bitmap = ImageDecoder.decodeBitmap(source, onHeaderDecodedListener);
        } catch (IOException e) {
            return null;
        }

        return bitmap;
    }

    private BitmapUtil() { }

    /**
     * Take an epic logo and a brand logo bitmap and create a new bitmap with the two combined
     */
    public static Bitmap combineEpicLogoWithBrandLogo(Bitmap brandLogoBitmap, IPETheme ipeTheme, Context context) {
        // The starting text color is whichever contrasts with the branded bar tint; it decides
        // below which logo variant is loaded.
        int textColorOnNav = ColorUtil.getContrastingTextColor(context, ipeTheme.getBrandedColor(context, IPETheme.BrandedColor.BAR_TINT_COLOR));

        // When the organization has this feature, the nav text is forced to white and the brand
        // logo is recolored to match.
        if(ContextProvider.get().getContext()!=null && ContextProvider.get().getContext().getOrganization()!=null &&  ContextProvider.get().getContext().getOrganization().isFeatureAvailable(SupportedFeature.MYCHART_CENTRAL)){
            textColorOnNav = context.getResources().getColor(R.color.wp_White);
            // Tint the brand logo white
            Paint p = new Paint();
            // SRC_ATOP paints white only where the logo already has pixels and keeps its alpha, so
            // the shape survives as a white silhouette.
            ColorFilter filter = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            p.setColorFilter(filter);

            // Drawn into a new ARGB_8888 bitmap of the same size, so the bitmap passed in is not
            // altered.
            Bitmap bitmap = Bitmap.createBitmap(brandLogoBitmap.getWidth(), brandLogoBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(brandLogoBitmap, 0, 0, p);
            brandLogoBitmap = bitmap;
        }


        int epicLogoResId = R.drawable.nav_epiclogoblack;
        // The white variant is chosen only when the text color equals the white resource exactly;
        // any other color gets the black one.
        if(textColorOnNav==context.getResources().getColor(R.color.wp_White)) {
            epicLogoResId = R.drawable.nav_epiclogowhite;
        }

        Bitmap epicLogoBitmap = BitmapFactory.decodeResource(context.getResources(), epicLogoResId);
        if(epicLogoBitmap==null){
            // If the epicLogoBitmap is null, this must be a VectorDrawable and not a .png, so we need to convert it to a bitmap
            VectorDrawable epicLogoVectorDrawable = (VectorDrawable) AppCompatResources.getDrawable(context, epicLogoResId);
            // The cast expects the resource to be a VectorDrawable; a drawable of any other type
            // would throw ClassCastException.
            epicLogoBitmap = BitmapUtilExtensions.Companion.vectorDrawableToBitmap(epicLogoVectorDrawable);
        }

        // The drawable logo's height sets the height of the whole result, and the brand logo is
        // scaled to match it.
        int desiredHeight = epicLogoBitmap.getHeight();

        //Rescale the bitmap
        brandLogoBitmap = rescaleBitmapToHeight(brandLogoBitmap, desiredHeight);
        brandLogoBitmap.setDensity(Bitmap.DENSITY_NONE); //Clear the density so the bitmap is not scaled again when drawn

        // Width is the sum of both logos: a brand logo scaled to 120x40 beside an 80x40 logo gives
        // a 200x40 bitmap.
        int width = brandLogoBitmap.getWidth() + epicLogoBitmap.getWidth();
        int height = epicLogoBitmap.getHeight();

        Bitmap firstLogo = brandLogoBitmap;
        Bitmap secondLogo = epicLogoBitmap;
        // In right-to-left layouts the order is swapped, so the brand logo ends up on the right.
        if(context.getResources().getBoolean(R.bool.wp_is_right_to_left)){
            firstLogo = epicLogoBitmap;
            secondLogo = brandLogoBitmap;
        }

        Bitmap combinedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combinedBitmap);
        canvas.drawBitmap(firstLogo, 0f, 0f, null);
        // The second logo starts where the first ends, so the two touch with no gap; both are
        // drawn from the top edge.
        canvas.drawBitmap(secondLogo, firstLogo.getWidth(), 0f, null);

        return combinedBitmap;
    }

    @Nullable
    public static Bitmap convertBitmapDrawableToBitmap(@Nullable BitmapDrawable masquerade) {
        if (masquerade == null) {
            return null;
        }

        Bitmap bitmap = null;

        int intrinsicWidth = masquerade.getIntrinsicWidth();
        int intrinsicHeight= masquerade.getIntrinsicHeight();

        // A drawable without a positive intrinsic size in both directions yields null.
        if(intrinsicWidth > 0 && intrinsicHeight > 0) {
            bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The bounds must cover the whole canvas; otherwise the drawable draws into whatever
            // bounds it had before.
            masquerade.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            masquerade.draw(canvas);
        }

        return bitmap;
    }

    /**
     * Result of decodeBitmapStream: the chosen sample size, plus a bitmap, which is null when only
     * the size pass ran.
     */
    public static class DecodedBitmap {
        private final int _sampleSize;
        private final Bitmap _bitmap;

        public DecodedBitmap(final int sampleSize, final Bitmap bitmap) {
            _sampleSize = sampleSize;
            _bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return _bitmap;
        }

        public int getSampleSize() {
            return _sampleSize;
        }

        public boolean hasBitmap() {
            return _bitmap != null;
        }

        /**
         * A sample size below 1 counts as not yet computed, which makes decodeBitmapStream run its
         * bounds pass again.
         */
        public boolean hasSampleSize() {
            return _sampleSize >= 1;
        }
    }

    @Nullable
    public static DecodedBitmap decodeBitmapStream(InputStream in, final int maxWidth, final int maxHeight, @Nullable DecodedBitmap previous) throws IOException {
        final BitmapFactory.Options options = new BitmapFactory.Options();

        // The bounds pass runs only when no usable sample size is carried over; otherwise the
        // stream is decoded straight away with the saved size.
        if (previous == null || !previous.hasSampleSize()) {
            // Get the size
            if (in.markSupported()) {
                // Marks the start so the stream can be rewound after the bounds pass; the read
                // limit is only what available() reports at this point.
                in.mark(in.available());
            }

            // inJustDecodeBounds reads the header and fills outWidth and outHeight without
            // allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            // BitmapFactory leaves -1 in the out sizes when the header cannot be decoded.
            if (options.outHeight == -1) {
                return null;
            }
            if(options.outWidth == -1){
                return null;
            }

            int sampleSize = 1;

            // If both limits are non-positive, sampleSize stays 1. If only a height limit is
            // given, it starts from Integer.MAX_VALUE so the min below takes the height result.
            if (maxWidth > 0 || maxHeight > 0) {
                // scale down
                if (maxWidth > 0) {
                    sampleSize = getMaxSampleSize(options.outWidth, maxWidth);
                } else {
                    sampleSize = Integer.MAX_VALUE;
                }

                if (maxHeight > 0) {
                    // The smaller of the two keeps both decoded sides at or above their limits.
                    // 4000x3000 with limits 1000x1000 gives 4 for the width and 2 for the height,
                    // so 2 is used.
                    sampleSize = Math.min(getMaxSampleSize(options.outHeight, maxHeight), sampleSize);
                }
            }

            // get image size
            final int maxTextureSize = getMaxBitmapSize();
            // The texture limit can only raise the sample size, so a side larger than the limit
            // always decodes small enough to draw.
            sampleSize = Math.max(getMinSampleSize(options.outWidth, maxTextureSize), sampleSize);
            sampleSize = Math.max(getMinSampleSize(options.outHeight, maxTextureSize), sampleSize);

            // Saved before the reset, so a failed reset can still hand back the computed size.
            previous = new DecodedBitmap(sampleSize, null);
            try {
                // If the reset fails, the size-only result is returned; the caller must reopen the
                // stream and call again, passing it as previous.
                in.reset();
            } catch (IOException e) {
                // failed to reset the stream
                return previous;
            }

            options.inJustDecodeBounds = false;
        }

        options.inSampleSize = previous.getSampleSize();

        // The bitmap inside may be null if the stream data cannot be decoded.
        return new DecodedBitmap(previous.getSampleSize(), BitmapFactory.decodeStream(in, null, options));
    }

    /**
     * Creates a temporary EGL display, a 64x64 pbuffer surface and an OpenGL ES 1 context only to
     * read GL_MAX_TEXTURE_SIZE, then releases them. The result is clamped to the range 1024 to
     * 4096 and falls back to 1024 when nothing is reported.
     */
    @SuppressWarnings("deprecation")
    private static int getMaxBitmapSize() {
        final int DEVICE_MIN_BITMAP_SIZE = 1024;
        final int DEVICE_MAX_BITMAP_SIZE = 4096;

        final int[] maxTextureSize = new int[1];

        // Get ideal size of OpenGL renderer
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        egl.eglInitialize(display, version);
        int[] totalConfigurations = new int[1];
        int[] configurationSpec = {EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
                EGL10.EGL_LEVEL, 0,
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                EGL10.EGL_NONE};

        EGLConfig[] configurations = new EGLConfig[1];

        egl.eglChooseConfig(display, configurationSpec, configurations, 1, totalConfigurations);
        // No matching config means no context can be made, so the 1024 fallback is returned.
        if (totalConfigurations[0] == 0) {
            egl.eglTerminate(display);
            return DEVICE_MIN_BITMAP_SIZE;
        }

        EGLConfig configuration = configurations[0];
        int[] attributes = {EGL10.EGL_WIDTH, 64, EGL10.EGL_HEIGHT, 64, EGL10.EGL_NONE};
        EGLSurface surface = egl.eglCreatePbufferSurface(display, configuration, attributes);

        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 1, EGL10.EGL_NONE};
        EGLContext context = egl.eglCreateContext(display, configuration, EGL10.EGL_NO_CONTEXT, contextAttributes);
        // glGetIntegerv needs a current context; without one the value would stay 0 and hit the
        // fallback.
        egl.eglMakeCurrent(display, surface, surface, context);
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);

        // Unbinds the context before destroying the surface and context.
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(display, surface);
        egl.eglDestroyContext(display, context);
        egl.eglTerminate(display);

        // Impose a max default limit - an upper limit of 4096 shall do
        return maxTextureSize[0] == 0 ? DEVICE_MIN_BITMAP_SIZE : Math.min(maxTextureSize[0], DEVICE_MAX_BITMAP_SIZE);
    }

    /**
     * Returns the largest power of two that keeps size divided by the result at or above
     * constrained. For 1000 with a limit of 300, size halves to 500; 500/1 is at least 300, giving
     * 2; 500/2 = 250 stops the loop, so the result is 2 (decoded 500). A size at or below the
     * limit, or a non-positive limit, gives 1.
     */
    private static int getMaxSampleSize(int size, int constrained) {
        if (constrained > 0 && size > constrained) {
            size /= 2;
            int powerOf2 = 1;
            while (size / powerOf2 >= constrained) {
                powerOf2 *= 2;
            }
            return powerOf2;
        }
        return 1;
    }

    /**
     * Returns the smallest power of two that brings size divided by the result to at most
     * constrained; 5000 with a limit of 4096 gives 2 (2500).
     */
    private static int getMinSampleSize(int size, int constrained) {
        if (constrained > 0 && size > constrained) {
            int powerOf2 = 1;
            while (size / powerOf2 > constrained) {
                powerOf2 *= 2;
            }
            return powerOf2;
        }
        return 1;
    }

    /**
     * Return a copy of the original bitmap rescaled to match the constraints given by desiredWidth/desiredHeight;
     * the aspect ratio is kept and the smaller scale factor of the two is used.
     * @param bitmap The bitmap to resize
     * @param desiredWidth The width of the new image - if 0, the bitmap is returned unchanged
     * @param desiredHeight The height of the new image - if 0, the bitmap is returned unchanged
     */
    public static Bitmap rescaleBitmap(Bitmap bitmap, int desiredWidth, int desiredHeight){

        // A zero target leaves the bitmap unchanged. Dividing by the smaller factor makes the
        // result fill the larger constraint: 300x100 to 150x150 gives factors 2 and 0.667, takes
        // 0.667, and produces 450x150.
        if(bitmap!=null && desiredWidth!=0 && desiredHeight!=0){
            float widthScaleFactor = (float)bitmap.getWidth()/(float)desiredWidth;
            float heightScaleFactor = (float)bitmap.getHeight()/(float)desiredHeight;

            float scaleFactor = Math.min(widthScaleFactor,heightScaleFactor);

            int scaledWidth = (int)((float)bitmap.getWidth()/scaleFactor);
            int scaledHeight = (int)((float)bitmap.getHeight()/scaleFactor);

            bitmap = resizeBitmap(bitmap, scaledWidth, scaledHeight);
        }
        return bitmap;
    }

    /**
     * Return a copy of the original bitmap rescaled to match the height constraints given by desiredHeight
     */
    public static Bitmap rescaleBitmapToHeight(Bitmap bitmap, int desiredHeight){
        // A width target of 1 makes the width factor equal the width itself, so the height factor
        // is normally the smaller one. 300x100 to height 50 gives factors 300 and 2, producing
        // 150x50.
        return rescaleBitmap(bitmap, 1, desiredHeight);
    }

    /**
     * Return a copy of the original bitmap rescaled to match the width constraints given by desiredWidth
     */
    public static Bitmap rescaleBitmapToWidth(Bitmap bitmap, int desiredWidth){
        // Mirror of the height case: 300x100 to width 150 gives factors 2 and 100, producing
        // 150x50.
        return rescaleBitmap(bitmap, desiredWidth, 1);
    }

    /**
     * Convenience method for Bitmap.createScaledBitmap; returns null for a null bitmap
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int newWidth, int newHeight){
        if(bitmap==null){
            return null;
        }
        // Passing filter as true smooths the pixels when scaling.
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

}
