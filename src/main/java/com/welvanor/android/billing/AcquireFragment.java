package com.welvanor.android.billing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.welvanor.android.R;
import com.welvanor.android.skulist.SkuRowData;

import java.util.List;

/**
 * The purchase screen. It lists the subscription SKUs the store answers with, or the store's
 * message when there are none, and its subscribe button starts the purchase flow. The host
 * activity must be a BillingProvider. The "isDay" argument picks the day or night background.
 */
public class AcquireFragment extends Fragment {

    /**
     * True until an argument or setBackground says otherwise, so the screen opens in the day
     * colour.
     */
    private boolean mIsDay = true;
    private RadioGroup mSkuList;
    private TextView mMessage;
    private Button mSubscribe;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_acquire, container, false);
        mSkuList = view.findViewById(R.id.acquire_sku_list);
        mMessage = view.findViewById(R.id.acquire_message);
        mSubscribe = view.findViewById(R.id.acquire_subscribe);

        mSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillingManager manager = getBillingManager();
                // The checked row is bought; with no rows the app's own subscription SKU is asked for.
                String sku = manager.getSkus(BillingClient.SkuType.SUBS).get(0);
                String type = BillingClient.SkuType.SUBS;
                // With no row checked the id is -1, which finds no view, so the default SKU stays.
                View checked = mSkuList.findViewById(mSkuList.getCheckedRadioButtonId());
                if (checked != null) {
                    // Every radio button in the group is built by refreshUI with its SkuRowData as
                    // the tag.
                    SkuRowData row = (SkuRowData) checked.getTag();
                    sku = row.getSku();
                    type = row.getType();
                }
                int responseCode = manager.initiatePurchaseFlow(sku, type);
                // Any other outcome arrives later through onPurchasesUpdated, not here.
                if (responseCode != BillingResponse.OK) {
                    showMessage(getString(R.string.acquire_store_error, responseCode));
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing argument keeps the current value, including one set through setBackground
        // before the view existed.
        if (getArguments() != null) {
            mIsDay = getArguments().getBoolean("isDay", mIsDay);
        }
        // A call to setBackground before the view existed only stored the flag, so the colour is
        // applied here.
        setBackground(mIsDay);
        refreshUI();
    }

    /**
     * Kept for the next view when the view does not exist yet.
     */
    public void setBackground(boolean isDay) {
        mIsDay = isDay;
        View view = getView();
        if (view != null) {
            view.setBackgroundColor(ContextCompat.getColor(view.getContext(),
                    isDay ? R.color.acquire_background_day : R.color.acquire_background_night));
        }
    }

    /**
     * Shows the subscribed state when the store holds a subscription; otherwise asks the store for
     * the SKUs again and lists them. Does nothing while there is no view.
     */
    public void refreshUI() {
        if (getView() == null) {
            return;
        }
        BillingManager manager = getBillingManager();
        // A held subscription wins: the list is cleared and buying disabled, without asking the
        // store for SKUs.
        if (!manager.querySubscriptionPurchases().getPurchasesList().isEmpty()) {
            mSkuList.removeAllViews();
            mSubscribe.setEnabled(false);
            showMessage(getString(R.string.acquire_subscribed));
            return;
        }
        manager.querySkuDetailsAsync(BillingClient.SkuType.SUBS, manager.getSkus(BillingClient.SkuType.SUBS), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                // The answer arrives later; if the view has been destroyed by then, the fields
                // point at views that are no longer shown.
                if (getView() == null) {
                    return;
                }
                // Old rows go before any outcome, so an error or an empty answer never leaves
                // stale rows listed.
                mSkuList.removeAllViews();
                if (responseCode != BillingResponse.OK) {
                    showMessage(getString(R.string.acquire_store_error, responseCode));
                    return;
                }
                if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                    showMessage(getString(R.string.acquire_nothing_offered));
                    return;
                }
                for (SkuDetails details : skuDetailsList) {
                    SkuRowData row = new SkuRowData(details.getSku(), details.getTitle(),
                            details.getPrice(), details.getDescription(), details.getType());
                    RadioButton button = new RadioButton(getContext());
                    button.setText(getString(R.string.acquire_row, row.getTitle(), row.getPrice(), row.getDescription()));
                    button.setTag(row);
                    mSkuList.addView(button);
                }
                // The first row is checked, so the subscribe button always buys a listed SKU.
                mSkuList.check(mSkuList.getChildAt(0).getId());
                // The message is hidden only once rows are listed.
                mMessage.setVisibility(View.GONE);
            }
        });
    }

    private BillingManager getBillingManager() {
        // The host activity must implement BillingProvider, or this cast throws.
        return ((BillingProvider) getActivity()).getBillingManager();
    }

    /**
     * The message stays visible until a successful SKU answer hides it.
     */
    private void showMessage(String message) {
        mMessage.setText(message);
        mMessage.setVisibility(View.VISIBLE);
    }
}
