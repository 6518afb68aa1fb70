/*
 * Lists a test result's scanned images as tappable rows, each with a thumbnail or file-type icon
 * and a scanned-on date. When the detail has an FDI id, it also adds an underlined link that
 * launches a contextual FDI feature. Tapping a row goes through openScan, which opens PDFs in a
 * PDF viewer and JPG/JPEG/PNG in a photo viewer, may open TIF/TIFF through a deep link, and
 * otherwise notifies the listener and offers to download the file. The listener is held only
 * through a weak reference. The section is visible when it has scans, an FDI id, or both.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.BitmapUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customviews.PdfViewerActivity;
import epic.mychart.android.library.customviews.PhotoViewerActivity;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.ContextDictionaryItem;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.TestScan;
import epic.mychart.android.library.testresults.interfaces.TestResultSectionListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemRow;
import epic.mychart.android.library.utilities.ColorHelper;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * A {@link DetailSection} for a test's scans.
 */
public class ScanImagesSection extends DetailSection<TestResultDetail> {

    /**
     * Set in the constructor only for an external organization. It stays null for a local or
     * missing organization, so the TIFF deep link then omits the org parameter.
     */
    private String organizationId = null;
    /**
     * Weak reference to the constructor's listener, left null when that listener is null. Both the
     * reference and its get() result must be checked before use, as openScan does.
     */
    private WeakReference<TestResultSectionListener> listener3;
    /**
     * Lower-case file types this section can present itself. isPreviewable lower-cases the scan
     * type before comparing, so "PNG" matches "png".
     */
    private static final String[] SUPPORTED_EXTENSIONS = new String[]{
            "jpg",
            "jpeg",
            "png",
            "pdf",
            "tif",
            "tiff",
    };

    @Override
    public View createContent(Context context) {
        TestResultDetailItemRow row = new TestResultDetailItemRow(context);

        // The scan loop is skipped entirely when hasScans finds no flag, a null container, a null
        // list or an empty list, leaving at most the FDI link.
        if (hasScans()) {
            LayoutInflater inflater = LayoutInflater.from(context);
            boolean isFirstScan = true;
            // The unchecked cast treats every element of the scan list as a TestScan; any other
            // element type would throw ClassCastException here.
            for (final TestScan scan : (List<TestScan>) detail.getScans().getObjectList()) {
                // The row is passed only as the parent for layout parameters and the view is not
                // attached yet, because addFullWidthView adds it afterwards.
                final View scanView = inflater.inflate(R.layout.wp_tes_scan_image_row, row, false);
                ImageView image = (ImageView)scanView.findViewById(R.id.wp_testresult_scan_image);
                loadScanPreview(image, scan);
                TextView scanOn = (TextView)scanView.findViewById(R.id.wp_testresult_scan_on);
                // Opening or downloading a scan formats that scan's own date text again.
                String scanDateText = formatScanDate(context, scan);
                scanOn.setText(scanDateText);
                // In right-to-left layouts the arrow is mirrored horizontally so it faces the
                // other way.
                if (context.getResources().getBoolean(R.bool.wp_is_right_to_left)) {
                    View arrow = scanView.findViewById(R.id.wp_testresult_scan_image_arrow);
                    arrow.setScaleX(-1);
                }
                // Each listener captures its own final scan, so every row opens its own scan
                // rather than the last one in the loop.
                scanView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ScanImagesSection.this.openScan(view, scan);
                    }
                });

                // The first row hides its separator so dividers appear only between rows; for
                // example, three scans show two separators.
                if (isFirstScan) {
                    View separator = scanView.findViewById(R.id.wp_testresult_scan_image_separator);
                    separator.setVisibility(View.GONE);
                    isFirstScan = false;
                }

                row.addFullWidthView(scanView);
            }
        }
        // The FDI link always comes after all scan rows, and it appears even when there are no
        // scans.
        if (hasFdiText()) {
            final TextView fdiEmbed = createFdiLink(context);
            fdiEmbed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The context captured from createContent is later cast to Activity in
                    // openFdiFeature, so this section expects to be created with an Activity
                    // context.
                    ScanImagesSection.this.openFdiFeature(context);
                }
            });

            row.addFullWidthView(fdiEmbed);
        }

        return row;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.wp_testdetail_images_row_title);
    }

    @Override
    public boolean showsHeader() {
        return true;
    }

    private boolean hasFdiText() {
        return !TextUtil.isEmpty(detail.getFdiid());
    }

    private boolean hasScans() {
        // Each check guards the next (flag, container, list, emptiness), so a true result means at
        // least one scan object exists.
        return (detail.hasScans() && detail.getScans() != null) && (detail.getScans().getObjectList() != null) && (!detail.getScans().getObjectList().isEmpty());
    }

    @Override
    public boolean isVisible() {
        return hasFdiText() || hasScans();
    }


    private TextView createFdiLink(Context context) {
        TextView link = new TextView(context);
        link.setTextAppearance(context, R.style.WP_Text_Body);
        link.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        link.setText(CustomStrings.getStringValue(context, CustomStrings.StringType.TEST_RESULT_DETAIL_FDI_ROW_BODY));
        link.setTextColor(ColorHelper.getColorOrBlack(context, R.color.wp_text_link));
        // OR-ing in the underline flag adds the underline while keeping the text's existing paint
        // flags.
        link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        return link;
    }

    /**
     * Determines whether or not the given scan should be previewable or not.
     *
     * @param scan The scan to check previewability for.
     * @return True if the scan should be previewable, false if not.
     */
    private boolean isPreviewable(TestScan scan) {
        // Previewable means the type is in SUPPORTED_EXTENSIONS, and TIF/TIFF also need an
        // encrypted DCS id. For example, "TIFF" lowers to "tiff" and is in the list, but an empty
        // encrypted id turns the result false.
        String type = TextUtil.toLowerCaseUs(scan.getFileType());
        boolean isPreviewable = Arrays.asList(SUPPORTED_EXTENSIONS).contains(type);

        if (type.equals("tif") || type.equals("tiff")) {
            // For TIF/TIFF this replaces the list result outright, and openScan later puts this
            // encrypted id into the deep link.
            isPreviewable = !TextUtil.isEmpty(scan.getEncryptedDcsId());
        }

        return isPreviewable;
    }

    /**
     * Gets the display text to show under the image thumbnail.
     * @return The date the image was scanned.
     */
    private String formatScanDate(Context context, TestScan scan) {
        String date = DateUtil.formatDateOfType(context, scan.getScanDateTime(), DateUtil.DateFormatType.MEDIUM_DATE_AND_TIME);
        return context.getString(R.string.wp_test_results_scanned_image_date, date);
    }

    /**
     * Loads the image preview into the {@link ImageView} based on the supplied {@link TestScan}.
     * <p />
     * For JPG/JPEG/PNG formats, a bitmap is rendered. For PDF and TIF/TIFF, a placeholder icon is shown.
     *
     * @param imageView The view that the preview will be displayed in.
     * @param scan TestScan object requiring a preview be loaded.
     */
    private void loadScanPreview(ImageView imageView, TestScan scan) {
        String type = TextUtil.toLowerCaseUs(scan.getFileType());
        // Non-previewable scans keep whatever image the inflated layout provides.
        if (!isPreviewable(scan)){
            return;
        }

        switch(type) {
            case "pdf":
                imageView.setImageResource(R.drawable.wp_pdf_icon);
                break;

            case "tif" :
            case "tiff" :
                imageView.setImageResource(R.drawable.wp_tiff_icon);
                break;

            default :
                // The dimension is rounded to whole pixels and passed to decodeBitmap as the
                // target size for the thumbnail.
                int size = Math.round(imageView.getResources().getDimension(R.dimen.wp_testdetail_scan_image_width_height));
                Bitmap bitmap = BitmapUtil.decodeBitmap(scan.getData(), size);

                // A null bitmap leaves the layout's default image in place instead of clearing it.
                if (bitmap == null) {
                    return;
                }

                imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Adapter matching the dialog click signature; the dialog and button arguments are ignored.
     */
    private void onDownloadConfirmed(final View view, TestScan scan, DialogInterface dialogInterface, int whichButton){
        downloadScan(view, scan);
    }

    /**
     * Downloads the file represented by the given scan.
     *
     * @param view The view doing the downloading.
     * @param scan The scan to download the file for.
     */
    private void downloadScan(final View view, final TestScan scan) {
        // Saving happens only when the view's context is the library's custom activity type; from
        // any other context the confirmed download does nothing.
        if (view.getContext() instanceof MyChartActivity) {
            MyChartActivity activity = (MyChartActivity)view.getContext();

            //Use this scan's displayed date text as the file name if it is set;
            //otherwise use the scan's file name.
            String scanLabel = formatScanDate(activity, scan);
            String scanName = StringUtils.isNullOrWhiteSpace(scanLabel)
                    ? scan.getFileName() : scanLabel;

            // On success the scan's DCS id is reported as downloaded. On failure a short snackbar
            // is anchored to the tapped view, and declining does nothing.
            DeviceUtil.saveFile(activity, null, scanName, scan.getFileType(), scan.getData(), new DeviceUtil.FileSaveCallback() {
                @Override
                public void onSuccess() {
                    TextViewUtil.onScanDownloaded(scan.getDcsId());
                }

                @Override
                public void onNoClicked() {

                }

                @Override
                public void onFailure() {
                    Snackbar.make(view, R.string.wp_file_download_error, Snackbar.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * Initializes a new instance of the {@link ScanImagesSection} class.
     *
     * @param testResultEvent The test result detail to represent.
     * @param listener The listener for this section.
     */
    public ScanImagesSection(TestResultDetail testResultEvent, TestResultSectionListener listener) {
        super(testResultEvent, listener);

        OrganizationInfo organizationInfo = testResultEvent.getOrganization();
        // Only an external organization contributes an id. For example, a non-null organization
        // with isExternal false gives null, as does a null organization.
        organizationId = (organizationInfo == null || !organizationInfo.isExternal()) ? null : organizationInfo.getOrganizationID();
        if (listener != null) {
            listener3 = new WeakReference<>(listener);
        }
    }

    /**
     * Open a {@link TestScan} in the appropriate {@link android.app.Activity}.
     *
     * @param view the anchor {@link View}.
     * @param testScan the {@link TestScan} to open.
     */
    private void openScan(final View view, final TestScan testScan) {
        // A non-previewable scan with no data and no file type asks the listener to dismiss and
        // stops there. Any other non-previewable scan notifies the listener and shows a download
        // prompt.
        if (!isPreviewable(testScan)) {
            // Null data and zero-length data both count as no data.
            boolean noScanData = testScan.getData() == null || testScan.getData().length == 0;
            TestResultSectionListener listener = listener3 != null ? listener3.get() : null;
            if (noScanData && TextUtil.isEmpty(testScan.getFileType())) {
                if (listener != null) {
                    listener.onDismissRequested();
                }
                return;
            }

            if (listener != null) {
                listener.onScanSelected(testScan);
            }
            showPreviewPrompt(view, testScan);
            return;
        }

        String docType = TextUtil.toLowerCaseUs(testScan.getFileType());
        // Previewable TIF/TIFF scans use the deep link when the current server has the license
        // flag set. With no server or no license, they fall back to the same listener call and
        // download prompt used for unsupported types.
        if (docType.equals("tif") || docType.equals("tiff")) {
            WebServer server = WebServer.currentServer;
            if (server != null && server.getHasAcordexLicense()) {
                HashMap<String, String> param = new HashMap<>();
                // The encrypted DCS id is present here, because isPreviewable required it for
                // TIF/TIFF.
                param.put("dcsId", testScan.getEncryptedDcsId());
                if (!StringUtils.isNullOrWhiteSpace(organizationId)) {
                    param.put("org", organizationId);
                }
                String deeplink = DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.TIFF_ATTACHMENT, param);
                DeepLinkManager.executeUrl(view.getContext(), deeplink);
                return;
            }

            TestResultSectionListener listener = listener3 != null ? listener3.get() : null;
            if (listener != null) {
                listener.onScanSelected(testScan);
            }
            showPreviewPrompt(view, testScan);
        } else {
            // Determine the scan filename
            String scanLabel = formatScanDate(view.getContext(), testScan);
            String scanName = StringUtils.isNullOrWhiteSpace(scanLabel) ? testScan.getFileName() : scanLabel;

            // PDF data is handed straight to the viewer intent, while images are first written to
            // a file URI and opened by its path. In both cases the scan is reported as viewed only
            // after the activity is started.
            if (docType.equals("pdf")) {
                Intent intent = PdfViewerActivity.createIntent(view.getContext(), testScan.getData(),
                        scanName, true, true, testScan.getDcsId());
                view.getContext().startActivity(intent);
                TextViewUtil.onScanViewed(testScan.getDcsId());
            } else {
                Uri uri = TextViewUtil.createFileUri(view.getContext(), testScan.getData());

                // If no file URI could be made, the tap does nothing: no viewer starts and no view
                // is recorded.
                if (uri != null) {
                    Intent intent = PhotoViewerActivity.createIntent(view.getContext(), uri.getPath(), true, true, testScan.getDcsId(), scanName);
                    view.getContext().startActivity(intent);
                    TextViewUtil.onScanViewed(testScan.getDcsId());
                }
            }
        }
    }

    private void showPreviewPrompt(View view, TestScan scan){
        Context context = view.getContext();
        // The dialog needs a FragmentActivity's fragment manager, so from any other context no
        // prompt is shown.
        if (!(context instanceof FragmentActivity)){
            return;
        }

        AlertUtil.AlertDialogFragment dialog = AlertUtil.makeAlertFragment(
                context,
                WebServer.getCurrentTheme(),
                "",
                context.getString(R.string.wp_generic_unable_to_preview_document_android),
                true
        );

        // Yes leads to onDownloadConfirmed, which downloads the scan; No is given no handler of
        // its own.
        dialog.addPositiveButton(
                context.getString(R.string.wp_generic_yes),
                (dialogInterface, i) -> onDownloadConfirmed(view, scan, dialogInterface, i)
        );

        dialog.addNegativeButton(
                context.getString(R.string.wp_generic_no),
                null
        );

        dialog.show(((FragmentActivity) context).getSupportFragmentManager(), null);
    }

    /**
     * Presents the FDI feature that's enabled.
     *
     * @param context the {@link Context} to launch the view from.
     */
    private void openFdiFeature(Context context) {
        //Create context dictionary
        List<ContextDictionaryItem> contextDicList = new ArrayList<>(2);
        // The first item carries the encrypted order id with its extra flag set to true. The
        // second carries the detail's getDat value through the three-argument constructor.
        ContextDictionaryItem item1 = new ContextDictionaryItem("1", "ORD", detail.getEncryptedOrderId(), true);
        ContextDictionaryItem item2 = new ContextDictionaryItem("1", "DAT", detail.getDat());
        contextDicList.add(item1);
        contextDicList.add(item2);

        //Create Custom Feature and initialize it
        CustomFeature customFeature = new CustomFeature();
        // The FDI id comes from the same field hasFdiText checks, and this method runs only from
        // the link added when that id is non-empty.
        customFeature.setFdiIdAndFlag(detail.getFdiid(), false);
        customFeature.setFeatureType(CustomFeature.WPFeatureType.CONTEXTUAL_FDI);

        //Use the feature
        customFeature.launch((Activity) context, contextDicList, detail.getOrganization());
    }
}
