/*
 * Fetches one billing statement as XML, writes the returned PDF bytes to a temp file and shows
 * them in a child PdfViewerFragment. onViewCreated reads the statement from the arguments, sets
 * the title to its date, and either reuses the file or sends the request. A successful response
 * goes through showPdf, which writes the file, then to handlePdfLoaded, which notifies the host
 * and attaches the viewer. The temp file is deleted once the viewer reports it loaded and again on
 * destroy. An unsupported-version error offers to save the file to Downloads after a
 * storage-permission request.
 */
package epic.mychart.android.library.billing;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.pdfviewer.PdfViewerFragment;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfLoadListener;
import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.customviews.PdfViewerActivity;
import epic.mychart.android.library.fragments.MyChartFragment;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.PermissionUtil;
import epic.mychart.android.library.utilities.TextViewUtil;
import epic.mychart.android.library.utilities.XmlStreamWriter;
import epic.mychart.android.library.utilities.XmlUtils;
import epic.mychart.android.library.utilities.XmlWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A fragment that handles requesting a Bill Statement PDF and loading an associated Pdf Viewer into the view.
 */
public class StatementPdfFragment extends MyChartFragment implements IOnPdfLoadListener {
    /**
     * Comes from the fragment arguments; when null, no request is sent.
     */
    private Statement statement;
    /**
     * Temp file created on the first successful response and reused for later writes by this
     * instance. It is not saved in the state bundle.
     */
    private File pdfFile;
    private String accountId;
    private BillSummary.BillingAccountType accountType;
    private View loadingView;
    /**
     * Set only when the host context implements PdfDisplayListener.
     */
    private PdfDisplayListener listener;
    /**
     * Keeps handlePdfLoaded from adding or reloading the viewer more than once per instance.
     */
    private boolean viewerShown;
    /**
     * Saved and restored through the state bundle; it reports that a response arrived, not that
     * the file still exists.
     */
    private boolean pdfLoaded;

    public interface PdfDisplayListener {
        void onPdfShown();
    }

    /**
     * Creates a StatementPdfFragment for the given statement.
     *
     * @param statement The statement to create the pdf viewer for.
     */
    public static StatementPdfFragment newInstance(Statement statement) {
        StatementPdfFragment fragment = new StatementPdfFragment();
        Bundle bundle = new Bundle();
        // A null statement leaves the bundle empty, so the fragment shows only its loading view.
        if(statement != null) {
            // This key must match the one read in onViewCreated.
            bundle.putParcelable("epic.mychart.android.library.customactivities.WPPdfDisplayActivity#billingStatement", statement);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Static accessor used by PdfPermissionCallback. The result may be null, or may already have
     * been deleted by onLoaded or onDestroy.
     */
    public static File getPdfFile(StatementPdfFragment fragment) {
        return fragment.pdfFile;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof PdfDisplayListener) {
            listener = (PdfDisplayListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wp_pdf_viewer, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingView = view.findViewById(R.id.wp_pdf_display_loading);

        Bundle bundle = getArguments();
        if(bundle != null) {
            statement = bundle.getParcelable("epic.mychart.android.library.customactivities.WPPdfDisplayActivity#billingStatement");
            if(statement != null) {
                accountId = statement.getAccountId();
                accountType = statement.getAccountType();
            }
        }

        if(statement != null && getActivity() != null) {
            // The screen title is the statement date, formatted with the app's default date
            // format.
            String title = DateUtil.formatDateDefault(getActivity(), statement.getDate());
            getActivity().setTitle(title);
        }

        if(savedInstanceState != null) {
            pdfLoaded = savedInstanceState.getBoolean("epic.mychart.loaded_pdf", false);
        }

        // Reuse the existing file if the pdf was already loaded, otherwise request it again.
        if(pdfLoaded) {
            // pdfFile survives only while this same instance is kept, for example when its view is
            // rebuilt. A freshly created instance has a null file and requests the statement
            // again.
            if(pdfFile != null) {
                handlePdfLoaded();
            } else {
                requestStatement();
            }
        } else {
            requestStatement();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onViewCreated.
        outState.putBoolean("epic.mychart.loaded_pdf", pdfLoaded);
    }

    private void handlePdfLoaded() {
        // The listener is notified on every call, while the viewer is attached only on the first.
        if (listener != null)
            listener.onPdfShown();

        if(!viewerShown) {
            showPdfViewer();
            viewerShown = true;
        }
    }

    // Responsible for downloading the Pdf. Handles errors of the request.
    private void requestStatement() {
        // Returns silently when there is no statement or the host is not a MyChartActivity, since
        // the task and error display need one.
        if(statement == null || !(getActivity() instanceof MyChartActivity)) {
            return;
        }

        // Set up Server Request handler
        XmlStreamWriter<String> handler = new XmlStreamWriter<String>() {
            @Override
            public void writeXml(String responseXml) {
                BillingStatementResponse billResponse = XmlUtils.parseElement(responseXml, "BillingStatementResponse", BillingStatementResponse.class);
                showPdf(billResponse.getStatementBlob());
            }

            @Override
            public void acceptLogger(ServiceResponse error) {
                // Errors are shown through the host activity only while it is still a
                // MyChartActivity.
                if (getActivity() instanceof MyChartActivity) {
                    ((MyChartActivity) getActivity()).showError(error, true);
                }
            }
        };

        // Set up Server Request, Send
        CustomAsyncTask task = new CustomAsyncTask((MyChartActivity) getActivity(), handler);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2012_Service);
        // If XML building failed, the request is sent with an empty body.
        task.sendRequestWithCode("billing/statement", buildStatementRequest(statement), -1);
    }

    private String buildStatementRequest(Statement statement) {
        try {
            XmlWriter writer = new XmlWriter(CustomAsyncTask.Namespace.MyChart_2012_Service);

            writer.startDocumentUtf8();
            writer.startTag("BillingStatementRequest");
            writer.writeElement("BillingAccountID", accountId);
            // The enum ordinal is sent, so the order of BillingAccountType constants matters here.
            writer.writeElement("BillingAccountType", Integer.toString(accountType.ordinal()));
            writer.writeElement("BillingPatientIndex", ProxyUser.getCurrentUserOrDefault().isPatient() ? Integer.toString(ProxyUser.getActiveIndex()) : "");
            writer.writeElement("BillNumber", statement.getBillNumber());
            writer.endTag("BillingStatementRequest");
            writer.endDocument();

            return writer.toString();
        } catch (IOException ignored) {
            return "";
        }
    }

    // Responsible for storing the Pdf and delegating to the the pdf viewer upon success. Handles errors from trying to create or store the pdf file.
    private void showPdf(byte[] billStatement) {
        pdfLoaded = true;
        loadingView.setVisibility(View.GONE);

        OutputStream os = null;

        try {
            // Created once per instance; a repeated response overwrites the same file because
            // FileOutputStream truncates it.
            if (pdfFile == null) {
                pdfFile = PdfViewerActivity.createTempPdfFile(getContext());
            }

            os = new FileOutputStream(pdfFile);
            os.write(billStatement);
            os.flush();
            handlePdfLoaded();
        } catch (OutOfMemoryError oom) {
            displayOkAlertForFragment(R.string.wp_billing_insufficientmemoryerror, 0, true);
        } catch (Exception e) {
            displayOkAlertForFragment(R.string.wp_billing_statementloadingerror, 0, true);
        } finally {
            // Runs whether or not the write succeeded.
            TextViewUtil.closeQuietly(os);
        }
    }

    private void showPdfViewer() {
        FragmentManager manager = getChildFragmentManager();
        // Looking up by tag reuses a viewer the child FragmentManager already holds, so a second
        // one is not added.
        PdfViewerFragment viewer = (PdfViewerFragment) manager.findFragmentByTag("BillingStatementPdfFragment#PDFVIEWER");
        if (viewer == null) {
            viewer = PdfViewerFragment.newInstance(Uri.fromFile(pdfFile));
        }
        if (!viewer.isAdded()) {
            manager.beginTransaction().add(R.id.wp_pdf_viewer, viewer, "BillingStatementPdfFragment#PDFVIEWER").commit();
        } else {
            // An attached viewer is pointed at the file again instead of being replaced.
            viewer.reloadPdfFile(Uri.fromFile(pdfFile));
        }
    }

    @Override
    public void onDestroy() {
        // Removes the temp file if onLoaded has not already done so.
        deleteFile(pdfFile);
        super.onDestroy();
    }

    @Override
    public void onLoaded() {
        // Delete the temporary file once the viewer has loaded it.
        deleteFile(pdfFile);
    }

    @Override
    public void onError(PdfErrorCode errorCode) {
        // The snackbar is shown only while the view exists, and it stays until dismissed.
        View view = getView();
        if (view != null) {
            if (errorCode == PdfErrorCode.VERSION_NOT_SUPPORTED) {
                Snackbar.make(view, com.brivitra.patientengagement.pdfviewer.R.string.wp_pdf_viewer_version_error, Snackbar.LENGTH_INDEFINITE).show();
            } else {
                Snackbar.make(view, com.brivitra.patientengagement.pdfviewer.R.string.wp_pdf_viewer_load_error, Snackbar.LENGTH_INDEFINITE).show();
            }
        }

        // A download is offered only for an unsupported PDF version and only when a file was
        // written.
        if (errorCode == PdfErrorCode.VERSION_NOT_SUPPORTED && pdfFile != null) {
            AlertUtil.AlertDialogFragment fragment = AlertUtil.makeAlertFragment(getContext(), ContextProvider.get().getContext(),
                    getString(com.brivitra.patientengagement.core.R.string.wp_pdf_download_title), getString(com.brivitra.patientengagement.core.R.string.wp_pdf_download_message,
                            MyChartManager.getApplicationName(getContext())), true);
            // The positive button leads to the permission request whose callback saves the file to
            // Downloads.
            fragment.addPositiveButton(getString(com.brivitra.patientengagement.core.R.string.wp_pdf_yes_download), (d, i) -> requestStoragePermission(d, i));
            fragment.addNegativeButton(getString(com.brivitra.patientengagement.core.R.string.wp_generic_cancel), (d, i) -> ignoreDialog(d, i));
            fragment.show(getParentFragmentManager(), null);
        }
    }

    private void requestStoragePermission(DialogInterface dialog, int which) {
        // Assumes the host activity is a MyChartActivity, as requestStatement required.
        PermissionUtil.requestPermissionGroup(((MyChartActivity) getActivity()), PermissionGroup.STORAGE, new PdfPermissionCallback(this));
    }

    /**
     * The cancel button does nothing beyond closing the dialog.
     */
    private static void ignoreDialog(DialogInterface dialogInterface, int i) { }

    /**
     * Skips null and already-missing files; the result of delete is ignored.
     */
    private void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

}
