package com.welvanor.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import com.welvanor.android.InternalConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Image files for cloud pictures and shared screenshots. They all live in the "images" folder
 * under getFilesDir, which the app's FileProvider hands to the camera and to share targets.
 */
public class CloudPictureUtils {
    /**
     * Longest side, in pixels, of a picture after resizeBitmapOnDisk.
     */
    private static final int MAX_SIDE = 1600;

    private static File imagesDir(Context context) {
        File dir = new File(context.getFilesDir(), "images");
        // mkdirs returns false both when the folder already exists and when it cannot be made, so
        // its result is not checked. A missing folder shows up later, when a file in it is opened.
        dir.mkdirs();
        return dir;
    }

    /**
     * Writes the bitmap as a PNG to images/shared_image.png, replacing the last one, and returns
     * the file, or null when it cannot be written.
     */
    public static File saveImage(Bitmap bitmap, Context context) {
        try {
            File file = new File(imagesDir(context), "shared_image.png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so compress ignores the quality of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return file;
        } catch (Exception e) {
            InternalConfig.log(context, "unable to save image " + e.getMessage());
            return null;
        }
    }

    /**
     * Creates a new empty, uniquely named JPEG file for the camera to write a picture into.
     */
    public static File createImageFile(Context context) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // createTempFile puts a random part between prefix and suffix. Two pictures taken in the
        // same second still get distinct names, and the file already exists, empty, when this
        // returns.
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", imagesDir(context));
    }

    /**
     * Scales the JPEG at path down so that its longest side is at most MAX_SIDE and writes it back
     * in place, keeping its EXIF orientation. A smaller picture is left as it is.
     */
    public static void resizeBitmapOnDisk(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads only the size; no pixels are decoded. If the file cannot be decoded, outWidth and
        // outHeight are -1, so the check below returns and the file is left untouched.
        BitmapFactory.decodeFile(path, options);
        int longest = Math.max(options.outWidth, options.outHeight);
        if (longest <= MAX_SIDE) {
            return;
        }
        // Read before the file is overwritten, because compress writes no EXIF. The tag is written
        // back afterwards.
        String orientation = new ExifInterface(path).getAttribute(ExifInterface.TAG_ORIENTATION);

        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // For example, 4000x3000 gives a scale of 0.4 and a 1600x1200 result.
        float scale = (float) MAX_SIDE / longest;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
        FileOutputStream out = new FileOutputStream(path);
        scaled.compress(Bitmap.CompressFormat.JPEG, 85, out);
        out.close();

        // Null when the picture had no orientation tag; then nothing is written back.
        if (orientation != null) {
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
            exif.saveAttributes();
        }
    }
}
