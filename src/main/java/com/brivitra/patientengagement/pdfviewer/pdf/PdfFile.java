/*
 * Copies a PDF into a temporary file in the app cache and renders its pages to bitmaps with
 * PdfRenderer. The constructor reads the page count once. Each later render reopens the temp copy
 * and looks each page up in a small bitmap cache by a zero-padded index key; it renders and caches
 * only the misses. Page size comes from a fixed 4x scale, or from a display-fitted size when that
 * scale would exceed the GPU's maximum texture edge, which is read through a throwaway EGL
 * context. Rendering runs either synchronously or on an AsyncTask that hands the results to a
 * callback on the main thread.
 */
package com.brivitra.patientengagement.pdfviewer.pdf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.opengl.EGL14;
import android.opengl.GLES10;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.pdfviewer.utilities.BitmapCache;
import com.brivitra.patientengagement.pdfviewer.utilities.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class PdfFile {

    private BitmapCache pageCache;
    /**
     * Zero when the copy could not be opened or the file is password protected; isValid depends on
     * this being positive.
     */
    private int pageCount;
    /**
     * Set only when PdfRenderer rejects the file with a SecurityException.
     */
    private boolean passwordProtected;
    /**
     * The copy that every render reopens; it is null if creating it failed. In that case pageCount
     * stays 0, so the range checks reject every request before tempFile is touched.
     */
    private File tempFile;
    /**
     * Must be an Activity, because the synchronous getPages casts it to read the display metrics.
     */
    private Context context;

    public PdfFile(@NonNull Context context, @NonNull File file) {
        try {
            // If creating or copying the temp file fails, the error is swallowed and pageCount
            // stays 0.
            this.tempFile = File.createTempFile("PDF", null, context.getCacheDir());
            FileUtils.copy(file, tempFile);
        } catch (IOException ex) { }
        if (tempFile != null) loadPageCount();
        this.pageCache = new BitmapCache();
        this.context = context;
    }

    private ParcelFileDescriptor openDescriptor() throws FileNotFoundException {
        return ParcelFileDescriptor.open(tempFile, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private PdfRenderer openRenderer(ParcelFileDescriptor descriptor) throws IOException {
        return new PdfRenderer(descriptor);
    }

    /**
     * Opens the temp copy once to read the page count and the password state, and closes both
     * handles on every path.
     */
    private void loadPageCount() {
        ParcelFileDescriptor descriptor = null;
        PdfRenderer renderer = null;
        try {
            descriptor = openDescriptor();
            renderer = openRenderer(descriptor);
            pageCount = renderer.getPageCount();
            passwordProtected = false;
        } catch(IOException ex) {
            pageCount = 0;
        } catch (SecurityException ex) {
            // PdfRenderer throws SecurityException for password-protected files; pageCount keeps
            // its default of 0 here.
            passwordProtected = true;
        } finally {
            FileUtils.closeAutoCloseable(descriptor);
            FileUtils.closeAutoCloseable(renderer);
        }
    }

    /**
     * Async variant: it checks and normalises the range on the calling thread and returns null
     * when there is nothing to render; otherwise it returns the started task. The range is
     * half-open, so getPages(2, 5, cb) renders pages 2, 3 and 4, and getPages(5, 2, cb) is the
     * same request.
     */
    public AsyncTask getPages(int startIndex, int endIndex, final PageBitmapCallback callback) {
        if (startIndex == endIndex) {
            return null;
        } else if (startIndex > endIndex) {
            return getPages(endIndex, startIndex, callback);
        } else if (startIndex < 0 || startIndex >= pageCount || endIndex > pageCount || !tempFile.exists()) {
            // Rejects a start out of range, an end past the last page, and a deleted temp copy;
            // with pageCount 0, every request ends here.
            return null;
        }
        return new AsyncTask<Integer, Void, Bitmap[]>() {
            @Override
            protected Bitmap[] doInBackground(Integer... params) {
                return getPages(params[0], params[1]);
            }

            @Override
            protected void onPostExecute(Bitmap[] result) {
                // Runs on the main thread. Slots from a page that failed onward are null, because
                // the synchronous getPages stops at the first error.
                if (callback != null) callback.onPagesRendered(result);
            }
        }.execute(startIndex, endIndex);
    }

    /**
     * Synchronized, so calls on one instance render one range at a time and do not interleave
     * their cache reads and writes.
     */
    public synchronized Bitmap[] getPages(int startIndex, int endIndex) {
        if (startIndex == endIndex) {
            return null;
        } else if (startIndex > endIndex) {
            return getPages(endIndex, startIndex);
        } else if (startIndex < 0 || startIndex >= pageCount || endIndex > pageCount) {
            return null;
        }
        // Example: startIndex 3 and endIndex 5 give two slots, for pages 3 and 4.
        int numPages = endIndex - startIndex;
        Bitmap[] result = new Bitmap[numPages];
        DisplayMetrics display = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(display);
        int maxBitmapSize = getMaxTextureSize();
        PdfRenderer renderer = null;
        ParcelFileDescriptor descriptor = null;
        try {
            descriptor = openDescriptor();
            renderer = openRenderer(descriptor);
            for (int i = 0; i < numPages; i++) {
                int pageIndex = i + startIndex;
                String key = pageKey(pageIndex);
                // A cache hit skips opening the page. The cache keeps only four bitmaps, so a
                // longer range evicts its own first pages from the cache while the result array
                // still holds them.
                Bitmap bitmap = pageCache.get(key);
                if (bitmap == null) {
                    PdfRenderer.Page page = renderer.openPage(pageIndex);
                    try {
                        // 4 is the upscale factor applied to the page's point size before the
                        // texture-size check.
                        int[] size = computePageSize(display, page, maxBitmapSize, 4);
                        bitmap = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
                        page.render(bitmap,null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    } finally {
                        // Each page must be closed before the renderer can open the next one.
                        page.close();
                    }
                    pageCache.put(key, bitmap);
                }
                result[i] = bitmap;
            }
        } catch(Throwable ex) {
        } finally {
            FileUtils.closeAutoCloseable(descriptor);
            FileUtils.closeAutoCloseable(renderer);
        }
        // Any Throwable, errors included, ends the loop silently, so slots from that page onward
        // stay null.
        return result;
    }

    /**
     * Scales the page by maxScale. If either edge then exceeds maxBitmapSize, the longer edge
     * takes the matching display dimension and the other edge follows the aspect ratio; square
     * pages take the height branch. Example: a 612x792 page at scale 4 is 2448x3168. With a 2048
     * limit and a 1080x1920 display, the height becomes 1920 and the width is round(1920 * 0.7727)
     * = 1484.
     */
    private int[] computePageSize(DisplayMetrics display, PdfRenderer.Page page, int maxBitmapSize, float maxScale) {
        int[] size = new int[2];
        int width = Math.round(page.getWidth() * maxScale);
        int height = Math.round(page.getHeight() * maxScale);
        // When the width or height exceeds the capped texture edge, the page is fitted to the
        // display; otherwise it keeps its scaled size.
        if (width > maxBitmapSize || height > maxBitmapSize) {
            float aspectWidth = (float)width / (float)height;
            if (width > height) {
                size[0] = display.widthPixels;
                size[1] = Math.round((float)size[0] / aspectWidth);
            } else {
                size[1] = display.heightPixels;
                size[0] = Math.round((float)size[1] * aspectWidth);
            }
        } else {
            size[0] = width;
            size[1] = height;
        }
        return size;
    }

    /**
     * Returns the cached bitmap. On a miss with render true, it renders that single page
     * synchronously on the calling thread; on a miss with render false, it returns null. An index
     * out of range gives null through the range check.
     */
    public Bitmap getPage(int pageIndex, boolean render) {
        String key = pageKey(pageIndex);
        Bitmap bitmap = pageCache.get(key);
        if (bitmap == null && render) {
            Bitmap[] result = getPages(pageIndex, pageIndex + 1);
            if (result == null) return null;
            return result[0];
        }
        return bitmap;
    }

    /**
     * Creates a 64x64 pbuffer surface and an OpenGL ES 1 context only to read GL_MAX_TEXTURE_SIZE,
     * then releases the context, the surface and the display. Returns 1024 when no config matches
     * or the query gives 0, and caps the result at 4096.
     */
    private int getMaxTextureSize() {
        EGL10 egl = (EGL10)EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        egl.eglInitialize(display, version);
        int[] totalConfigs = new int[1];
        // Asks for an RGB config on the main layer that can back a pbuffer surface.
        int[] configSpec = {
                EGL14.EGL_COLOR_BUFFER_TYPE,
                EGL14.EGL_RGB_BUFFER,
                EGL10.EGL_LEVEL,
                0,
                EGL10.EGL_SURFACE_TYPE,
                EGL10.EGL_PBUFFER_BIT,
                EGL10.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        egl.eglChooseConfig(display, configSpec, configs, 1, totalConfigs);
        if (totalConfigs[0] == 0) {
            egl.eglTerminate(display);
            return 1024;
        }
        EGLConfig config = configs[0];
        int[] surfaceAttr = {
                EGL10.EGL_WIDTH, 64,
                EGL10.EGL_HEIGHT, 64,
                EGL10.EGL_NONE
        };
        EGLSurface surface = egl.eglCreatePbufferSurface(display, config, surfaceAttr);
        int[] contextAttr = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 1,
                EGL10.EGL_NONE
        };
        EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttr);
        // GL queries need a context that is current on the calling thread.
        egl.eglMakeCurrent(display, surface, surface, context);
        int[] maxSize = new int[1];
        GLES10.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(display, surface);
        egl.eglDestroyContext(display, context);
        egl.eglTerminate(display);
        if (maxSize[0] == 0) return 1024;
        return maxSize[0] > 4096 ? 4096 : maxSize[0];
    }

    private String pageKey(int pageIndex) {
        // Pads the index to four digits, so page 7 becomes PdfPage0007; larger indexes just get
        // longer.
        return String.format("PdfPage%04d", pageIndex);
    }

    public int getPageCount() { return pageCount; }

    public boolean isPasswordProtected() {
        return  passwordProtected;
    }

    /**
     * False whenever the temp copy could not be created or opened, password-protected files
     * included.
     */
    public boolean isValid() {
        return pageCount > 0;
    }

}
