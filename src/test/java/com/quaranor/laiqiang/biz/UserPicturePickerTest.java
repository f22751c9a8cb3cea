/*
 * Checks that UserPicturePicker asks for a 330 by 330 crop of a picture, given as a file or as a
 * content URI, written to the cut image in the picker's folder.
 */
package com.quaranor.laiqiang.biz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;

import com.quaranor.laiqiang.api.LocalString;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class UserPicturePickerTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private void assertCrop(Uri picture) {
        // Takes the next activity started for a result, so each cut call is checked in turn.
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LocalString.REQUESTCODE_PHOTO_CUT, crop.requestCode);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picture, crop.intent.getData());
        assertEquals(Uri.fromFile(new File("/sdcard/laiqiang/" + LocalString.CUT_IMAGE_NAME)),
                crop.intent.getParcelableExtra("output"));
        assertEquals(330, crop.intent.getIntExtra("outputX", 0));
        assertEquals(330, crop.intent.getIntExtra("outputY", 0));
    }

    @Test
    public void cropsPictureFromFileOrUri() {
        // Folder and file name are joined as given, so the folder ends with a slash:
        // "/sdcard/laiqiang/" + "photo.jpg".
        UserPicturePicker picker = new UserPicturePicker(activity, "/sdcard/laiqiang/", "photo.jpg");
        picker.cutImageFromFile();
        assertCrop(Uri.fromFile(new File("/sdcard/laiqiang/photo.jpg")));
        Uri gallery = Uri.parse("content://media/external/images/media/7");
        // A content URI is passed on unchanged as the crop's source.
        picker.cutImageFromUrI(gallery);
        assertCrop(gallery);
    }
}
