/*
 * Drives the subscription flow against a BillingClient whose store purchases a test can set before
 * the app starts. One test opens the purchase screen and checks that a failed purchase leaves the
 * app unsubscribed; the other places a subscription in the store and checks that the app marks
 * itself subscribed at start. Emptying the store after each test keeps one test's purchase from
 * carrying into the next.
 */
package com.welvanor.android.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.welvanor.android.AppHost;
import com.welvanor.android.MainActivity;
import com.welvanor.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    @After
    public void emptyTheStore() {
        // Called with no arguments, this leaves the store with no purchases for the next test.
        BillingClient.setSubscriptionPurchasesForTest();
    }

    private static MainActivity start() throws InterruptedException {
        final MainActivity activity = AppHost.launch();
        // The subscription row must exist before it can be clicked.
        AppHost.runUntil(() -> activity.findViewById(R.id.layout_subscription_main) != null);
        return activity;
    }

    @Test
    public void subscribeButtonOpensThePurchaseScreenAndTheAppStaysUnsubscribed() throws Exception {
        final MainActivity activity = start();
        activity.findViewById(R.id.layout_subscription_main).performClick();
        assertTrue(AppHost.runUntil(activity::isAcquireFragmentShown));
        final TextView message = activity.findViewById(R.id.acquire_message);
        AppHost.runUntil(() -> message.getText().length() > 0);
        // The store offers nothing, so the purchase screen shows the nothing-offered message.
        assertEquals(activity.getString(R.string.acquire_nothing_offered), message.getText().toString());

        activity.findViewById(R.id.acquire_subscribe).performClick();
        // Code 4 is the one formatted into the expected store error shown after the subscribe
        // click.
        AppHost.runUntil(() -> message.getText().toString().equals(activity.getString(R.string.acquire_store_error, 4)));
        assertEquals(activity.getString(R.string.acquire_store_error, 4), message.getText().toString());
        // The default of true makes a missing key fail this check, so the flag must have been
        // written as false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isSubscribed", true));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_subscription_main).getVisibility());
    }

    @Test
    public void aSubscriptionPutIntoTheStoreMarksTheAppSubscribedAtStart() throws Exception {
        // The purchase must be in place before start, because the check runs while the app starts.
        BillingClient.setSubscriptionPurchasesForTest("subscription");
        MainActivity activity = start();
        // The default of false means only a stored true passes.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isSubscribed", false));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_subscription_main).getVisibility());
    }
}
