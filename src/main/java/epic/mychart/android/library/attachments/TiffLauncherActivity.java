package epic.mychart.android.library.attachments;

/**
 * Activity behind the TIFF_ATTACHMENT deep link, which callers use for "tif"/"tiff" documents only
 * when the current server has the Acordex license. It takes the same "queryparameters" extra
 * ("dcsId", "dcsExt", "org") as AttachmentLauncherActivity and downloads and shows the document the
 * same way.
 */
public class TiffLauncherActivity extends AttachmentLauncherActivity {
}
