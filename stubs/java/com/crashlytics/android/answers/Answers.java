/*
 * Stand-in for Answers (an outside analytics service): events are accepted and recorded nowhere.
 */
package com.crashlytics.android.answers;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logContentView(ContentViewEvent event) {
    }

    public void logShare(ShareEvent event) {
    }

    public void logStartCheckout(StartCheckoutEvent event) {
    }
}
