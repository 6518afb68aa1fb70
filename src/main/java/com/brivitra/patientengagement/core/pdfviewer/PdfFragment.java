/*
 * Shows a PDF from a local file or web URI by pairing this fragment with a PdfViewModel and a
 * child PdfViewerFragment. onCreate registers the fragment as an observer of the view model's file
 * LiveData and passes it the URI from the arguments. The view model then posts either a local File
 * or the result of a download. Both onChanged and onViewCreated send a ready file to onFileReady,
 * which adds the child viewer or reloads it. The load and scroll listener callbacks hide the
 * loading view, may delete the file after display, offer to save the file or open the link when
 * loading fails, and pass scroll offsets to the host.
 */
package com.brivitra.patientengagement.core.pdfviewer;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentFragment;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;
import com.brivitra.patientengagement.core.utilities.file.IOnDownloadFileListener;
import com.brivitra.patientengagement.pdfviewer.PdfViewerFragment;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfLoadListener;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfScrollChangeListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Fragment for displaying a PDF.  This must be passed a source URI for the PDF to display.  By default, this fragment
 * will behave as a top level page and attempt to find a containing {@link IComponentHost} to set its title.  If
 * the PDF is to be inlined in another piece of content, its toolbar visibilities should be managed by the containing
 * piece of content and the title set appropriately instead of being left up to this fragment.
 */
public class PdfFragment extends Fragment implements IComponentFragment, IOnPdfLoadListener,
        IOnPdfScrollChangeListener, Observer<File> {
    /**
     * The viewer tag lets getViewerFragment find the child again after recreation, so onFileReady
     * reloads the existing viewer instead of adding a second one.
     */
    private static final String KEY_PDF_URI = "com.brivitra.patientengagement.core.pdf.PdfFragment#KEY_PDF_URI";
    private static final String TAG_PDF_VIEWER = "com.brivitra.patientengagement.core.pdf.PdfFragment#TAG_PDF_VIEWER";
    private static final String KEY_DELETE_AFTER_DISPLAY = "com.brivitra.patientengagement.core.pdf.PdfFragment#KEY_DELETE_AFTER_DISPLAY";
    private static final String KEY_TITLE = "com.brivitra.patientengagement.core.pdf.PdfFragment#KEY_TITLE";

    /**
     * Shown while no usable file is held and hidden by onLoaded or onError; the null checks cover
     * a layout without that id.
     */
    private View _loadingView;
    /**
     * Set only in onFileReady once a file goes to the viewer; onError offers the save dialog only
     * when it is non-null, and downloadPdf reads its path.
     */
    private Uri _fileUri;
    /**
     * The argument URI as a string, set in onCreate after the null check; the DOWNLOAD_FAILED
     * dialog shows and opens it, and is skipped while it is null.
     */
    private String _originalPdfLink;

    /**
     * Create a new instance of PdfFragment.
     *
     * @param pdfUri      A URI for a PDF file.  This could be a local file path or web address.
     * @param deleteAfterDisplay True to delete the file at pdfUri (if it's a local file) after successfully
     *                           displaying, false otherwise
     * @param title             String to display in the host title bar, if applicable
     * @return the new fragment
     */
    @NonNull
    public static PdfFragment newInstance(@NonNull Uri pdfUri, @Nullable String title, boolean deleteAfterDisplay) {
        // Values are kept in the arguments bundle rather than in fields so they survive the system
        // recreating the fragment.
        PdfFragment pdfFragment = new PdfFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PDF_URI, pdfUri);
        args.putString(KEY_TITLE, title);
        args.putBoolean(KEY_DELETE_AFTER_DISPLAY, deleteAfterDisplay);
        pdfFragment.setArguments(args);
        return pdfFragment;
    }

    /**
     * The bytes are written to a temporary file in the internal cache with blocking I/O on the
     * calling thread. The resulting file: URI then makes the view model use that file directly,
     * with no download.
     */
    public static PdfFragment newInstance(@NonNull Context context, @NonNull byte[] pdfBytes, @Nullable String title,
                                          boolean deleteAfterDisplay) {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(pdfBytes);
        ByteArrayInputStream secondByteArrayInputStream = new ByteArrayInputStream(pdfBytes);
        File cacheDirectory = FileUtil.getDirectory(context, FileUtil.FileType.MYCHART_INTERNAL_CACHE);
        Uri pdfUri = PdfViewModel.byteStreamToTempFile(secondByteArrayInputStream, cacheDirectory);
        try {
            byteArrayInputStream.close();
        } catch (IOException ignored) { }
        return newInstance(pdfUri, title, deleteAfterDisplay);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The organisation theme, when one is available, replaces the layout's background with the
        // branded background colour.
        View v = inflater.inflate(R.layout.wp_pdf_fragment, container, false);
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            v.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _loadingView = view.findViewById(R.id.wp_pdf_display_loading);

        //Set the title if we have one and the content is in a component host
        if (getArguments() != null && getComponentHost() != null) {
            String title = getArguments().getString(KEY_TITLE);
            if (!StringUtils.isNullOrWhiteSpace(title)) {
                getComponentHost().setComponentTitle(title);
            }
        }

        // A held file that still exists is shown at once, for example after a configuration
        // change. Otherwise the loading view stays up until the observer delivers a file through
        // onChanged. This includes a file already deleted after display.
        File file = getViewModel().getPdfFileHolder().getValue();
        if (file != null && file.exists()) {
            onFileReady(Uri.fromFile(file));
        } else if (_loadingView != null) {
            _loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean handleBackNavigation() {
        // Back presses are never consumed here, so the host always handles them.
        return false;
    }

    @Override
    public void onLoaded() {
        // The isAdded guard ignores a callback that arrives after the fragment has left its host.
        // The file is deleted only after a successful load and only when deleteAfterDisplay was
        // set. The view model still holds the File, so a later onViewCreated sees exists() as
        // false.
        if (isAdded()) {
            if (_loadingView != null) {
                _loadingView.setVisibility(View.GONE);
            }
            if (getArguments() != null) {
                if (getArguments().getBoolean(KEY_DELETE_AFTER_DISPLAY)) {
                    getViewModel().deleteFile();
                }
            }
        }
    }

    @Override
    public void onError(PdfErrorCode errorCode) {
        if (isAdded()) {
            if (_loadingView != null) {
                _loadingView.setVisibility(View.GONE);
            }
        }

        // The viewer cannot render PDFs with an unsupported version or a password, so the user is
        // asked whether to save the file instead. This needs _fileUri, so nothing is shown if no
        // file ever reached the viewer.
        if (errorCode == PdfErrorCode.VERSION_NOT_SUPPORTED || errorCode == PdfErrorCode.PASSWORD_PROTECTED) {
            if (_fileUri != null) {
                Context context = getContext();
                if (context != null) {
                    IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
                    // When no application component API is registered, an empty name is formatted
                    // into the message.
                    String applicationName = applicationComponentAPI != null ? applicationComponentAPI.getAppDisplayName(context) : "";
                    AlertUtil.AlertDialogFragment alertFragment = AlertUtil.makeAlertFragment(context, ContextProvider.get().getContext(), getString(R.string.wp_pdf_download_title),
                            getString(R.string.wp_pdf_download_message, applicationName), true);
                    alertFragment.addPositiveButton(getString(R.string.wp_pdf_yes_download), (dialog, which) -> downloadPdf());
                    alertFragment.addNegativeButton(getString(R.string.wp_generic_cancel), (dialog, which) -> { });
                    alertFragment.show(getParentFragmentManager(), null);
                }
            }
        } else if (errorCode == PdfErrorCode.DOWNLOAD_FAILED &&  _originalPdfLink != null) {
            Context context = getContext();
            if (context != null) {
                // Every way out of this dialog finishes the host activity. The positive button
                // first opens the original link in a browser, while the negative button and
                // dismissal only finish.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.wp_pdf_download_error))
                        .setMessage(context.getString(R.string.wp_core_mychartweb_opennewapp, _originalPdfLink))
                        .setPositiveButton(context.getString(R.string.wp_core_mychartweb_opennewapp_yes),
                                (dialog, which) -> {
                                    WebUtil.launchBrowser(getActivity(), _originalPdfLink);
                                    if (getActivity() != null) {
                                        getActivity().finish();
                                    }
                                })
                        .setNegativeButton(context.getString(R.string.wp_core_mychartweb_opennewapp_no),
                                (dialog, which) -> {
                                    if (getActivity() != null) {
                                        getActivity().finish();
                                    }
                                })
                        .setOnDismissListener(dialog -> {
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        });
                builder.create().show();
            }
        }
    }

    @Override
    public void onChanged(File file) {
        // A null value means the view model could not supply a file: a failed or malformed
        // download, an unsupported scheme, or the reset in setUri. It is reported as a download
        // failure.
        if (file == null) {
            onError(PdfErrorCode.DOWNLOAD_FAILED);
        } else {
            Uri fileUri = Uri.fromFile(file);
            if (fileUri != null) {
                onFileReady(fileUri);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment itself is the lifecycle owner rather than its view, so the observer
        // outlives view recreation; onFileReady drops deliveries while no view exists.
        getViewModel().getPdfFileHolder().observe(this, this);

        if (getArguments() != null) {
            // A null pdfUri shows an error and loads nothing. newInstance always stores the URI,
            // but the byte-array overload can store null.
            Uri pdfUri = getArguments().getParcelable(KEY_PDF_URI);
            if (pdfUri == null) {
                ToastUtil.makeText(getContext(), R.string.wp_pdf_download_error, Toast.LENGTH_SHORT).show();
                return;
            }
            // setUri ignores a URI equal to the one it already holds, so recreation keeps the
            // existing file or running download. The exception is a held file that has been
            // deleted with no download running, in which case loading starts again.
            getViewModel().setUri(pdfUri, getContext());
            _originalPdfLink = pdfUri.toString();
        }
    }

    @Override
    public void onStart() {
        // Each lifecycle override reports to the instrumentation agent before calling super.
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
    }

    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    public void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }

    @Override
    public void onRetainedConfigurationChange() {
        // When the fragment survives a configuration change, the child viewer is asked to refresh;
        // nothing happens if no viewer has been added yet.
        PdfViewerFragment pdfViewerFragment = getViewerFragment();
        if (pdfViewerFragment != null) {
            pdfViewerFragment.refreshView();
        }
    }

    @Override
    public void onScrollChanged(int verticalScrollOffset) {
        //If our host is the page activity, let it know so that it can perhaps hide
        if (getComponentHost() == null) {
            if (getActivity() instanceof IOnPdfScrollChangeListener) {
                ((IOnPdfScrollChangeListener) getActivity()).onScrollChanged(verticalScrollOffset);
            }
        } else {
            // Any offset above zero collapses the toolbar, and scrolling back to zero does not
            // expand it again.
            if (verticalScrollOffset > 0) {
                //If we are in a "real" component host, automatically collapse the toolbar when scrolling
                getComponentHost().setToolBarExpanded(false);
            }
        }
    }

    /**
     * Add the fragment that actually displays the PDF
     * @param pdfUri The PDF URI
     */
    private void addViewerFragment(Uri pdfUri) {
        PdfViewerFragment pdfViewerFragment = PdfViewerFragment.newInstance(pdfUri);
        // Adding the viewer as a child under TAG_PDF_VIEWER in the wp_pdf_viewer container ties it
        // to this fragment's lifecycle and lets getViewerFragment find it.
        getChildFragmentManager().beginTransaction()
                .add(R.id.wp_pdf_viewer, pdfViewerFragment, TAG_PDF_VIEWER)
                .commit();
    }

    private void onFileReady(@NonNull Uri fileUri) {
        if (getView() == null) {
            //If the view has been destroyed, nothing we can do
            return;
        }
        // Recorded on reloads too, so downloadPdf always reads the file most recently handed to
        // the viewer.
        _fileUri = fileUri;
        //Display the PDF
        PdfViewerFragment pdfViewerFragment = getViewerFragment();
        if (pdfViewerFragment == null) {
            addViewerFragment(fileUri);
        } else {
            //Reload the the PDF if it's already added to this fragment
            pdfViewerFragment.reloadPdfFile(fileUri);
        }
    }

    /**
     * The parent fragment takes precedence over the activity. A null result means the fragment
     * acts as a top-level page, which changes how onScrollChanged routes offsets and skips setting
     * the title.
     */
    @SuppressWarnings("ConstantConditions")
    private @Nullable IComponentHost getComponentHost() {
        //Check both the parent fragment and the activity, since the host may be either
        IComponentHost componentHost = null;
        if (getParentFragment() instanceof IComponentHost) {
            componentHost = (IComponentHost) getParentFragment();
        } else if (getActivity() instanceof IComponentHost) {
            componentHost = (IComponentHost) getActivity();
        }

        return componentHost;
    }

    private PdfViewModel getViewModel() {
        // A provider scoped to this fragment returns the same PdfViewModel on every call and
        // across configuration changes, so all callers share its file and download state. The
        // model deletes its file in onCleared once the fragment is finally destroyed.
        return new ViewModelProvider(this).get(PdfViewModel.class);
    }

    private @Nullable PdfViewerFragment getViewerFragment() {
        return (PdfViewerFragment) getChildFragmentManager().findFragmentByTag(TAG_PDF_VIEWER);
    }

    /**
     * Reads the whole file into memory and hands the bytes to the reference component API from
     * ComponentAPIProvider, which saves them after a permission check. A missing component, path
     * or activity shows the error toast instead.
     */
    private void downloadPdf() {
        // Downloads the PDF if the file is local.
        String localPath = _fileUri.getPath();
        Context context = getContext();
        IMyChartRefComponentAPI myChartRefApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (!(myChartRefApi == null || localPath == null || getActivity() == null)) {
            File pdfToDownload = new File(localPath);
            try {
                // The extension is stripped because ".pdf" is passed separately. For example, a
                // temp file "PDF_123.tmp" created by byteStreamToTempFile gives the name
                // "PDF_123".
                String filename = pdfToDownload.getName().substring(0, pdfToDownload.getName().lastIndexOf("."));
                myChartRefApi.tryDownloadFileWithPermissionCheck(getActivity(), null, filename, ".pdf",
                        Files.readAllBytes(pdfToDownload.toPath()), true, new IOnDownloadFileListener() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure() {
                        // Only failure gives feedback; success and a declined prompt are silent.
                        ToastUtil.makeText(getContext(), R.string.wp_pdf_download_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNoClicked() {
                    }
                });
            } catch (IOException e) {
                // An IOException here comes from reading the file's bytes before the save request
                // is made.
                ToastUtil.makeText(context, R.string.wp_pdf_download_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            ToastUtil.makeText(context, R.string.wp_pdf_download_error, Toast.LENGTH_SHORT).show();
        }
    }
}
