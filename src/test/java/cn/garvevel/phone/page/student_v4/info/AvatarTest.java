/*
 * Checks the avatar change in StudentShowInfoActivity, using Glide's custom view target tag on the
 * avatar view as the sign that an image load was attached. The test waits for the profile to load
 * by watching for a non-empty student name, then taps change avatar and waits for the tag to
 * appear. A second activity must then show a bitmap whose centre pixel is gray, which needs the
 * native graphics mode so the pixels are really drawn.
 */
package cn.garvevel.phone.page.student_v4.info;

import static cn.garvevel.phone.page.study_v4.StudySignIn.await;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;
import cn.garvevel.phone.R;
import cn.garvevel.phone.page.study_v4.StudySignIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The picked picture is uploaded as the avatar, and the profile loads the uploaded one from then on. */
@RunWith(RobolectricTestRunner.class)
public class AvatarTest {

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the picture's pixels as drawn
    public void thePickedPictureBecomesTheAvatar() throws Exception {
        StudySignIn.signIn();
        // The storage and camera permissions are granted to the application up front, so the
        // change-avatar flow runs without permission requests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        StudentShowInfoActivity show = Robolectric.buildActivity(StudentShowInfoActivity.class).setup().get();
        View avatar = show.findViewById(R.id.avatar);
        await(() -> ((TextView) show.findViewById(R.id.studentName)).length() > 0);
        // Before the change the avatar has no Glide target, so the tag that appears after the tap
        // at 101 comes from the new picture.
        assertNull(avatar.getTag(R.id.glide_custom_view_target_tag));

        show.findViewById(R.id.toChangeAvatar).performClick();
        await(() -> avatar.getTag(R.id.glide_custom_view_target_tag) != null);

        StudentShowInfoActivity again = Robolectric.buildActivity(StudentShowInfoActivity.class).setup().get();
        View newAvatar = again.findViewById(R.id.avatar);
        await(() -> ((TextView) again.findViewById(R.id.studentName)).length() > 0);
        // The rebuilt activity attaches a Glide target of its own, so the uploaded avatar is
        // loaded from the server on a new screen.
        assertNotNull(newAvatar.getTag(R.id.glide_custom_view_target_tag));
        android.widget.ImageView shown = (android.widget.ImageView) newAvatar; // the picture uploaded, from the web base, not the default
        await(() -> shown.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && center(((android.graphics.drawable.BitmapDrawable) shown.getDrawable()).getBitmap()) == android.graphics.Color.GRAY);
    }

    /**
     * Reads the pixel at the middle of the bitmap, for example (50, 50) for a 100×100 bitmap;
     * integer division rounds down for odd sizes.
     */
    private static int center(android.graphics.Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }
}
