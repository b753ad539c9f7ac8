/*
 * Stand-in for the Answers start-checkout event (outside analytics service); its values go nowhere.
 */
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

public class StartCheckoutEvent {

    public StartCheckoutEvent putTotalPrice(BigDecimal totalPrice) {
        return this;
    }

    public StartCheckoutEvent putCurrency(Currency currency) {
        return this;
    }
}
