package com.welvanor.sensorlibrary.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Text files in the app's private files folder (getFilesDir), by name. The methods are on the
 * Companion object, called as FileUtil.Companion.saveFileOverwrite(...).
 */
public final class FileUtil {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * Writes text as the whole content of the named file, creating it or replacing what it
         * held.
         */
        public final void saveFileOverwrite(Context context, String name, String text) throws IOException {
            // MODE_PRIVATE without MODE_APPEND truncates the file first.
            FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
            try {
                out.write(text.getBytes("UTF-8"));
            } finally {
                // Closed even when the write throws. The exception still reaches the caller.
                out.close();
            }
        }

        /**
         * Returns the named file's text, or "" when there is no such file.
         */
        public final String readFile(Context context, String name) throws IOException {
            FileInputStream in;
            try {
                in = context.openFileInput(name);
            } catch (FileNotFoundException e) {
                // Only a missing file maps to "". Other read errors reach the caller.
                return "";
            }
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                // Decoded only after all bytes are read, so a multi-byte character split between
                // two reads stays whole.
                return bytes.toString("UTF-8");
            } finally {
                in.close();
            }
        }
    }
}
