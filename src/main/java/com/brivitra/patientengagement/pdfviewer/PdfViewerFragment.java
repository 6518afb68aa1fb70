/*
 * Shows a local PDF file, given as a URI argument, and relays its events to a listener. onCreate
 * turns the URI into a PdfFile when the file exists. onViewCreated finds the views and hands the
 * file to PdfView, after which this fragment receives load, error, page and scroll callbacks from
 * that view. The zero-based current page survives recreation through saved state and is reapplied
 * once loading finishes. Errors appear as a Snackbar, or as a Toast when there is no view or
 * snackbars are disabled, and are forwarded to a parent fragment or host context listener.
 */
package com.brivitra.patientengagement.pdfviewer;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfLoadListener;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfPageChangeListener;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfScrollChangeListener;
import com.brivitra.patientengagement.pdfviewer.pdf.PdfFile;
import com.brivitra.patientengagement.pdfviewer.view.PdfView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class PdfViewerFragment extends Fragment implements IOnPdfLoadListener,
        IOnPdfPageChangeListener, IOnPdfScrollChangeListener {

    /**
     * When true, showMessage uses a Toast instead of an indefinite Snackbar; the flag is set only
     * through disableSnackbar.
     */
    private boolean snackbarDisabled;

    private static final String KEY_PDF_FILE = "com.brivitra.patientengagement.pdfviewer.PdfViewerFragment#KEY_PDF_FILE";
    private static final String KEY_PDF_PAGE_NUMBER = "com.brivitra.patientengagement.pdfviewer.PdfViewerFragment#KEY_PDF_PAGE_NUMBER";

    /**
     * Taken from the parent fragment or host context in onAttach; when neither implements the
     * interface it stays null, and callbacks are not forwarded.
     */
    private IOnPdfLoadListener loadListener;
    private IOnPdfScrollChangeListener scrollListener;

    private PdfView pdfView;
    private TextView pageNumberView;
    /**
     * Kept so that a new page change can cancel the fade that is still running.
     */
    private AlphaAnimation pageAnimation;
    /**
     * Null when the argument URI is missing or names no existing file; nothing is loaded then.
     */
    private PdfFile pdfFile;
    /**
     * Zero-based page last reported by PdfView, saved in onSaveInstanceState and reapplied in
     * onLoaded.
     */
    private int pageIndex;

    public PdfViewerFragment() {
        snackbarDisabled = false;
    }

    public void disableSnackbar() {
        snackbarDisabled = true;
    }

    /**
     * onCreate opens fileUri.getPath() as a File, so the URI must name a file on local storage.
     */
    public static PdfViewerFragment newInstance(@NonNull Uri fileUri) {
        PdfViewerFragment fragment = new PdfViewerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_PDF_FILE, fileUri);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A parent fragment takes priority over the host context, and each listener is resolved on
        // its own, so the two can come from different objects.
        if (getParentFragment() instanceof IOnPdfLoadListener) {
            loadListener = (IOnPdfLoadListener) getParentFragment();
        } else if (context instanceof IOnPdfLoadListener) {
            loadListener = (IOnPdfLoadListener) context;
        }

        if (getParentFragment() instanceof IOnPdfScrollChangeListener) {
            scrollListener = (IOnPdfScrollChangeListener) getParentFragment();
        } else if (context instanceof IOnPdfScrollChangeListener) {
            scrollListener = (IOnPdfScrollChangeListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            Uri fileUri = args.getParcelable(KEY_PDF_FILE);
            if (fileUri != null && fileUri.getPath() != null) {
                File file = new File(fileUri.getPath());
                // A missing file leaves pdfFile null, so loadPdfIntoView later does nothing.
                if (file.exists() && getContext() != null) {
                    pdfFile = new PdfFile(getContext(), file);
                }
            }
        }

        // Restores the page so that onLoaded can jump back to it after recreation.
        if (savedInstanceState != null) {
            pageIndex = savedInstanceState.getInt(KEY_PDF_PAGE_NUMBER, 0);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wp_pdf_viewer_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pdfView = view.findViewById(R.id.pdf_view);
        pageNumberView = view.findViewById(R.id.pdf_page_number);
        // This runs after onCreate has built pdfFile and after both views are found, because
        // loadPdfIntoView needs the file and the PdfView.
        loadPdfIntoView();
    }

    @Override
    public void onStart() {
        // Each lifecycle event is reported to the instrumentation runtime before the superclass
        // handles it.
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
    }

    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
    }

    @Override
    public void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }

    @Override
    public void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_PDF_PAGE_NUMBER, pageIndex);
    }

    private void loadPdfIntoView() {
        // pdfFile is null when the file was missing, and pdfView is null before onViewCreated.
        if (pdfFile == null || pdfView == null) {
            return;
        }

        // The listeners are set before the file is handed over, so that callbacks from loading it
        // already find them in place.
        if (pdfFile.isValid()) {
            pdfView.setOnPdfPageChangeListener(this);
            pdfView.setOnPdfLoadListener(this);
            pdfView.setonPdfScrollChangeListener(this);
            pdfView.setPdfFile(pdfFile);
        } else if (pdfFile.isPasswordProtected()) {
            onError(PdfErrorCode.PASSWORD_PROTECTED);
        } else {
            onError(PdfErrorCode.INVALID_FILE);
        }
    }

    public void refreshView() {
        // Relies on onViewCreated having set pdfView.
        pdfView.refresh();
    }

    /**
     * Loads a new {@link PdfFile} into the current view.
     * @param pdfUri The URI for the PDF file to load.
     */
    public void reloadPdfFile(@NonNull Uri pdfUri) {
        // A missing file closes the host activity instead of reloading.
        File pdfFile = new File(pdfUri.getPath());
        if (pdfFile.exists() && getContext() != null) {
            this.pdfFile = new PdfFile(getContext(), pdfFile);
            loadPdfIntoView();
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    @Override
    public void onLoaded() {
        // Only a nonzero saved page triggers a jump; for example, pageIndex 3 restored from saved
        // state jumps to the fourth page.
        if (pageIndex != 0) {
            pdfView.jumpToPage(pageIndex);
        }
        if (loadListener != null) {
            loadListener.onLoaded();
        }
    }

    @Override
    public void onError(PdfErrorCode errorCode) {
        // VERSION_NOT_SUPPORTED and PASSWORD_PROTECTED get specific messages, while INVALID_FILE
        // and any other code fall back to the generic load error.
        switch (errorCode) {
            case VERSION_NOT_SUPPORTED:
                showMessage(R.string.wp_pdf_viewer_version_error);
                break;
            case PASSWORD_PROTECTED:
                showMessage(R.string.wp_pdf_viewer_password_error);
                break;
            case INVALID_FILE:
            default:
                showMessage(R.string.wp_pdf_viewer_load_error);
                break;
        }

        if (loadListener != null) {
            loadListener.onError(errorCode);
        }
    }

    private void showMessage(@StringRes int messageId) {
        View view = getView();
        // Without a view there is nothing to anchor a Snackbar to, so a Toast is shown; the
        // Snackbar stays until it is dismissed because its length is indefinite.
        if (snackbarDisabled || view == null) {
            Toast.makeText(getContext(), messageId, Toast.LENGTH_LONG).show();
        } else {
            Snackbar.make(view, messageId, Snackbar.LENGTH_INDEFINITE).show();
        }
    }

    @Override
    public void atPage(int currentPage, int pageCount) {
        // Cancels the previous fade so that a quick page change does not leave the old animation
        // running.
        if (pageAnimation != null) {
            pageAnimation.cancel();
            pageAnimation = null;
        }
        // Stored before the context check, so the page is still saved while the fragment is
        // detached.
        pageIndex = currentPage;
        Context context = getContext();
        if (context == null) {
            return;
        }
        // The shown page is one-based: currentPage 4 with pageCount 10 is formatted with "5" and
        // "10".
        String pageNumberString = context.getString(R.string.wp_pdf_viewer_page_number,
                String.valueOf(pageIndex + 1),
                String.valueOf(pageCount));
        pageNumberView.setText(pageNumberString);
        pageNumberView.setVisibility(View.VISIBLE);
        // Fades the label from fully visible to invisible over 3000 ms, and fillAfter keeps it
        // hidden until the next page change restarts the fade.
        pageAnimation = new AlphaAnimation(1, 0);
        pageAnimation.setDuration(TimeUnit.SECONDS.toMillis(3));
        pageAnimation.setFillAfter(true);
        pageNumberView.startAnimation(pageAnimation);
    }

    @Override
    public void onScrollChanged(int position) {
        // The scroll position is only passed on and is not used here.
        if (scrollListener != null) {
            scrollListener.onScrollChanged(position);
        }
    }

}
