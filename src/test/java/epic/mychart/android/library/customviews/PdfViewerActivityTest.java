/*
 * Checks that DeviceUtil.launchCreateDocument, started from a PdfViewerActivity, writes the bytes
 * to the file that the create-document picker returns before it calls onSuccess. The viewer is
 * only created, and the picker's result is fed back through the shadow with a file URI. The
 * callback records the picked file's length when it is called, so a success reported before the
 * write would show zero bytes.
 */
package epic.mychart.android.library.customviews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import epic.mychart.android.library.utilities.DeviceUtil;

/** A PDF saved from its viewer through the create-document picker. */
@RunWith(RobolectricTestRunner.class)
public class PdfViewerActivityTest {

    @Test
    public void thePdfIsWrittenToThePickedFileBeforeSuccessIsReported() throws Exception {
        byte[] pdf = "%PDF-1.4 visit summary".getBytes(StandardCharsets.UTF_8);
        // Only create() runs; launching the picker and taking its result need no more of the
        // lifecycle.
        PdfViewerActivity viewer = Robolectric.buildActivity(PdfViewerActivity.class,
                PdfViewerActivity.createIntent(RuntimeEnvironment.getApplication(), pdf, "Visit summary", true, false, null)).create().get();
        File picked = File.createTempFile("picked", ".pdf");
        // Collects every callback, so an extra failure or no call would also fail the test.
        List<String> outcomes = new ArrayList<>();
        DeviceUtil.launchCreateDocument(viewer, null, "Visit summary", "pdf", pdf, new DeviceUtil.FileSaveCallback() {
            @Override
            public void onSuccess() {
                // Reads the length at call time, which proves the write came first.
                outcomes.add(picked.length() + " bytes saved");
            }

            @Override
            public void onFailure() {
                outcomes.add("failure");
            }

            @Override
            public void onNoClicked() {
                outcomes.add("no");
            }
        });

        ShadowActivity.IntentForResult picker = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());
        // Returns a file URI as the picked document, so the write lands in a real temp file.
        shadowOf(viewer).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        assertEquals("%PDF-1.4 visit summary", new String(Files.readAllBytes(picked.toPath()), StandardCharsets.UTF_8));
        // The PDF text is 22 ASCII bytes, so the list must hold exactly one entry, 22 bytes saved.
        assertEquals(Collections.singletonList(pdf.length + " bytes saved"), outcomes);
    }
}
