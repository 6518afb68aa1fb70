/*
 * Handles the storage-permission result after the user chooses to download a statement PDF. On
 * grant it copies the fragment's current PDF file to Downloads, onProceed shows a no-permission
 * toast, and cancel and dismiss do nothing.
 */
package epic.mychart.android.library.billing;

import android.widget.Toast;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.utilities.DeviceUtil;
import com.brivitra.patientengagement.core.utilities.ToastUtil;

import epic.mychart.android.library.utilities.PermissionUtil;

class PdfPermissionCallback implements PermissionUtil.PermissionResultCallback {

    /**
     * Read when the permission result arrives, so the fragment must still be attached.
     */
    final StatementPdfFragment fragment;

    public PdfPermissionCallback(StatementPdfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPermissionsGranted() {
        // requireContext throws if the fragment has been detached. The file is whatever pdfFile
        // holds at grant time.
        DeviceUtil.savePdfToDownloads(fragment.requireContext(), StatementPdfFragment.getPdfFile(fragment));
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onProceed() {
        ToastUtil.makeText(fragment.getContext(), R.string.wp_pdf_no_permission, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDismissed() {

    }
}
