/*
 * Saves a generated JPEG through ImageUtil and decodes it back with decodeScaledBitmap. The
 * decoded width is capped at the requested width with the aspect ratio kept, and it is never
 * enlarged. An EXIF orientation is applied when the last argument is true, and a missing file
 * yields null. Native graphics mode makes bitmaps hold real pixels that can be read back.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ImageUtil util = ImageUtil.INSTANCE;

    /** A white 400x300 picture whose top-left 100x100 corner is black. */
    private File save(String name) {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                bitmap.setPixel(x, y, Color.BLACK);
            }
        }
        // The picture goes in a "new" folder under the image cache dir, and saveBitmapAsJpeg must
        // return the absolute path of name plus ".jpg" there.
        String dir = util.getImageCacheDir(context) + "/new";
        String path = util.saveBitmapAsJpeg(context, bitmap, name, dir);
        assertEquals(new File(dir, name + ".jpg").getAbsolutePath(), path);
        return new File(path);
    }

    @Test
    public void savedPictureScalesDownToOutWidthButNeverUp() {
        File file = save("pic");

        Bitmap small = util.decodeScaledBitmap(file, 100, false);
        assertEquals(100, small.getWidth());
        // Height follows the aspect ratio: 300 * 100 / 400 = 75.
        assertEquals(75, small.getHeight());

        // A requested width above the picture's own 400 leaves it at full size.
        Bitmap same = util.decodeScaledBitmap(file, 1000, false);
        assertEquals(400, same.getWidth());
        assertEquals(300, same.getHeight());
    }

    @Test
    public void exifOrientation6TurnsThePictureClockwise() throws Exception {
        File file = save("turned");
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();

        Bitmap turned = util.decodeScaledBitmap(file, 1000, true);
        assertEquals(300, turned.getWidth());
        assertEquals(400, turned.getHeight());
        // Turning 90 degrees clockwise moves the black top-left corner to the top-right, where it
        // covers x 200..299 and y 0..99 of the 300x400 result. So (250, 50) is dark and (50, 50)
        // is white, and the loose bounds leave room for JPEG error.
        assertTrue(Color.red(turned.getPixel(250, 50)) < 64);
        assertTrue(Color.red(turned.getPixel(50, 50)) > 192);
    }

    @Test
    public void missingFileGivesNull() {
        assertNull(util.decodeScaledBitmap(new File(context.getCacheDir(), "none.jpg"), 100, true));
    }
}
