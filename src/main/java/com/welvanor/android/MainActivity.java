/*
 * Hosts a two-page swipe screen, a main weather page and a daily forecast page, and manages a
 * subscription purchase overlay. onCreate builds or restores both fragments, attaches them through
 * an inner FragmentPagerAdapter and creates a BillingManager; later resumes recreate that manager.
 * Subscription results flow through updateUI, which keeps the isSubscribed field, the
 * "isSubscribed" preference and the main fragment's flag in step and asks that fragment to redraw.
 * Back presses, permission results, activity results and new intents are forwarded to the main
 * fragment, which holds most of the visible state.
 */
package com.welvanor.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.welvanor.android.billing.AcquireFragment;
import com.welvanor.android.billing.BillingManager;
import com.welvanor.android.billing.BillingProvider;
import com.welvanor.android.fragments.DailyForecastFragment;
import com.welvanor.android.fragments.MainFragment;
import com.welvanor.android.model.DailyForecast;
import com.welvanor.android.skulist.SkuRowData;
import com.welvanor.android.util.TimeUtils;
import com.welvanor.android.views.CustomViewPager;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.StartCheckoutEvent;

import io.fabric.sdk.android.Fabric;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

//layout has viewpager 2 pages.
public class MainActivity extends AppCompatActivity implements BillingProvider {

    /**
     * Pager from the layout; its current item (0 main, 1 forecast) decides how the back button
     * behaves.
     */
    private CustomViewPager mPager;
    /**
     * The number of pages to show.
     */
    private static final int NUM_PAGES = 2;

    /**
     * Set by showPurchaseFragment and cleared by hidePurchaseFragment; onBackPressed reads it to
     * decide whether back closes the overlay.
     */
    public boolean purchaseFragmentVisible = false;
    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private PagerAdapter pagerAdapter;

    /**
     * Created on the first purchase click, or looked up by the tag "AcquireFragment" in
     * prepSubscriptions when state is restored.
     */
    public AcquireFragment mAcquireFragment;

    /**
     * Both page fragments are either created fresh in onCreate or restored from saved state under
     * the keys "fragmentMain" and "fragmentForecast".
     */
    DailyForecastFragment fragmentForecast;
    MainFragment fragmentMain;

    /**
     * Logs a checkout-start event, creates the acquire fragment on first use and shows it only
     * when it is not already visible, so a second tap while it is shown does nothing more than
     * log.
     */
    public void onPurchaseButtonClicked() {
        InternalConfig.log(getApplicationContext(),"Purchase button clicked.");
        Answers.getInstance().logStartCheckout(new StartCheckoutEvent()
                .putTotalPrice(BigDecimal.valueOf(0.70))
                .putCurrency(Currency.getInstance("USD")));


        if (mAcquireFragment == null) {

            mAcquireFragment = new AcquireFragment();
        }

        if (!isAcquireFragmentShown()) {
            showPurchaseFragment();
        }
    }

    /**
     * Picks a day or night look for the purchase overlay before showing it, then passes the choice
     * as the "isDay" argument. Any exception thrown anywhere in here is swallowed.
     */
    public void showPurchaseFragment() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

            Bundle args = new Bundle();
            // It is replaced below only when a displayed condition exists.
            long timeMillis = System.currentTimeMillis();
            // Priority is the displayed condition with its observation time, then the active
            // condition with the current time, then fixed fallback coordinates with the current
            // time.
            if (fragmentMain.displayedCondition != null) {
                InternalConfig.log(getApplicationContext(), "try displayedlocation for background color setting");

                timeMillis = fragmentMain.displayedCondition.getObsEpochLocal();

                boolean isDay = TimeUtils.isDayForTime(getApplicationContext(), fragmentMain.displayedCondition.getLocation().getLatitude(), fragmentMain.displayedCondition.getLocation().getLongitude(), timeMillis);
                args.putBoolean("isDay", isDay);
            } else if (fragmentMain.activeCondition != null) {
                InternalConfig.log(getApplicationContext(), "try active location");

                // Only the location is taken from the active condition; the time stays the current
                // clock.
                boolean isDay = TimeUtils.isDayForTime(getApplicationContext(), fragmentMain.activeCondition.getLocation().getLatitude(), fragmentMain.activeCondition.getLocation().getLongitude(), timeMillis);
                args.putBoolean("isDay", isDay);
            } else {
                InternalConfig.log(getApplicationContext(), "there's just no location. use denver");

                // With no condition loaded, fixed fallback coordinates still give the overlay a
                // day/night choice.
                boolean isDay = TimeUtils.isDayForTime(getApplicationContext(), 39.7, -105, timeMillis);
                args.putBoolean("isDay", isDay);
            }
            mAcquireFragment.setArguments(args);

            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            // Replacing the container's content keeps a single overlay instance attached.
            transaction.replace(R.id.purchase_fragment_content, mAcquireFragment);
            transaction.commit();

            purchaseFragmentVisible = true;

            Handler handler = new Handler();
            // After 200 ms the background is set again from the displayed condition at the current
            // time; with no displayed condition the resulting exception is caught and no
            // background update happens.
            handler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        if (mAcquireFragment != null) {
                            mAcquireFragment.setBackground(TimeUtils.isDayForTime(getApplicationContext(), fragmentMain.displayedCondition.getLocation().getLatitude(), fragmentMain.displayedCondition.getLocation().getLongitude(), System.currentTimeMillis()));
                        }
                    } catch (Exception errs) {

                    }
                }
            }, 200);
        } catch (Exception err) {
        }

    }


    /**
     * Removes the overlay with a fade and clears the visibility flag; mAcquireFragment itself is
     * kept so the next click reuses it.
     */
    public void hidePurchaseFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.remove(mAcquireFragment);
        transaction.commit();

        purchaseFragmentVisible = false;
    }


    /**
     * True only when the fragment exists and is currently visible; a created but removed fragment
     * counts as not shown.
     */
    public boolean isAcquireFragmentShown() {
        return mAcquireFragment != null && mAcquireFragment.isVisible();
    }


    /**
     * Mirrors the "isSubscribed" preference; updateUI and alreadySubscribed write both together.
     */
    private boolean isSubscribed;

    public BillingManager mBillingManager;

    private BillingProvider mBillingProvider;

    /**
     * Called from onCreate with the saved state, and with null from later resumes and from
     * onActivityResult; each call replaces mBillingManager with a new instance.
     */
    public void prepSubscriptions(Bundle savedInstanceState) {
        InternalConfig.log("mainactivity prepsubscripions");

        if (savedInstanceState != null) {
            mAcquireFragment = (AcquireFragment) getSupportFragmentManager().findFragmentByTag("AcquireFragment");
            InternalConfig.log("prepsubscriptions savedinstancestate not null, got an mAcquireFragment");
        }
        else {
            InternalConfig.log("prepsubscriptions savedinstancestate null, hopefully we have an mAcquireFragment already");
        }

        mBillingManager = new BillingManager(this);

    }

    /**
     * Backing out first returns the pager to the main page, or closes an open overlay there,
     * before the main fragment opens the subscribe flow.
     */
    public void openSubscribeFromDaily() {
        try {
            //close forecast page first
            onBackPressed();

            fragmentMain.openSubscribeFromDaily();
        } catch (Exception err) {
        }


    }

    /**
     * Records a confirmed purchase in the field, the preference and the main fragment flag, then
     * redraws through updateUI, which writes the same values again.
     */
    public void alreadySubscribed() {
        try {
            //we know user is active purchaser for sure!!!!

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = sharedPref.edit();
            isSubscribed = true;

            editor.putBoolean("isSubscribed", true);
            editor.apply();

            InternalConfig.log("already subscribed");

            fragmentMain.isSubscribed = true;

            updateUI(true);
        } catch (Exception err) {
        }
    }

    /**
     * Makes this activity the billing provider, then sets status in two steps: a synchronous
     * purchase query decides subscribed or not, and an asynchronous SKU details query may override
     * that later.
     */
    public void getBillingSkuUpdates(BillingManager provided) {

        try {

            mBillingProvider = this; //mainactivity is the provider

            Purchase.PurchasesResult p = mBillingProvider.getBillingManager().querySubscriptionPurchases();

            InternalConfig.log("purchases length " + p.getPurchasesList().size());

            // Example: one active subscription gives size 1 and updateUI(true); an empty list
            // gives updateUI(false).
            if (p.getPurchasesList().size() > 0) {
                updateUI(true);
            } else {
                updateUI(false);
            }

            final List<String> skuList = mBillingProvider.getBillingManager().getSkus("subs");

            mBillingProvider.getBillingManager().querySkuDetailsAsync("subs", skuList, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                    // An OK response builds one row per SKU but leaves the state set by the
                    // purchase query unchanged; already-owned forces true; any other code forces
                    // false.
                    if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                        // If we successfully got SKUs, convert them into rows
                        List<SkuRowData> dataList = new ArrayList<>();
                        for (SkuDetails details : skuDetailsList) {
                            InternalConfig.log("mainactivity handlemanageranduiready Found sku: " + details);
                            SkuRowData data = new SkuRowData(
                                    details.getSku(),
                                    details.getTitle(),
                                    details.getPrice(),
                                    details.getDescription(),
                                    details.getType()
                            );
                            dataList.add(data);
                        }

                        InternalConfig.log("mainactivity assumes subscribed now. since found skus");
                    } else if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
                        InternalConfig.log("mainactivity already owned");
                        updateUI(true);
                    } else {

                        InternalConfig.log("mainactivity other response for billing subscriptions, setting false");
                        updateUI(false);
                    }
                }
            });
        } catch (Exception err) {
        }

    }

    /**
     * The single place that keeps the field, the main fragment flag and the stored preference in
     * step before asking the fragment to redraw; fragmentMain must be set before this runs.
     */
    public void updateUI(boolean subscribed) {
        InternalConfig.log(getApplicationContext(), "updateUI to " + subscribed);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPref.edit();

        isSubscribed = subscribed;
        fragmentMain.isSubscribed = subscribed;
        editor.putBoolean("isSubscribed", subscribed);
        editor.apply();

        fragmentMain.updateUIForPurchasedStatus();
    }

    /**
     * Refreshes the purchase overlay only while it is visible.
     */
    public void showRefreshedUi() {
        if (isAcquireFragmentShown()) {
            mAcquireFragment.refreshUI();
        }
    }

    @Override
    public BillingManager getBillingManager() {
        return mBillingManager;
    }

    /**
     * Every touch, key or trackball event marks the main fragment as interacted with; before the
     * fragment exists this does nothing.
     */
    public void onUserInteraction() {
        super.onUserInteraction();

        if (fragmentMain != null) {
            fragmentMain.userIsInteracting = true;
        }
    }

    /**
     * Passes a new launch intent to the existing main fragment; if that fragment is not set yet
     * the intent is only logged.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        InternalConfig.log(getApplicationContext(), "mainactivity onnewintent");

        if (fragmentMain != null) {
            InternalConfig.log("fragmentmain is good, passing setinitfromintent along");
            fragmentMain.setInitFromIntent(intent);
        } else {
            InternalConfig.log("fragmentmain is null, cannot setinitfromintent to pass along");
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * While isOncreateForResume is still true, i.e. after onCreate but before the first onResume,
     * the billing manager is recreated here; the result is then handed to the main fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isOncreateForResume) {

            prepSubscriptions(null);
        }
        fragmentMain.onActivityResultCustom(requestCode, resultCode, data);
    }

    /**
     * True from onCreate until the first onResume, which reads it to skip a second
     * prepSubscriptions right after onCreate.
     */
    boolean isOncreateForResume = true;

    public DailyForecastFragment getFragmentForecast() {
        return fragmentForecast;
    }

    public void setFragmentForecast(DailyForecastFragment fragment) {
        fragmentForecast = fragment;
    }

    public MainFragment getFragmentMain() {
        return fragmentMain;
    }

    public void setFragmentMain(MainFragment fragment) {
        fragmentMain = fragment;
    }

    /**
     * Order matters: the layout must be set before the pager is looked up, and both fragments must
     * be assigned before the adapter is attached and asks for them.
     */
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        setContentView(R.layout.activity_main);

        InternalConfig.log(getApplicationContext(), "oncreate mainactivity");

        Analytics.logContentView("App Launch - MainActivity");

        // A fresh start creates both fragments; on recreation they are fetched from the state
        // written by onSaveInstanceState.
        if (savedInstanceState == null) {
            fragmentMain = new MainFragment();
            fragmentForecast = new DailyForecastFragment();
        }
        else {

            fragmentMain = (MainFragment)getSupportFragmentManager().getFragment(savedInstanceState, "fragmentMain");
            fragmentForecast  = (DailyForecastFragment)getSupportFragmentManager().getFragment(savedInstanceState, "fragmentForecast");

        }

        // Instantiate a ViewPager and a PagerAdapter.
        mPager = (CustomViewPager) findViewById(R.id.mainViewPager);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(pagerAdapter);
        isOncreateForResume = true;

        prepSubscriptions(savedInstanceState);
    }

    /**
     * Same fragment lookup as onCreate, for the persistable-state variant of this callback.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);

        if (savedInstanceState != null) {

            fragmentMain = (MainFragment) getSupportFragmentManager().getFragment(savedInstanceState, "fragmentMain");
            fragmentForecast = (DailyForecastFragment) getSupportFragmentManager().getFragment(savedInstanceState, "fragmentForecast");

        }
    }

    /**
     * Saves only fragments that are attached, because putFragment throws for a fragment not held
     * by the manager; the keys match the lookups in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        InternalConfig.log("mainactivity onsaveinstancestate");

        if (fragmentForecast != null) {
            if (fragmentForecast.isAdded()) {
                //save for recreate on rotation
                getSupportFragmentManager().putFragment(outState, "fragmentForecast", fragmentForecast);
            }
        }
        if (fragmentMain != null) {
            if (fragmentMain.isAdded()) {
                //save for recreate on rotation
                getSupportFragmentManager().putFragment(outState, "fragmentMain", fragmentMain);
            }
        }

    }

    /**
     * The main adapter
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {
        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Position 0 maps to the main fragment and 1 to the forecast; any other position falls
         * back to the main fragment. FragmentPagerAdapter calls this only when no fragment exists
         * yet for a position.
         */
        @Override
        public Fragment getItem(int position) {

            InternalConfig.log("mainpageradatper getitem position=" + position);

            if (position == 0) {
                return fragmentMain;
            }
            if (position == 1) {

                return fragmentForecast;
            }
            else {
                return fragmentMain;
            }
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }

    /**
     * Pushes new daily forecast days to the forecast page, passing this activity and the main
     * fragment along; fragmentForecast must be non-null.
     */
    public void updateDailyPage(ArrayList<DailyForecast> forecastDays) {

        InternalConfig.log("main fragment update dailyforecast page");

        fragmentForecast.update(forecastDays, this, fragmentMain);
    }

    /**
     * Hides the action bar on every resume; billing is prepared again on every resume except the
     * first after onCreate.
     */
    @Override
    public void onResume() {
        hideActionBar();

        if (isOncreateForResume) {
            InternalConfig.log("not prepping subs twice");
        } else {
            prepSubscriptions(null);
        }
        isOncreateForResume = false;

        super.onResume();
    }

    /**
     * Forwards permission results straight to the main fragment, passing this activity along.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        fragmentMain.customOnRequestPermissionResult(requestCode, permissions, grantResults, this);
    }

    public CustomViewPager getmPager() {
        return mPager;
    }

    public void setmPager(CustomViewPager mPager) {
        this.mPager = mPager;
    }

    /**
     * From the forecast page back returns to the main page. On the main page it closes the first
     * open overlay in a fixed order: hourly, submit weather, radar, purchase, autocomplete, menu,
     * cloud pictures, share preview. Only when none is open, or closing throws, does the default
     * behaviour finish the activity.
     */
    @Override
    public void onBackPressed() {
        InternalConfig.log(getApplicationContext(), "onbackpressed mainactivity");

        if (mPager.getCurrentItem() == 1) {
            mPager.setCurrentItem(0, true);
            return;
        }
        if (mPager.getCurrentItem() == 0) {
            try {

                if (fragmentMain != null) {
                    if (fragmentMain.hourlyVisible) {
                        fragmentMain.hideHourly();
                        return;
                    }
                    if (fragmentMain.submitWeatherVisible) {
                        fragmentMain.hideSubmitWeather();
                        return;
                    }
                    if (fragmentMain.radarVisible) {
                        fragmentMain.closeRadar();
                        return;
                    }
                    if (purchaseFragmentVisible) {
                        hidePurchaseFragment();
                        return;
                    }
                    if (fragmentMain.autocompleteVisible) {
                        fragmentMain.closeAutocomplete();
                        return;
                    }
                    if (fragmentMain.mainMenuVisible) {
                        fragmentMain.closeMainMenu();
                        return;
                    }
                    if (fragmentMain.cloudPicturesVisible) {
                        fragmentMain.hideCloudPictures();
                        return;
                    }
                    if (fragmentMain.sharePreviewModeActive) {
                        fragmentMain.resetMainUIAfterScreenshotShare();
                        return;
                    }
                }

            }
            catch (Exception err) {

            }
        }
        super.onBackPressed(); //go close main activity / services
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * getSupportActionBar() returns null when the theme has no action bar; the exception from
     * hide() is then ignored.
     */
    private void hideActionBar() {
        try {
            getSupportActionBar().hide();
        }
        catch (Exception err) {

        }
    }
}
