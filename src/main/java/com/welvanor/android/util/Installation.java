package com.welvanor.android.util;

import android.content.Context;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * Ids sent with submitted weather and pictures, so that an install can recognise its own posts.
 */
public class Installation {
    private static final String INSTALLATION = "INSTALLATION";

    /**
     * This install's id: a random UUID written to a file under getFilesDir on first use and read
     * back on every later call, so it lasts until the app's data is cleared.
     */
    public synchronized static String id(Context context) {
        File installation = new File(context.getFilesDir(), INSTALLATION);
        try {
            if (!installation.exists()) {
                FileOutputStream out = new FileOutputStream(installation);
                out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
                out.close();
            }
            RandomAccessFile in = new RandomAccessFile(installation, "r");
            // The file holds only the 36-character UUID string, so the int cast of its length is
            // enough.
            byte[] bytes = new byte[(int) in.length()];
            in.readFully(bytes);
            in.close();
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            // Any read or write failure becomes an unchecked exception. No other id is given in
            // its place.
            throw new RuntimeException(e);
        }
    }

    /**
     * The device's id (Settings.Secure.ANDROID_ID). Where the device gives none, the install id
     * stands in for it.
     */
    public static String getID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The fallback is only taken when ANDROID_ID is null. It can throw, as id does.
        return androidId != null ? androidId : id(context);
    }
}
