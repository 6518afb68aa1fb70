/*
 * Shows a bottom sheet listing every activity that accepts an ACTION_SEND intent of shareType,
 * sorted by label under one header row, and sends the share to the tapped target. Tapping a row
 * builds an explicit send intent carrying the title, subject and a URL prefixed with text chosen
 * by the daily type. Quotes, tips and email targets first load an image through
 * DailyShareImageTask, and onRequestEnded attaches it before launching. A progress dialog is shown
 * when a share starts and dismissed before the target activity opens. When that activity returns
 * with shareRequestCode, the sheet dismisses itself. Callers set the share fields through the
 * setters before the view is created.
 */
package edu.alrizo.alrizo.fragment.content;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.alrizo.patient.R;

import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.adapter.recycler.ShareBottomSheetAdapter;
import edu.alrizo.alrizo.fragment.dialog.ModalProgressDialogFragment;
import edu.alrizo.alrizo.model.cell.ShareCell;
import edu.alrizo.alrizo.task.DailyShareImageTask;
import edu.alrizo.alrizo.utility.InternalStorage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class BottomSheetShareDialogFragment extends BottomSheetDialogFragment implements RecyclerViewAdapter.ItemClickListener<ShareCell>, DailyShareImageTask.DailyShareImageRequestListener {
    /**
     * Passed to startActivityForResult so onActivityResult can tell a returning share target from
     * other results.
     */
    public static final int shareRequestCode = 1108;
    public static String facebookPackage = "com.facebook.katana";
    public static String twitterPackage = "com.twitter.android";
    /**
     * Packages that get the share image attached whatever the daily type is.
     */
    public static final List<String> emailPackages = Arrays.asList(
            "org.kman.AquaMail",
            "com.cloudmagic.mail",
            "com.wemail",
            "com.microsoft.office.outlook",
            "com.trtf.blue",
            "com.aol.mobile.altomail",
            "com.google.android.gm",
            "com.htc.android.mail",
            "com.android.email",
            "com.google.android.apps.inbox"
    );



    /**
     * Resolved targets in label order; index i matches adapter row i + 1 because row 0 is the
     * header.
     */
    public List<ResolveInfo> shareTargets = new ArrayList<>();
    public String shareType;
    public String shareSubject;
    public String shareTitle;
    public String shareUrl;
    public String shareDailyType;
    public String shareImageUrl;

    /**
     * Dialog from the latest showProgressDialog call; reset to null once dismissed.
     */
    public ModalProgressDialogFragment progressDialog;

    @Override
    public void onClick(ShareCell item, int position) {
        if (item.getCellType() == CellType.HEADER) {
            // do nothing
        } else {
            // Row 0 is the header, so tapping row 3 shares to shareTargets index 2.
            shareToTarget(item, position - 1); // Takes into account the share header
        }
    }

    /**
     * Queries the package manager for send handlers of shareType, replaces shareTargets with them
     * in label order, and returns a header cell followed by one cell per target in the same order.
     */
    private List<ShareCell> getAdapterItems() {
        List<ShareCell> shareCellList = new ArrayList<>();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(shareType);

        // Activities whose labels compare equal count as one element, so only the first of them is
        // kept.
        Set<ResolveInfo> sortedActivities = new TreeSet<>((a1, a2) -> compareByLabel(a1, a2));
        sortedActivities.addAll(getContext().getPackageManager().queryIntentActivities(intent, 0));
        shareTargets = new ArrayList<>(sortedActivities);

        // build header title cell
        ShareCell headerItem = new ShareCell(CellType.HEADER);
        headerItem.setTitle(getString(R.string.menu_share));
        shareCellList.add(headerItem);

        // Loop through the resolve info adding as BSDialog cells
        for (ResolveInfo shareTarget : shareTargets) {
            ShareCell item = new ShareCell();
            item.setTitle(shareTarget.loadLabel(getContext().getPackageManager()).toString());
            item.setDrawable(shareTarget.loadIcon(getContext().getPackageManager()));
            item.setPackageName(shareTarget.activityInfo.packageName);
            shareCellList.add(item);
        }

        return shareCellList;
    }

    /**
     * Indexes outside shareTargets, such as -1 from a header position, return before any dialog or
     * intent is created.
     */
    public final void shareToTarget(ShareCell item, int which) {
        if (which < 0 || which >= shareTargets.size()) {
            return;
        }

        // Each branch below dismisses this dialog before launching, either directly or in
        // onRequestEnded.
        showProgressDialog();

        ResolveInfo shareTarget = shareTargets.get(which);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(shareTarget.activityInfo.packageName);
        // Naming the exact activity makes the intent explicit, so no chooser appears.
        intent.setClassName(shareTarget.activityInfo.packageName, shareTarget.activityInfo.name);
        intent.setType(shareType);

        if (shareTitle != null) {
            intent.putExtra(Intent.EXTRA_TITLE, shareTitle);
        }
        if (shareSubject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
        }

        if (shareUrl != null) {
            // Stays empty for UNKNOWN or any unmatched type, giving a leading space: shareUrl "u"
            // becomes " u\r\n".
            String extraContent = "";
            if (shareDailyType != null) {
                switch (shareDailyType) {
                    case "BIO":
                        extraContent = getString(R.string.bottom_sheet_daily_share_dialog_bio_extra_text);
                        break;
                    case "QUOTE":
                    case "QUOTEHTML":
                        extraContent = getString(R.string.bottom_sheet_daily_share_dialog_quote_extra_text);
                        break;
                    case "RECIPE":
                    case "ARTICLE":
                        extraContent = getString(R.string.bottom_sheet_daily_share_dialog_article_extra_text);
                        break;
                    case "TIP":
                        extraContent = getString(R.string.bottom_sheet_daily_share_dialog_tip_extra_text);
                        break;
                    case "RECIPEVIDEO":
                    case "VIDEO":
                        extraContent = getString(R.string.bottom_sheet_daily_share_dialog_video_extra_text);
                        break;
                    case "NEWS":
                        extraContent = getString(R.string.bottom_sheet_daily_share_dialog_video_extra_text);
                        break;
                    case "NEWSVIDEO":
                        extraContent = getString(R.string.bottom_sheet_daily_share_dialog_video_extra_text);
                        break;
                    case "INFOGRAPHIC":
                        extraContent = getString(R.string.bottom_sheet_daily_share_dialog_infographic_extra_text);
                        break;
                    case "SYNDICATED":
                        extraContent = getString(R.string.bottom_sheet_daily_share_dialog_health_information_extra_text);
                        break;
                    case "UNKNOWN":
                        break;

                }
            }
            intent.putExtra(Intent.EXTRA_TEXT, String.format("%s %s\r\n", extraContent, shareUrl));
        }

        // The image is attached when shareImageUrl is set and the type is QUOTE, TIP or QUOTEHTML,
        // or the tapped package is in emailPackages.
        if (shareImageUrl != null && (shareDailyType.equals("QUOTE") || shareDailyType.equals("TIP") || shareDailyType.equals("QUOTEHTML") || emailPackages.contains(item.getPackageName()))) {

            // Quotes, tips and email targets get the daily share image attached
            DailyShareImageTask getDailyShareImageTask = new DailyShareImageTask(intent, this);
            // Runs asynchronously; onRequestEnded receives this same intent and launches it.
            getDailyShareImageTask.execute(shareImageUrl);

        } else {

            if (progressDialog != null && progressDialog.getDialog() != null && progressDialog.getDialog().isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            startActivityForResult(intent, shareRequestCode);
        }
    }

    /**
     * Compares the labels with String.compareTo, which is case-sensitive and orders by UTF-16 code
     * units.
     */
    public final int compareByLabel(ResolveInfo ai, ResolveInfo bi) {
        return ai.loadLabel(getContext().getPackageManager()).toString().compareTo(bi.loadLabel(getContext().getPackageManager()).toString());
    }

    /**
     * Creates a cancelable white progress dialog and shows it in the host activity's fragment
     * manager only while attached to an activity.
     */
    public final void showProgressDialog() {
        // show progress dialog on the calling activity
        progressDialog = new ModalProgressDialogFragment();

        Bundle arguments = new Bundle();
        arguments.putBoolean("IS_CANCELABLE", true);
        arguments.putInt("COLOR", Color.WHITE);

        progressDialog.setArguments(arguments);
        if (getActivity() != null && progressDialog != null) {
            progressDialog.show(getActivity().getSupportFragmentManager(), "fragment_dialog");
        }
    }

    // Handle any activity such as Mail, Facebook, Twitter
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only shareRequestCode closes the progress dialog and this sheet; other request codes go
        // to the superclass.
        switch (requestCode) {
            case shareRequestCode:
                if (progressDialog != null && progressDialog.getDialog() != null && progressDialog.getDialog().isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                dismiss();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ensure fragment persist through configuration change
        setRetainInstance(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the fragment's theme so the sheet matches the style configured for it.
        return new BottomSheetDialog(getContext(), getTheme());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_share, null, false);
        RecyclerView bottomSheetRecyclerView = view.findViewById(R.id.bottom_sheet_share_recycler_view);
        // Builds the rows here, so shareType must already be set.
        ShareBottomSheetAdapter adapter = new ShareBottomSheetAdapter(getActivity(), getAdapterItems(), this);
        bottomSheetRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        bottomSheetRecyclerView.setItemAnimator(new DefaultItemAnimator());
        bottomSheetRecyclerView.setAdapter(adapter);

        // If we have a dialog, override the opacity of the overlay
        if (getDialog() != null && getDialog().getWindow() != null) {
            // 0.85 darkens the background behind the sheet more than the default.
            getDialog().getWindow().setDimAmount(0.85f);
        }
        return view;
    }

    @Override
    public void onRequestEnded(Bitmap bitmap, Intent intent) {
        if (bitmap != null) {
            ByteArrayOutputStream byteArrayOutputStream = null;
            try {
                byteArrayOutputStream = new ByteArrayOutputStream();
                // compress bitmap into byteArrayOutputStream
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                byte[] b = byteArrayOutputStream.toByteArray();
                InternalStorage internalStorage = new InternalStorage();
                // save image into application private memory
                internalStorage.saveImage(getActivity(), b, "ShareImage.png");
                // fetch image from application private memory
                File imageFile = new File(internalStorage.getImageUri(getActivity(), "ShareImage.png"));
                // The authority must match a FileProvider declared for the app, or getUriForFile
                // throws and the image is dropped.
                Uri uri = FileProvider.getUriForFile(getActivity(), "com.alrizo.patient.fileprovider", imageFile);

                // Sends a content URI rather than a file path so the receiving app can read the
                // private file.
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (byteArrayOutputStream != null) {
                        byteArrayOutputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (progressDialog != null && progressDialog.getDialog() != null && progressDialog.getDialog().isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        startActivityForResult(intent, shareRequestCode);
    }

    // Special data setting required for daily share
    public void setShareDailyType(String shareDailyType) {
        this.shareDailyType = shareDailyType;
    }

    /**
     * Image source passed to DailyShareImageTask; null disables the attachment.
     */
    public void setShareImageUrl(String shareImageUrl) {
        this.shareImageUrl = shareImageUrl;
    }

    // Required data caller must set if applicable
    public void setShareSubject(String shareSubject) {
        this.shareSubject = shareSubject;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    // Required data caller must set
    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    /**
     * Null leaves out EXTRA_TEXT entirely, including the daily-type text.
     */
    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}
