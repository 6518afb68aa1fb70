/*
 * Displays a PDF as one vertical column of equally sized pages, all scaled by a single factor, and
 * lets the user scroll, fling, pinch and double-tap through it. setPdfFile renders page 0 to learn
 * the page size, then resetView picks the starting scale, widens the zoom limits and moves to the
 * top. Gesture callbacks change offsetX, offsetY and currentScale, and each change ends in
 * invalidate(). onDraw draws the visible pages from bitmapCache or a synchronous getPage lookup.
 * If a page is missing at rest, it starts an AsyncTask whose callback fills the cache and redraws.
 */
package com.brivitra.patientengagement.pdfviewer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;

import com.brivitra.patientengagement.pdfviewer.R;
import com.brivitra.patientengagement.pdfviewer.gesture.DoubleTapHandler;
import com.brivitra.patientengagement.pdfviewer.gesture.DoubleTapListener;
import com.brivitra.patientengagement.pdfviewer.gesture.FlingCallback;
import com.brivitra.patientengagement.pdfviewer.gesture.FlingGestureListener;
import com.brivitra.patientengagement.pdfviewer.gesture.ScaleGestureHandler;
import com.brivitra.patientengagement.pdfviewer.gesture.ScaleListener;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfLoadListener;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfPageChangeListener;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfScrollChangeListener;
import com.brivitra.patientengagement.pdfviewer.pdf.PageBitmapCallback;
import com.brivitra.patientengagement.pdfviewer.pdf.PdfFile;

import java.util.HashMap;
import java.util.Map;

public class PdfView extends View implements FlingCallback, ScaleListener, DoubleTapListener {
    @NonNull
    private final Map bitmapCache = new HashMap<>();
    private float pageWidth;
    private float pageHeight;
    /**
     * Scroll position in scaled pixels: the content coordinate shown at the view's left and top
     * edges. offsetX is negative when the page is narrower than the view.
     */
    private float offsetX;
    private float offsetY;
    private float viewWidth;
    private float viewHeight;
    private float scaledPageWidth;
    private float scaledPageHeight;
    private float minScale;
    private float currentScale;
    private float maxScale;
    /**
     * While true, onDraw never starts a render. Drag and fling steps set it, and ACTION_UP,
     * onFlingPaused or the end of a fling clears it.
     */
    private boolean dragging = false;
    @NonNull
    private ZoomMode zoomMode = ZoomMode.FIT_WIDTH;
    @NonNull
    private Rect pageSourceRect = new Rect();
    @NonNull
    private Rect drawRect = new Rect();
    @Nullable
    private PdfFile pdfFile;
    @Nullable
    private Paint bitmapPaint;
    @Nullable
    private Paint separatorPaint;
    @Nullable
    private Paint backgroundPaint;
    @Nullable
    private GestureDetector.OnDoubleTapListener doubleTapListener;
    @Nullable
    private GestureDetectorCompat gestureDetector;
    @Nullable
    private ScaleGestureDetector scaleDetector;
    @Nullable
    private FlingGestureListener scroller;
    @Nullable
    private AsyncTask renderTask;
    @Nullable
    private PageBitmapCallback renderCallback;
    @Nullable
    private IOnPdfScrollChangeListener scrollChangeListener;
    @Nullable
    private IOnPdfLoadListener loadListener;
    @Nullable
    private IOnPdfPageChangeListener pageChangeListener;

    public PdfView(Context context) {
        super(context);
        // Each constructor runs the same initView, so paints and gesture detectors exist whichever
        // one the layout inflater uses.
        initView();
    }

    public PdfView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PdfView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public PdfView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * must be called before other operations
     */
    public void setPdfFile(@NonNull PdfFile pdfFile) {
        this.pdfFile = pdfFile;
        // Nothing is drawn until this asynchronous first-page render reports the page size,
        // because onDraw returns early while pageWidth or pageHeight is 0.
        loadPageSize();
    }

    /**
     * register a listener to monitor scroll position changes
     */
    public void setonPdfScrollChangeListener(IOnPdfScrollChangeListener scrollChangeListener) {
        this.scrollChangeListener = scrollChangeListener;
    }

    /**
     * register a listener to monitor pdf loading events
     *
     * @param listener loading event callback
     */
    public void setOnPdfLoadListener(@Nullable IOnPdfLoadListener listener) {
        loadListener = listener;
    }

    /**
     * register a listener to monitor page changing events
     *
     * @param listener callback
     */
    public void setOnPdfPageChangeListener(@Nullable IOnPdfPageChangeListener listener) {
        this.pageChangeListener = listener;
    }


    /**
     * read the integer values in the resource config, and set up scale limitation accordingly
     */
    private void readScaleLimits() {
        // These resource values are only starting bounds. resetView widens them so that the
        // original, fit-width and fit-both scales all stay reachable.
        minScale = getResources().getInteger(R.integer.wp_pdf_min_scale);
        maxScale = getResources().getInteger(R.integer.wp_pdf_max_scale);
    }

    private int getCurrentPageNumber() {
        // Example with scaledPageHeight 1000 and viewHeight 800. At offsetY 1000 the view starts
        // exactly at page 1, so the result is 1. At offsetY 1500 the bottom edge (2300) is before
        // 3000, so the page under the vertical middle wins: floor(1900/1000) = 1. At 1700 the
        // result is floor(2100/1000) = 2.
        int startingPageIndex = getPageFromInclusive();
        if (offsetY == startingPageIndex * scaledPageHeight) {
            return startingPageIndex;
        }
        int nextPageIndex = startingPageIndex + 1;
        // When the view reaches past the end of the next page, which happens when it is taller
        // than a page, the next page is reported instead of the middle one.
        if (offsetY + viewHeight < (startingPageIndex + 2) * scaledPageHeight) {
            return (int) Math.floor((offsetY + viewHeight / 2) / scaledPageHeight);
        }
        return nextPageIndex;
    }

    private void initBackgroundPaint() {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(getBackgroundColor());
    }

    private void resetView() {
        if (pdfFile == null) {
            return;
        }

        // Limits are re-read on each reset, so widening from a previous reset does not carry over.
        readScaleLimits();
        switch (zoomMode) {
            case ORIGINAL:
                setCurrentScale(getOriginalScale());
                break;
            case FIT_WIDTH:
                setCurrentScale(getFitWidthScale());
                break;
            case FIT_WIDTH_AND_HEIGHT:
                setCurrentScale(getFitWidthAndHeightScale());
                break;
        }

        float originalScale = getOriginalScale();
        float fitWidthScale = getFitWidthScale();
        float fitWidthAndHeightScale = getFitWidthAndHeightScale();
        // Example: view 1080 wide, page 612 wide gives fit width about 1.76. If the resource max
        // is lower, maxScale becomes 1.76, so the mode just applied is never outside the pinch
        // limits.
        float intermediateMin = Math.min(originalScale, Math.min(fitWidthScale, fitWidthAndHeightScale));
        float intermediateMax = Math.max(originalScale, Math.max(fitWidthScale, fitWidthAndHeightScale));
        minScale = Math.min(minScale, intermediateMin);
        maxScale = Math.max(maxScale, intermediateMax);

        // Offsets are set after the scale, because both setters clamp against the scaled page
        // size. X is centred when the page is narrower than the view.
        setOffsetX(0.0f);
        setOffsetY(0.0f);

        notifyLoaded();
        notifyPageChanged();
        invalidateView();
    }

    private void loadPageSize() {
        pdfFile.getPages(0, 1, new PageBitmapCallback() {
            @Override
            public void onPagesRendered(Bitmap... bitmaps) {
                // Only the first page is measured. Every page is then drawn and laid out with this
                // size.
                pageWidth = bitmaps[0].getWidth();
                pageHeight = bitmaps[0].getHeight();
                resetView();
            }
        });
    }

    private float getOriginalScale() {
        return 1.0f;
    }

    private float getFitWidthScale() {
        // Both fit scales read viewWidth and viewHeight from onMeasure, so they are 0 (or not
        // finite) if the view has not been measured yet.
        return viewWidth / pageWidth;
    }

    private float getFitWidthAndHeightScale() {
        return Math.min(viewWidth / pageWidth, viewHeight / pageHeight);
    }

    private void initBitmapPaint() {
        bitmapPaint = new Paint();
    }

    private void initSeparatorPaint() {
        separatorPaint = new Paint();
        // The separator is painted in the page background colour, so between pages it shows as a
        // gap as wide as the resource dimension.
        separatorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        separatorPaint.setStrokeWidth(getResources().getDimension(R.dimen.wp_pdf_page_separator_height));
        separatorPaint.setColor(getBackgroundColor());
    }

    private void initView() {
        initBitmapPaint();
        initSeparatorPaint();
        initBackgroundPaint();

        doubleTapListener = new DoubleTapHandler(this);
        scroller = new FlingGestureListener(getContext(), this);
        gestureDetector = new GestureDetectorCompat(getContext(), scroller);
        // Double taps go through the same GestureDetectorCompat as scrolls and flings. Pinches use
        // a separate ScaleGestureDetector, and onTouchEvent feeds both.
        gestureDetector.setOnDoubleTapListener(doubleTapListener);
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureHandler(this));
        renderCallback = new PageBitmapCallback() {
            @Override
            public void onPagesRendered(Bitmap... bitmaps) {
                // The index is read when the callback runs, not when the task was started. The
                // bitmaps are stored as consecutive pages from the page that is visible first at
                // that moment.
                int index = getPageFromInclusive();
                for (Bitmap bitmap : bitmaps) {
                    bitmapCache.put(index++, bitmap);
                }
                // The redraw lets onDraw pick up the new bitmaps, and then the cache is cleared.
                invalidateView();
            }
        };
    }

    private int pageIndexAt(float offsetY) {
        return (int) Math.floor(offsetY / scaledPageHeight);
    }

    private int pageEndIndexAt(float offsetY) {
        // Rounds the bottom edge up so that a partly visible last page counts. Example: offsetY
        // 1500, viewHeight 800, page height 1000 gives ceil(2.3) = 3, so pages 1 and 2 are drawn.
        // The result is capped at the page count.
        return Math.min(pdfFile.getPageCount(), (int) Math.ceil((offsetY + viewHeight) / scaledPageHeight));
    }

    @NonNull
    private Rect getSourceRect() {
        pageSourceRect.set(0, 0, (int) pageWidth, (int) pageHeight);
        return pageSourceRect;
    }

    @NonNull
    private Rect setDrawRect(float left, float top, float right, float bottom) {
        drawRect.set((int) left, (int) top, (int) right, (int) bottom);
        return drawRect;
    }

    private int getPageFromInclusive() {
        return pageIndexAt(offsetY);
    }

    private int getPageToExclusive() {
        return pageEndIndexAt(offsetY);
    }

    private void renderVisiblePages() {
        cancelRender();
        // Only one render task is tracked. Starting a new one cancels the previous one with
        // interruption.
        renderTask = pdfFile.getPages(getPageFromInclusive(), getPageToExclusive(), renderCallback);
    }

    private void cancelRender() {
        if (renderTask != null) {
            renderTask.cancel(true);
        }
    }

    /**
     * apply the scale and update the scaled page size
     */
    private void setCurrentScale(float currentScale) {
        this.currentScale = currentScale;
        // Both scaled sizes must be refreshed together, because offsets, fling bounds and page
        // indexes all divide or clamp by them.
        scaledPageWidth = pageWidth * currentScale;
        scaledPageHeight = pageHeight * currentScale;
    }

    private void setOffsetX(float offsetX) {
        if (scaledPageWidth <= viewWidth) {
            // Example: scaled width 600 in a 1000-wide view gives offsetX -200, so onDraw places
            // the page at x = 200..800.
            this.offsetX = (scaledPageWidth - viewWidth) / 2.0f;
            return;
        }
        this.offsetX = Math.max(0.0f, Math.min(scaledPageWidth - viewWidth, offsetX));
    }

    private void setOffsetY(float offsetY) {
        if (pdfFile == null) {
            return;
        }
        // Content that fits vertically is pinned to the top (0) rather than centred. Otherwise the
        // offset is clamped so the last page's bottom never rises above the view's bottom.
        if (scaledPageHeight * pdfFile.getPageCount() <= viewHeight) {
            this.offsetY = 0;
            return;
        }
        this.offsetY = Math.max(0.0f, Math.min(scaledPageHeight * pdfFile.getPageCount() - viewHeight, offsetY));
    }

    private void setOffsets(float offsetX, float offsetY) {
        setOffsetX(offsetX);
        setOffsetY(offsetY);
        invalidateView();
    }

    private void shiftOffset(float shiftX, float shiftY) {
        shiftOffsetX(shiftX);
        shiftOffsetY(shiftY);
        invalidateView();
    }

    private void shiftOffsetX(float shiftX) {
        setOffsetX(offsetX + shiftX);
    }

    private void shiftOffsetY(float shiftY) {
        setOffsetY(offsetY + shiftY);
    }

    private void invalidateView() {
        invalidate();
    }

    private void notifyPageChanged() {
        // Reports the page from getCurrentPageNumber together with the page count, but only when
        // the file reports itself valid.
        if (pageChangeListener != null && pdfFile.isValid()) {
            pageChangeListener.atPage(getCurrentPageNumber(), pdfFile.getPageCount());
        }
    }

    private void notifyLoaded() {
        if (loadListener == null) {
            return;
        }

        if (pdfFile.isValid()) {
            loadListener.onLoaded();
        } else {
            loadListener.onError(IOnPdfLoadListener.PdfErrorCode.INVALID_FILE);
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // The View system calls computeScroll during drawing, which lets the fling listener
        // advance its animation one step per frame.
        scroller.continueFling();
    }

    @ColorInt
    public int getBackgroundColor() {
        return ContextCompat.getColor(getContext(), R.color.wp_pdf_page_background);
    }

    @Override
    public int getFlingMaxX() {
        if (scaledPageWidth <= viewWidth) {
            // When there is no room to scroll horizontally, min and max both equal the current
            // offset, so a fling cannot move along X.
            return getFlingStartX();
        }
        return (int) (scaledPageWidth - viewWidth);
    }

    @Override
    public int getFlingMaxY() {
        if (pdfFile == null) {
            return 0;
        }
        // Same rule vertically: content no taller than the view gives an empty fling range.
        if (scaledPageHeight * pdfFile.getPageCount() <= viewHeight) {
            return getFlingStartY();
        }
        return (int) (scaledPageHeight * pdfFile.getPageCount() - viewHeight);
    }

    @Override
    public int getFlingMinX() {
        if (scaledPageWidth <= viewWidth) {
            return getFlingStartX();
        }
        return 0;
    }

    @Override
    public int getFlingMinY() {
        if (pdfFile == null) {
            return 0;
        }
        if (scaledPageHeight * pdfFile.getPageCount() <= viewHeight) {
            return getFlingStartY();
        }
        return 0;
    }

    @Override
    public int getFlingStartX() {
        return (int) offsetX;
    }

    @Override
    public int getFlingStartY() {
        return (int) offsetY;
    }

    /**
     * jump to the target page
     */
    public void jumpToPage(int index) {
        if (index < 0 || index >= pdfFile.getPageCount()) {
            return;
        }
        // Places the page's top at the view's top, clamped as usual, so the last pages may end up
        // lower in the view. No page-change notification is sent from here.
        setOffsetY(index * scaledPageHeight);
        invalidateView();
    }

    @Override
    public void onDoubleTap(float doubleTapX, float doubleTapY) {
        // Toggles between the limits. At maxScale the factor leads to minScale, and at any other
        // scale it leads to maxScale, keeping the tapped point fixed.
        onScale(currentScale == maxScale ? minScale / currentScale : maxScale / currentScale,
                doubleTapX, doubleTapY);
    }

    @Override
    public void onDrag(float shiftX, float shiftY) {
        // A pending render is cancelled, and dragging suppresses new ones until the gesture ends.
        cancelRender();
        dragging = true;
        shiftOffset(shiftX, shiftY);
        notifyPageChanged();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Until loadPageSize has delivered a size, only the inherited drawing happens.
        if (pageWidth <= 0.0f || pageHeight <= 0.0f) {
            return;
        }
        int fromInclusive = getPageFromInclusive();
        int toExclusive = getPageToExclusive();
        float pageX = -offsetX;
        // Y position of the first visible page's top relative to the view, which is never
        // positive. Example: offsetY 1500 with page height 1000 gives from = 1 and y = -500.
        float y = -(offsetY - fromInclusive * scaledPageHeight);
        boolean noCachedBitmap = false;
        // draw the visible pages
        for (int i = fromInclusive; i < toExclusive; i++) {
            // attempt to read from bitmap cache
            Bitmap bitmap = (Bitmap) bitmapCache.get(i);
            // if not found, read from pdf file
            if (bitmap == null) {
                // Falls back to a synchronous lookup with false as its second argument. The result
                // may be null, which counts as not yet rendered.
                bitmap = pdfFile.getPage(i, false);
            }
            if (bitmap == null) {
                // A render is only requested when nothing is cached and no gesture is in progress,
                // so pages are not rendered again during scrolling.
                if ((!dragging) && bitmapCache.isEmpty()) {
                    noCachedBitmap = true;
                }
            } else {
                // draw the page bitmap
                Rect drawTo = setDrawRect(pageX, y, pageX + scaledPageWidth, y + scaledPageHeight);
                canvas.drawBitmap(bitmap, getSourceRect(), drawTo, bitmapPaint);
            }
            // draw the background of blank area
            if (pageX > 0.0f) {
                // pageX > 0 only when the page is narrower than the view. The equal margins on
                // both sides are filled with the background colour.
                canvas.drawRect(0.0f, Math.max(0.0f, y), pageX, y + scaledPageHeight,
                        backgroundPaint);
                canvas.drawRect(viewWidth - pageX, Math.max(0.0f, y), viewWidth, y + scaledPageHeight,
                        backgroundPaint);
            }
            // Page 0 needs no separator above it, because nothing precedes it.
            if (i != 0) {
                // draw the separator between pages
                canvas.drawLine(0.0f, y, viewWidth, y, separatorPaint);
            }
            y += scaledPageHeight;
        }
        // Fills the area below the last page when the document ends before the bottom of the view.
        if (y < viewHeight) {
            canvas.drawRect(0.0f, y, viewWidth, viewHeight,
                    backgroundPaint);
        }
        if (noCachedBitmap) {
            renderVisiblePages();
        } else {
            // Clearing after every complete pass means later redraws use getPage unless a new
            // render refills the cache.
            bitmapCache.clear();
        }
    }

    @Override
    public void onFling(float fromX, float fromY, float toX, float toY) {
        // Equal start and end points mean the fling has stopped. That step clears dragging so the
        // next draw may render. A stop that arrives while not dragging is ignored.
        boolean fling = ((fromX == toX) && (fromY == toY));
        if (fling && (!dragging)) {
            return;
        }
        cancelRender();
        dragging = !fling;
        setOffsets(fromX, fromY);
        if (scrollChangeListener != null) {
            // The listener receives the vertical fling position, rounded, before it is clamped by
            // setOffsets.
            scrollChangeListener.onScrollChanged(Math.round(fromY));
        }
        notifyPageChanged();
    }

    @Override
    public void onFlingPaused() {
        dragging = false;
        invalidateView();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        cancelRender();
        float oldScale = currentScale;
        // The new scale is clamped to [minScale, maxScale]. Exceeding either limit snaps to it.
        if (currentScale * scaleFactor >= maxScale) {
            setCurrentScale(maxScale);
        } else if (currentScale * scaleFactor <= minScale) {
            setCurrentScale(minScale);
        } else {
            setCurrentScale(currentScale * scaleFactor);
        }

        // If the content fits in either direction, zoom is centred on the view instead of the
        // finger, because that axis is being centred or pinned anyway.
        if ((scaledPageWidth <= viewWidth) || ((scaledPageHeight * pdfFile.getPageCount()) <= viewHeight)) {
            focusX = viewWidth / 2.0f;
            focusY = viewHeight / 2.0f;
        }

        // Keeps the content under the focus point fixed. Example: offset 0, focus 500, scale 1 to
        // 2 gives (0 + 500) * 2 - 500 = 500, so the point that was at 500 is still on screen at
        // 500.
        setOffsets((offsetX + focusX) * currentScale / oldScale - focusX,
                (offsetY + focusY) * currentScale / oldScale - focusY);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        performClick();
        // The scale detector sees every event first. Its result is not used to stop the gesture
        // detector.
        scaleDetector.onTouchEvent(event);
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        // An ACTION_UP the gesture detector did not consume ends a drag. The redraw then lets
        // onDraw request renders again.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            if (dragging) {
                dragging = false;
                invalidateView();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void refresh() {
        // A Handler on the main looper, so resetView runs on the UI thread half a second later. It
        // returns to the zoom mode's scale and to the top of the document.
        Handler handler = new Handler(getContext().getMainLooper());
        long delayInMillis = 500L;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resetView();
            }
        }, delayInMillis);
    }
}
