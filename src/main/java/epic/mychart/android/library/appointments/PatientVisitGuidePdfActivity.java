/*
 * Shows a visit guide PDF. createIntent writes the PDF bytes from a GetVisitGuideResponse to a
 * file made by PdfHelper and passes that file's Uri as the "pvgURIExtra" extra. After login the
 * activity reads the Uri back, and initViews places a PdfFragment for it in the frame. onDestroy
 * deletes the file once the activity is finishing. The content-state callbacks are empty or report
 * nothing loaded.
 */
package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Services.GetVisitGuideResponse;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.pdf.PdfHelper;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import androidx.fragment.app.FragmentTransaction;

import com.brivitra.patientengagement.core.pdfviewer.PdfFragment;

public class PatientVisitGuidePdfActivity extends TitledMyChartActivity implements PdfHelper.PdfListener {
    private Uri pdfUri;

    /**
     * A null response, or any failure while writing, gives an intent without the Uri extra. The
     * stream is closed in finally either way.
     */
    public static Intent createIntent(Context context, GetVisitGuideResponse response) {
        Intent intent = new Intent(context, PatientVisitGuidePdfActivity.class);

        if (response != null) {
            OutputStream outputStream = null;
            try {
                File file = PdfHelper.createPdfFile();
                outputStream = new FileOutputStream(file);
                outputStream.write(response.getData());
                outputStream.flush();
                intent.putExtra("pvgURIExtra", Uri.fromFile(file));
            } catch (Exception e) {
                // The intent is returned without the PDF URI
            } finally {
                TextViewUtil.closeQuietly(outputStream);
            }
        }

        return intent;
    }

    @Override
    public void onPostLoginCreate(Bundle savedInstanceState) {
        super.onPostLoginCreate(savedInstanceState);
        if (getIntent() != null) {
            // Uses the same key that createIntent writes; pdfUri stays null if the extra is
            // absent.
            pdfUri = getIntent().getParcelableExtra("pvgURIExtra");
        }
    }

    @Override
    public void initialize() {

    }

    @Override
    public void onContentReady() {

    }

    @Override
    public void onContentUnavailable() {

    }

    @Override
    public boolean handleRetainedObject(Object responseObject) {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_activity_pvg_pdf;
    }

    @Override
    public Object getRetainedState() {
        return null;
    }

    @Override
    public boolean isContentLoaded() {
        return false;
    }

    @Override
    public boolean isContentAvailable() {
        return false;
    }

    @Override
    protected void saveState(Bundle savedInstanceState) {

    }

    @Override
    public void loadState(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews() {
        // When the activity is recreated, the fragment manager restores the existing fragment, so
        // a second one is not added.
        if (getSupportFragmentManager().findFragmentById(R.id.wp_frame) != null) {
            return;
        }
        PdfFragment fragment = PdfFragment.newInstance(pdfUri, null, false);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.wp_frame, fragment);
        transaction.commit();
    }

    @Override
    public void onPdfAction() {

    }

    @Override
    protected void onDestroy() {
        // Deleting only when finishing keeps the file for a recreated activity, for example after
        // a rotation.
        if (isFinishing() && pdfUri != null) {
            File file = new File(pdfUri.getPath());
            file.delete();
        }
        super.onDestroy();
    }
}
