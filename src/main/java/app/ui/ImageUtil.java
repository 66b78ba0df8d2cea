/*
 * Image helpers reached through the single INSTANCE. They decode a file into a bitmap, optionally
 * turned upright by its EXIF orientation, and scale it so its longer side fits a limit; they also
 * rotate bitmaps and save a bitmap as a JPEG that the media scanner is told about.
 * decodeScaledBitmap chains exifOrientationToDegrees and rotateBitmap before scaling.
 * getImageCacheDir yields a path that saveBitmapAsJpeg can take as its target directory, which
 * that method creates when absent.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageUtil {

    public static final ImageUtil INSTANCE = new ImageUtil();

    public final String saveBitmapAsJpeg(Context context, Bitmap myBitmap, String newFilename, String targetImageDir){
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The whole JPEG, at quality 90, is encoded into memory before any file is touched.
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);

        File wallpaperDirectory = new File(targetImageDir);
        Log.d("Resolution", "[ImageUtil] Image Target Dir: [" + wallpaperDirectory + "]");


        if (!wallpaperDirectory.exists()) {
            // mkdirs also creates missing parent directories. If creation fails, opening the file
            // below throws and the method returns null.
            wallpaperDirectory.mkdirs();
        }

        try {
            File f = new File(wallpaperDirectory, newFilename + ".jpg");
            // ".jpg" is appended to newFilename, and an existing file with that name is truncated
            // and overwritten by the stream.
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            try {
                fo.write(bytes.toByteArray());
                // Asks the media scanner to index the file as image/jpeg. The request is
                // asynchronous and has no completion callback.
                MediaScannerConnection.scanFile(context,
                        new String[]{f.getPath()}, new String[]{"image/jpeg"},
                        null);
            } finally {
                fo.close();
            }
            Log.d("Resolution", "[ImageUtil] File Saved::---> " + f + ".getAbsolutePath()");

            // Returns the absolute path on success; any IOException leads to null below.
            return f.getAbsolutePath();

        } catch (IOException e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * A private constructor keeps INSTANCE the only instance.
     */
    private ImageUtil() {
        super();
    }


    public final int exifOrientationToDegrees(int exifOrientation) {
        int degree = 0;
        // Maps the EXIF orientation tag to clockwise degrees: 1 gives 0, 3 gives 180, 6 gives 90
        // and 8 gives 270. Every other value gives 0.
        switch(exifOrientation) {
            case 1:
                // 정방향
                break;
            case 3:
                // 180 도 회전
                degree = 180;
                break;
            case 6:
                degree = 90;
                break;
            case 8:
                degree = 270;
                break;
            default:
        }
        return degree;
    }


    public final String getImageCacheDir(Context context) {
        // Only builds the path string; the directory is not created here.
        return context.getCacheDir().toString() + "/images";
    }




    public final Bitmap decodeScaledBitmap(File file, int outWidth, boolean rotate) {
        int w;
        int h;
        float resizeWidth;
        float resizeHeight;
        Bitmap original;
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        original = BitmapFactory.decodeFile(file.getAbsolutePath(), bitmapOptions);
        // Rotation happens before measuring, so w and h below are the upright dimensions. If the
        // EXIF data cannot be read, the image stays as decoded.
        if (rotate) {
            try {
                int exifDegree = exifOrientationToDegrees(
                        (new ExifInterface(file.getAbsolutePath())).getAttributeInt("Orientation", 1));
                Log.d("Resolution", "[ImageUtil] exifDegree : " + exifDegree);
                original = rotateBitmap(original, (float) exifDegree);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A failed decode leaves original null, and rotateBitmap passes null through, so this one
        // check covers both the rotated and unrotated paths.
        if (original == null) {
            Log.e("Resolution", "[ImageUtil] \ud30c\uc77c \uc5d0\ub7ec");
           return null;
        }
        w = original.getWidth();
        h = original.getHeight();


        // The longer side is capped at outWidth and the other side keeps the aspect ratio, so
        // smaller images keep their size. For 4000 x 3000 with outWidth 1080, resizeWidth is 1080
        // and resizeHeight is 1080 / (4000 / 3000) = 810. Square images take the else branch.
        if (w > h) {
            resizeWidth = w <= outWidth ? (float) w : outWidth;
            resizeHeight = resizeWidth / ((float) w / h);
        } else {
            resizeHeight = h <= outWidth ? (float) h : outWidth;
            resizeWidth = resizeHeight / ((float) h / w);
        }
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postScale(resizeWidth / w, resizeHeight / h);
        return Bitmap.createBitmap(
                original,
                0,
                0,
                w,
                h,
                scaleMatrix,
                true);

    }


    public final Bitmap rotateBitmap(Bitmap bitmap, float degrees) {

        // The float is truncated, so values between -1 and 1 count as no rotation. The rotation is
        // about the centre, and createBitmap sizes the result to the rotated bounds, so 90 and 270
        // swap width and height.
        if ((int) degrees != 0 && bitmap != null) {
            Matrix m = new Matrix();
            m.setRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);

            try {
                Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                // When a new bitmap is produced, the input is recycled, so callers must use only
                // the returned bitmap from then on.
                if (!bitmap.equals(converted)) {
                    bitmap.recycle();
                    bitmap = converted;
                }
            } catch (OutOfMemoryError e) {
                // On OutOfMemoryError the unrotated input is returned unchanged.
                return bitmap;
            }
        }
        return bitmap;

    }

}
