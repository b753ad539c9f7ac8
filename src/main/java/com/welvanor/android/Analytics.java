/*
 * Sends content-view events to Crashlytics Answers, either with a name, type and id or with a name
 * alone.
 */
package com.welvanor.android;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

public class Analytics {
    public static void logContentView(String name, String type, String id) {
        // Any exception from the Answers call is caught and dropped, so callers never see a
        // logging failure.
        try {
            Answers.getInstance().logContentView(new ContentViewEvent()
                    .putContentName(name)
                    .putContentType(type)
                    .putContentId(id));

        }
        catch (Exception err) {
        }
    }

    public static void logContentView(String name) {
        try {
            Answers.getInstance().logContentView(new ContentViewEvent()
                    .putContentName(name)
            );

        }
        catch (Exception err) {
        }
    }
}
