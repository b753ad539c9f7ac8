/*
 * Stand-in for the Places autocomplete screen (a Google service): the intent asks the host app for
 * an activity with action PICK_PLACE below, which answers with the chosen place in its result
 * extras "place_name" (String), "place_latitude" and "place_longitude" (double), or with
 * RESULT_ERROR and a Status in extra "status".
 */
package com.google.android.libraries.places.compat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.Place;

public class PlaceAutocomplete {

    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER;

    private static final String ACTION_PICK_PLACE = "com.google.android.libraries.places.compat.PICK_PLACE";

    /**
     * The chosen place, read from the result extras.
     */
    public static Place getPlace(Context context, Intent intent) {
        return new Place(intent.getStringExtra("place_name"), new LatLng(
                intent.getDoubleExtra("place_latitude", 0), intent.getDoubleExtra("place_longitude", 0)));
    }

    public static Status getStatus(Context context, Intent intent) {
        return intent.getParcelableExtra("status");
    }

    public static class IntentBuilder {
        private final int mode;
        private AutocompleteFilter filter;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        public IntentBuilder setFilter(AutocompleteFilter filter) {
            this.filter = filter;
            return this;
        }

        /**
         * The mode and filter go along as extras "mode", "type_filter" and "country". Nothing here
         * needs Play services, so neither declared exception is thrown.
         */
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            Intent intent = new Intent(ACTION_PICK_PLACE).setPackage(activity.getPackageName());
            intent.putExtra("mode", mode);
            if (filter != null) {
                intent.putExtra("type_filter", filter.getTypeFilter());
                intent.putExtra("country", filter.getCountry());
            }
            return intent;
        }
    }
}
