package com.welvanor.android.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.welvanor.android.MainActivity;
import com.welvanor.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    @After
    public void emptyTheStore() {
        BillingClient.setSubscriptionPurchasesForTest();
    }

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void subscribeButtonOpensThePurchaseScreenAndTheAppStaysUnsubscribed() {
        MainActivity activity = start();
        activity.findViewById(R.id.layout_subscription_main).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isAcquireFragmentShown());
        TextView message = activity.findViewById(R.id.acquire_message);
        assertEquals(activity.getString(R.string.acquire_nothing_offered), message.getText().toString());

        activity.findViewById(R.id.acquire_subscribe).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.acquire_store_error, 4), message.getText().toString());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isSubscribed", true));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_subscription_main).getVisibility());
    }

    @Test
    public void aSubscriptionPutIntoTheStoreMarksTheAppSubscribedAtStart() {
        BillingClient.setSubscriptionPurchasesForTest("subscription");
        MainActivity activity = start();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isSubscribed", false));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_subscription_main).getVisibility());
    }
}
