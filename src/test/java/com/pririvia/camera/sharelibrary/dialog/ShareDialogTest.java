/*
 * Writes five known bytes to a file in the app's files directory, shares it through
 * ShareDialog.showWithNative, then unwraps the recorded chooser intent to its ACTION_SEND intent.
 * Reading the stream Uri back through the content resolver and comparing bytes shows that the Uri
 * reaches the real file, not merely that its scheme is "content".
 */
package com.pririvia.camera.sharelibrary.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import androidx.fragment.app.FragmentActivity;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sharing a photo to other apps sends it through the system chooser as a readable content Uri. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    @Test
    public void photoGoesOutAsAContentUri() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        File photo = new File(activity.getFilesDir(), "share.jpg");
        byte[] bytes = {1, 2, 3, 4, 5};
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(bytes);
        }

        // Idling the main looper runs any work the dialog posts before the started activity is
        // read.
        new ShareDialog(activity).setShareImg(photo.getPath(), "my photo").showWithNative();
        shadowOf(Looper.getMainLooper()).idle();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing was shared", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent as its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The loop reads single bytes until read returns -1, so the copy holds exactly the file's
        // contents.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) {
                read.write(b);
            }
            assertArrayEquals(bytes, read.toByteArray());
        }
    }
}
