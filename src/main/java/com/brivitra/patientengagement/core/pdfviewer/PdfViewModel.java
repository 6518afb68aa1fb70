package com.brivitra.patientengagement.core.pdfviewer;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * View model for a PDF fragment
 */
public class PdfViewModel extends ViewModel {
    /**
     * Non-null while a web download is running. setUri uses it to avoid resetting state in the
     * middle of a download.
     */
    private PdfDownload _activeDownload;
    private Uri _fileUri;

    @NonNull
    private MutableLiveData<File> _pdfFile = new MutableLiveData<>();

    /**
     * Transfers the contents of the supplied InputStream, usually a web connection, to a temporary file in the
     * supplied directory.  DO NOT CALL THIS ON A MAIN THREAD!  This is a convenience method for creating a temporary
     * file suitable for passing into {@link PdfFragment#newInstance(Uri, String, boolean)}
     *
     * @param stream                  The input stream to read the PDF data from
     * @param cachedPdfTargetLocation the directory to store the PDF in
     * @return A Uri pointing to the newly created temporary PDF file, or null if one couldn't be created
     */
    public static Uri byteStreamToTempFile(InputStream stream, File cachedPdfTargetLocation) {
        BufferedOutputStream outputStream = null;
        Uri pdfFileUri = null;
        File newFile = null;
        try {
            byte[] buffer = new byte[1024 * 16];
            int len = 0;
            // createTempFile with a null suffix gives a ".tmp" name starting with "PDF_" that is
            // unique within the directory.
            newFile = File.createTempFile("PDF_", null, cachedPdfTargetLocation);
            outputStream = new BufferedOutputStream(new FileOutputStream(newFile));
            // Copies in 16 KB (16384-byte) chunks until end of stream. Writing len bytes, not the
            // full buffer, handles the short final read.
            while ((len = stream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
            pdfFileUri = Uri.fromFile(newFile);
        } catch (Exception e) {
            //Catch all exceptions, the caller detects failures through the null result
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) { }
            }
            if (pdfFileUri == null && newFile != null) {
                newFile.delete();
            }
        }
        return pdfFileUri;
    }

    private void doAsyncDownload(Uri pdfUri, Context context) {
        // The task keeps a reference to this view model. onPostExecute posts the result directly
        // into its LiveData.
        _activeDownload = new PdfDownload(this, FileUtil.getDirectory(context, FileUtil.FileType.MYCHART_INTERNAL_CACHE));
        try {
            URL[] url = { new URL(pdfUri.toString()) };
            _activeDownload.execute(url);
        } catch (MalformedURLException e) {
            _activeDownload = null;
            // postValue is used so that this null reaches observers as a failure, just as a failed
            // download would.
            _pdfFile.postValue(null);
        }
    }

    /**
     * Deletes the file backing this model
     */
    public void deleteFile() {
        // Deletes only the file currently held in the LiveData. A value posted but not yet applied
        // is not seen here.
        File file = _pdfFile.getValue();
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * @return The live data holding the file currently backing this model
     */
    public MutableLiveData<File> getPdfFileHolder() {
        return _pdfFile;
    }

    @Override
    public void onCleared() {
        // This also deletes local files passed in by the caller, not just downloaded ones.
        super.onCleared();
        //This model holds any temporary files that have been created.  When it (the model) is cleared, the data is no
        //longer needed so delete any resources
        if (_activeDownload != null) {
            _activeDownload.cancel(true);
        }
        deleteFile();
    }

    /**
     * Sets the file backing this model.  Only local files and web addresses are currently supported.  If a web address
     * is used, this will handle downloading the PDF to temporary storage
     * @param pdfUri The source URI for the PDF file
     */
    public void setUri(Uri pdfUri, Context context) {

        // Reset if the previous file no longer exists and no download is in progress
        if (_pdfFile.getValue() != null && !_pdfFile.getValue().exists() && _activeDownload == null) {
            _pdfFile.postValue(null);
            _fileUri = null;
        }

        if (pdfUri == null) {
            _fileUri = null;
            if (_pdfFile.getValue() != null) {
                _pdfFile.postValue(null);
            }
        } else if (!pdfUri.equals(_fileUri)) {
            if (_fileUri != null && ("http".equals(_fileUri.getScheme()) || "https".equals(_fileUri.getScheme()))) {
                deleteFile();
            }
            _fileUri = pdfUri;
            if ("file".equals(pdfUri.getScheme()) && pdfUri.getPath() != null) {
                File pdfFile = new File(pdfUri.getPath());
                _pdfFile.postValue(pdfFile);
            } else if ("http".equals(pdfUri.getScheme()) || "https".equals(pdfUri.getScheme())) {
                doAsyncDownload(pdfUri, context);
            } else {
                _pdfFile.postValue(null);
            }
        }
    }

    public static class PdfDownload extends AsyncTask<URL, Void, File> {
        private PdfViewModel _viewModel;
        private File _cacheDirectory;

        @Override
        public File doInBackground(URL... urls) {
            if (urls.length == 0) {
                return null;
            }

            Uri pdfUri = null;
            URL url = urls[0];
            HttpURLConnection c = null;
            try {
                c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                // Sends the session cookies for the URL's domain so that authenticated PDF links
                // can be fetched.
                c.setRequestProperty("Cookie", WebUtil.getCookiesForDomain(WebUtil.getDomainFromUrl(url.toString())));
                InstrumentationCallbacks.requestAboutToBeSent(c);
                try {
                    c.connect();
                    InstrumentationCallbacks.requestSent(c);
                } catch (IOException e) {
                    InstrumentationCallbacks.networkError(c, e);
                    // Rethrown so the outer catch turns a connection error into a null result.
                    throw e;
                }
                pdfUri = byteStreamToTempFile(InstrumentationCallbacks.getInputStream(c), _cacheDirectory);
            } catch (IOException ignored) {
            } finally {
                if (c != null) {
                    try {
                        // Calling getInputStream in finally can itself open or fail. Its
                        // IOException is swallowed so that disconnect always runs.
                        InstrumentationCallbacks.getInputStream(c).close();
                    } catch (IOException ignored) {
                    }
                    c.disconnect();
                }
            }

            if (pdfUri != null && pdfUri.getPath() != null) {
                return new File(pdfUri.getPath());
            }

            return null;
        }

        @Override
        public void onPostExecute(File cachedPdf) {
            if (_viewModel != null) {
                // Cleared before the result is posted so that setUri no longer sees a download in
                // progress.
                PdfViewModel.setActiveDownload(_viewModel, null);
                _viewModel.getPdfFileHolder().postValue(cachedPdf);
            }
        }

        @Override
        protected void onCancelled(File cachedPdf) {
            if (cachedPdf != null) {
                cachedPdf.delete();
            }
        }

        public PdfDownload(PdfViewModel viewModel, File cacheDirectory) {
            _viewModel = viewModel;
            _cacheDirectory = cacheDirectory;
        }
    }

    public static void setActiveDownload(PdfViewModel viewModel, PdfDownload pdfDownload) {
        viewModel._activeDownload = pdfDownload;
    }
}
