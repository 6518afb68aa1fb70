package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.healthsummary.RefreshListener;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.appointments.Models.AvsPdf;

import com.brivitra.patientengagement.core.pdfviewer.PdfFragment;
import com.brivitra.patientengagement.core.pdfviewer.PdfViewModel;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.File;

import androidx.fragment.app.FragmentTransaction;

/**
 * Class that handles displaying an AVS PDF for an appointment
 */
public class AppointmentAvsPdfActivity extends TitledMyChartActivity implements RefreshListener
{
    private PdfFragment avsFragment;
    private String pdfFilename;
    private Uri pdfUri;

    /**
     * Create an intent for an AVS PDF activity
     *
     * @param context The Context that will be used
     * @param pdf    The AVS PDF data object
     */
    public static Intent createIntent(Context context, AvsPdf pdf)
    {
        // The PDF extras are added only when pdf holds non-empty data and a URI could be created.
        // Otherwise the intent carries no URI, and the activity shows its failure text.
        Intent intent = new Intent(context, AppointmentAvsPdfActivity.class);

        if (pdf != null && pdf.getFileBlob() != null && pdf.getFileBlob().length > 0)
        {
            Uri pdfUri = PdfViewModel.byteStreamToTempFile(new ByteArrayInputStream(pdf.getFileBlob()), FileUtil.getDirectory(context, FileUtil.FileType.MYCHART_INTERNAL_CACHE));

            if (pdfUri != null)
            {
                // These keys must match the ones read in setupActivity.
                intent.putExtra("epic.mychart.android.library.appointments$avs_pdf_uri", pdfUri);
                intent.putExtra("epic.mychart.android.library.appointments$avs_pdf_filename", pdf.getFileName());
            }
        }

        return intent;
    }

    @Override
    public void onPostLoginCreate(Bundle savedInstanceState)
    {
        super.onPostLoginCreate(savedInstanceState);

        if (getIntent() != null)
        {
            pdfFilename = getIntent().getStringExtra("epic.mychart.android.library.appointments$avs_pdf_filename");
            pdfUri = getIntent().getParcelableExtra("epic.mychart.android.library.appointments$avs_pdf_uri");
        }

        // A null filename keeps the default title.
        if (pdfFilename != null)
        {
            setTitle(pdfFilename);
        }
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.wp_apt_avs_pdf_activity;
    }

    @Override
    protected void initViews()
    {
        TextView failedTextView = (TextView) findViewById(R.id.wp_avs_pdf_failed);

        if (pdfUri != null)
        {
            // The fragment is added only once, so neither a second initViews call nor a
            // recreated activity, whose fragment was restored, attaches a duplicate.
            if (avsFragment == null && getSupportFragmentManager().findFragmentById(R.id.wp_frame) == null)
            {
                avsFragment = PdfFragment.newInstance(pdfUri, null, false);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.wp_frame, avsFragment);
                transaction.commit();
            }
            failedTextView.setVisibility(View.GONE);
        }
        else
        {
            failedTextView.setVisibility(View.VISIBLE);
        }

        // Called again only when pdfFilename is set, so a null filename keeps the default title.
        if (pdfFilename != null)
        {
            setTitle(pdfFilename);
        }
        // Set the message per site
        TextView warningMessageView = (TextView) findViewById(R.id.wp_avs_warning_message);
        warningMessageView.setText(CustomStrings.getStringValue(AppointmentAvsPdfActivity.this, CustomStrings.StringType.AVS_PDF_WARNING_HEADER));
    }

    @Override
    protected void onDestroy()
    {
        // The PDF file backs the URI for the whole life of the activity. It is removed only when
        // the activity is really finishing, so a configuration change that recreates the activity
        // can still reach the file.
        if (pdfUri != null && isFinishing())
        {
            // The activity is only done with the PDF when it is finished. Delete it.
            new File(pdfUri.getPath()).delete();
        }

        super.onDestroy();
    }

    @Override
    public boolean handleRetainedObject(Object navigationCommand)
    {
        return false;
    }

    @Override
    public void initialize()
    {

    }

    @Override
    public void loadState(Bundle savedInstanceState)
    {

    }

    @Override
    protected void saveState(Bundle outState)
    {

    }

    @Override
    public void onContentReady()
    {

    }

    @Override
    public void onContentUnavailable()
    {

    }

    @Override
    public void onRefresh()
    {
        // Do nothing
    }

    @Override
    public boolean isContentLoaded()
    {
        return false;
    }

    @Override
    public Object getRetainedState()
    {
        return null;
    }

    @Override
    public boolean isContentAvailable()
    {
        return false;
    }
}
