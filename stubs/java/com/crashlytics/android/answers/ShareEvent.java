/*
 * Stand-in for the Answers share event (outside analytics service); its values go nowhere.
 */
package com.crashlytics.android.answers;

public class ShareEvent {

    public ShareEvent putContentName(String contentName) {
        return this;
    }
}
