/*
 * Connects a MainFragment to the views of its inflated layout and later disconnects them. The
 * constructor looks up each view in the given root by its resource id, checks it against an
 * expected widget class and stores it straight into a field of the fragment. unbind then sets each
 * of those same fields back to null, in the same order. The two methods share the target field:
 * the constructor sets it, and unbind reads it, clears it and uses the null as a one-time guard.
 * The expected sequence is one construction per inflated view tree, followed by at most one
 * unbind.
 */
package com.welvanor.android.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvanor.android.R;
import com.jjoe64.graphview.GraphView;

/**
 * Implements the butterknife Unbinder contract, so code that holds this object only as an Unbinder
 * can release the fragment's view references without knowing any field names. It assigns the
 * fragment's fields directly, so it lives in the fragment's package. Every bound field in
 * MainFragment must therefore be at least package-visible; a private field would make the
 * assignment below fail to compile.
 */
public class MainFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields receive the views. The constructor sets it once and unbind sets it to
   * null. A null value here therefore means the bindings are already cleared, and any further
   * unbind call must fail.
   */
  private MainFragment target;

  /**
   * Runs every lookup in one pass, top to bottom, against source. source must be the root of a
   * view tree that contains all of these ids. Each Utils.findRequiredViewAsType call finds the
   * view by id and casts it to the given class. If the id is absent, or the view is of an
   * incompatible class, it throws IllegalStateException, and the description string such as field
   * 'imageSun' goes into that message. There is no try/catch, so the first failure ends the
   * constructor.
   */
  public MainFragment_ViewBinding(MainFragment target, View source) {
    // Stored before any lookup. Nothing reads it until unbind, so its place ahead of the
    // assignments only matters in that the reference exists once the object is fully built.
    this.target = target;

    // Each assignment stands alone, so a failure partway leaves a split state. For example, if the
    // inflated layout had no view with id image_rain5, the calls for imageSun through imageRain4
    // would already have filled those fields. The imageRain5 call would throw, and every field
    // from there down would keep its previous value. No binding object is returned in that case,
    // so there is nothing to unbind.
    target.imageSun = Utils.findRequiredViewAsType(source, R.id.image_sun, "field 'imageSun'", ImageView.class);
    // The cloud images are bound one id per field. The ImageView class argument fixes the check,
    // so replacing one of these views in the layout with a widget that is not an ImageView fails
    // when the binding is built, not when the field is first used.
    target.imageClouds = Utils.findRequiredViewAsType(source, R.id.image_clouds, "field 'imageClouds'", ImageView.class);
    target.imageClouds2 = Utils.findRequiredViewAsType(source, R.id.image_clouds2, "field 'imageClouds2'", ImageView.class);
    target.imageClouds3 = Utils.findRequiredViewAsType(source, R.id.image_clouds3, "field 'imageClouds3'", ImageView.class);
    target.imageClouds4 = Utils.findRequiredViewAsType(source, R.id.image_clouds4, "field 'imageClouds4'", ImageView.class);
    target.imageClouds5 = Utils.findRequiredViewAsType(source, R.id.image_clouds5, "field 'imageClouds5'", ImageView.class);
    // Rain images are bound as separate numbered fields rather than a collection. Adding another
    // one needs a new layout id, a new fragment field, a new line in this block and a matching
    // null assignment in unbind.
    target.imageRain = Utils.findRequiredViewAsType(source, R.id.image_rain, "field 'imageRain'", ImageView.class);
    target.imageRain2 = Utils.findRequiredViewAsType(source, R.id.image_rain2, "field 'imageRain2'", ImageView.class);
    target.imageRain3 = Utils.findRequiredViewAsType(source, R.id.image_rain3, "field 'imageRain3'", ImageView.class);
    target.imageRain4 = Utils.findRequiredViewAsType(source, R.id.image_rain4, "field 'imageRain4'", ImageView.class);
    target.imageRain5 = Utils.findRequiredViewAsType(source, R.id.image_rain5, "field 'imageRain5'", ImageView.class);
    target.imageRain6 = Utils.findRequiredViewAsType(source, R.id.image_rain6, "field 'imageRain6'", ImageView.class);
    target.imageRain7 = Utils.findRequiredViewAsType(source, R.id.image_rain7, "field 'imageRain7'", ImageView.class);
    // This container is checked as a ConstraintLayout, unlike the LinearLayout and RelativeLayout
    // containers elsewhere in this list. The return type follows the class argument, so the
    // MainFragment field must be declared ConstraintLayout or a supertype such as ViewGroup or
    // View for this line to compile.
    target.layoutCloudsRain = Utils.findRequiredViewAsType(source, R.id.layout_clouds_rain, "field 'layoutCloudsRain'", ConstraintLayout.class);
    target.imageCloudsRain = Utils.findRequiredViewAsType(source, R.id.image_cloudsrain, "field 'imageCloudsRain'", ImageView.class);
    target.imageCloudsRain2 = Utils.findRequiredViewAsType(source, R.id.image_cloudsrain2, "field 'imageCloudsRain2'", ImageView.class);
    target.imageCloudsRain3 = Utils.findRequiredViewAsType(source, R.id.image_cloudsrain3, "field 'imageCloudsRain3'", ImageView.class);
    target.imageThunderstorm = Utils.findRequiredViewAsType(source, R.id.image_thunderstorm, "field 'imageThunderstorm'", ImageView.class);
    target.imageThunderstorm2 = Utils.findRequiredViewAsType(source, R.id.image_thunderstorm2, "field 'imageThunderstorm2'", ImageView.class);
    // Binding stores only the reference. Whatever text these views show comes from the layout
    // until other code changes it.
    target.textLocationName = Utils.findRequiredViewAsType(source, R.id.text_location_name, "field 'textLocationName'", TextView.class);
    target.textCurrentTemp = Utils.findRequiredViewAsType(source, R.id.text_current_temp, "field 'textCurrentTemp'", TextView.class);
    target.textCurrentConditions = Utils.findRequiredViewAsType(source, R.id.text_current_conditions, "field 'textCurrentConditions'", TextView.class);
    // The field name layoutWeather and the id layout_weather_sun differ, so searching the layout
    // for the field name will not find this view. When you rename or remove the view in XML, go by
    // the id written in this line.
    target.layoutWeather = Utils.findRequiredViewAsType(source, R.id.layout_weather_sun, "field 'layoutWeather'", ConstraintLayout.class);
    // Snow images follow the same one-id-per-field pattern as the cloud and rain images. A view
    // hidden with GONE or INVISIBLE is still found by id, so hiding one is safe for binding, but
    // deleting it from the layout breaks the whole bind.
    target.imageSnow1 = Utils.findRequiredViewAsType(source, R.id.image_snow1, "field 'imageSnow1'", ImageView.class);
    target.imageSnow2 = Utils.findRequiredViewAsType(source, R.id.image_snow2, "field 'imageSnow2'", ImageView.class);
    target.imageSnow3 = Utils.findRequiredViewAsType(source, R.id.image_snow3, "field 'imageSnow3'", ImageView.class);
    target.imageSnow4 = Utils.findRequiredViewAsType(source, R.id.image_snow4, "field 'imageSnow4'", ImageView.class);
    target.imageSnow5 = Utils.findRequiredViewAsType(source, R.id.image_snow5, "field 'imageSnow5'", ImageView.class);
    target.imageSnow6 = Utils.findRequiredViewAsType(source, R.id.image_snow6, "field 'imageSnow6'", ImageView.class);
    target.layoutAllClouds = Utils.findRequiredViewAsType(source, R.id.layout_all_clouds, "field 'layoutAllClouds'", ConstraintLayout.class);
    // The id reads layout_main_backgoround, and this line must use exactly the name the layout
    // declares. If the XML id is changed alone, R.id no longer has this constant and the build
    // fails.
    target.layoutMainBackground = Utils.findRequiredViewAsType(source, R.id.layout_main_backgoround, "field 'layoutMainBackground'", LinearLayout.class);
    target.layoutMainContainer = Utils.findRequiredViewAsType(source, R.id.layout_main_container, "field 'layoutMainContainer'", LinearLayout.class);
    target.layoutMainTop = Utils.findRequiredViewAsType(source, R.id.layout_main_top, "field 'layoutMainTop'", LinearLayout.class);
    target.layoutClouds2Container = Utils.findRequiredViewAsType(source, R.id.layout_clouds2_container, "field 'layoutClouds2Container'", ConstraintLayout.class);
    // This container is checked as a RelativeLayout while the one on the line above is a
    // ConstraintLayout. Each class argument must match the widget actually declared at that id, or
    // the cast check throws IllegalStateException.
    target.layoutClouds4Container = Utils.findRequiredViewAsType(source, R.id.layout_clouds4_container, "field 'layoutClouds4Container'", RelativeLayout.class);
    target.imageTornado = Utils.findRequiredViewAsType(source, R.id.image_tornado, "field 'imageTornado'", ImageView.class);
    target.layoutTornadoContainer = Utils.findRequiredViewAsType(source, R.id.layout_tornado_container, "field 'layoutTornadoContainer'", RelativeLayout.class);
    // The submit-weather block binds a header, its arrow and one LinearLayout per weather choice,
    // each under its own id and field. Every choice row must stay in the layout even when it is
    // not shown, because one missing id stops the whole bind.
    target.layoutSubmitWeatherHeader = Utils.findRequiredViewAsType(source, R.id.layout_submit_weather_header, "field 'layoutSubmitWeatherHeader'", RelativeLayout.class);
    target.layoutSubmitWeather = Utils.findRequiredViewAsType(source, R.id.layout_submit_weather, "field 'layoutSubmitWeather'", LinearLayout.class);
    // The field is spelled textSubmitweatherHeader, with a lowercase w, while its id uses
    // underscores. Fragment code must use the field's exact spelling.
    target.textSubmitweatherHeader = Utils.findRequiredViewAsType(source, R.id.text_submit_weather_header, "field 'textSubmitweatherHeader'", TextView.class);
    target.imageSubmitWeatherHeaderArrow = Utils.findRequiredViewAsType(source, R.id.image_submit_weather_header_arrow, "field 'imageSubmitWeatherHeaderArrow'", ImageView.class);
    target.layoutSubmitClear = Utils.findRequiredViewAsType(source, R.id.layout_submit_clear, "field 'layoutSubmitClear'", LinearLayout.class);
    target.layoutSubmitCloudy = Utils.findRequiredViewAsType(source, R.id.layout_submit_cloudy, "field 'layoutSubmitCloudy'", LinearLayout.class);
    target.layoutSubmitPartlyCloudy = Utils.findRequiredViewAsType(source, R.id.layout_submit_partly_cloudy, "field 'layoutSubmitPartlyCloudy'", LinearLayout.class);
    target.layoutSubmitRainy = Utils.findRequiredViewAsType(source, R.id.layout_submit_rainy, "field 'layoutSubmitRainy'", LinearLayout.class);
    target.layoutSubmitThunderstorm = Utils.findRequiredViewAsType(source, R.id.layout_submit_thunderstorm, "field 'layoutSubmitThunderstorm'", LinearLayout.class);
    target.layoutSubmitHail = Utils.findRequiredViewAsType(source, R.id.layout_submit_hail, "field 'layoutSubmitHail'", LinearLayout.class);
    target.layoutSubmitSnowy = Utils.findRequiredViewAsType(source, R.id.layout_submit_snowy, "field 'layoutSubmitSnowy'", LinearLayout.class);
    target.layoutSubmitWindy = Utils.findRequiredViewAsType(source, R.id.layout_submit_windy, "field 'layoutSubmitWindy'", LinearLayout.class);
    target.layoutSubmitRainbow = Utils.findRequiredViewAsType(source, R.id.layout_submit_rainbow, "field 'layoutSubmitRainbow'", LinearLayout.class);
    target.layoutSubmitFog = Utils.findRequiredViewAsType(source, R.id.layout_submit_fog, "field 'layoutSubmitFog'", LinearLayout.class);
    target.layoutSubmitSleet = Utils.findRequiredViewAsType(source, R.id.layout_submit_sleet, "field 'layoutSubmitSleet'", LinearLayout.class);
    // Button extends TextView, so these fields may be typed as Button or as any supertype. The
    // runtime check still needs the view itself to be a Button or a subclass of it.
    target.buttonCancelSubmit = Utils.findRequiredViewAsType(source, R.id.button_cancel_submit, "field 'buttonCancelSubmit'", Button.class);
    target.buttonGoSubmit = Utils.findRequiredViewAsType(source, R.id.button_go_submit, "field 'buttonGoSubmit'", Button.class);
    // This row sits after the two buttons rather than with the other choice rows. Order here only
    // decides which lookup fails first; it has no effect on the result when all ids are present.
    target.layoutSubmitTornado = Utils.findRequiredViewAsType(source, R.id.layout_submit_tornado, "field 'layoutSubmitTornado'", LinearLayout.class);
    target.imageSubmitClear = Utils.findRequiredViewAsType(source, R.id.image_submit_clear, "field 'imageSubmitClear'", ImageView.class);
    target.imageSubmitPartlyCloudy = Utils.findRequiredViewAsType(source, R.id.image_submit_partly_cloudy, "field 'imageSubmitPartlyCloudy'", ImageView.class);
    target.layoutViewHourlyHeader = Utils.findRequiredViewAsType(source, R.id.layout_view_hourly_header, "field 'layoutViewHourlyHeader'", RelativeLayout.class);
    // The class is the androidx RecyclerView. The layout must declare that same class at
    // recycler_hourly, because a view from a different RecyclerView package is not assignable and
    // fails the cast check.
    target.recyclerHourly = Utils.findRequiredViewAsType(source, R.id.recycler_hourly, "field 'recyclerHourly'", RecyclerView.class);
    target.imageViewHourlyHeaderArrow = Utils.findRequiredViewAsType(source, R.id.image_view_hourly_header_arrow, "field 'imageViewHourlyHeaderArrow'", ImageView.class);
    // Checked as android.widget.ScrollView. Changing the layout to an androidx NestedScrollView
    // would fail here, since that widget extends FrameLayout, not ScrollView.
    target.scrollMainView = Utils.findRequiredViewAsType(source, R.id.scroll_main_view, "field 'scrollMainView'", ScrollView.class);
    // One LinearLayout container per snow image, numbered to match imageSnow1 through imageSnow6.
    target.layoutSnow1Container = Utils.findRequiredViewAsType(source, R.id.layout_snow1_container, "field 'layoutSnow1Container'", LinearLayout.class);
    target.layoutSnow2Container = Utils.findRequiredViewAsType(source, R.id.layout_snow2_container, "field 'layoutSnow2Container'", LinearLayout.class);
    target.layoutSnow3Container = Utils.findRequiredViewAsType(source, R.id.layout_snow3_container, "field 'layoutSnow3Container'", LinearLayout.class);
    target.layoutSnow4Container = Utils.findRequiredViewAsType(source, R.id.layout_snow4_container, "field 'layoutSnow4Container'", LinearLayout.class);
    target.layoutSnow5Container = Utils.findRequiredViewAsType(source, R.id.layout_snow5_container, "field 'layoutSnow5Container'", LinearLayout.class);
    target.layoutSnow6Container = Utils.findRequiredViewAsType(source, R.id.layout_snow6_container, "field 'layoutSnow6Container'", LinearLayout.class);
    // loadingPanel is checked as a RelativeLayout, unlike the loading layouts further down, which
    // are LinearLayouts.
    target.loadingPanel = Utils.findRequiredViewAsType(source, R.id.loading_panel, "field 'loadingPanel'", RelativeLayout.class);
    target.imageWind = Utils.findRequiredViewAsType(source, R.id.image_wind, "field 'imageWind'", ImageView.class);
    target.imageWind2 = Utils.findRequiredViewAsType(source, R.id.image_wind2, "field 'imageWind2'", ImageView.class);
    // Hail uses the same numbered pattern as snow: six image fields here and six matching
    // container fields just below.
    target.imageHail1 = Utils.findRequiredViewAsType(source, R.id.image_hail1, "field 'imageHail1'", ImageView.class);
    target.imageHail2 = Utils.findRequiredViewAsType(source, R.id.image_hail2, "field 'imageHail2'", ImageView.class);
    target.imageHail3 = Utils.findRequiredViewAsType(source, R.id.image_hail3, "field 'imageHail3'", ImageView.class);
    target.imageHail4 = Utils.findRequiredViewAsType(source, R.id.image_hail4, "field 'imageHail4'", ImageView.class);
    target.imageHail5 = Utils.findRequiredViewAsType(source, R.id.image_hail5, "field 'imageHail5'", ImageView.class);
    target.imageHail6 = Utils.findRequiredViewAsType(source, R.id.image_hail6, "field 'imageHail6'", ImageView.class);
    target.layoutHail1Container = Utils.findRequiredViewAsType(source, R.id.layout_hail1_container, "field 'layoutHail1Container'", LinearLayout.class);
    target.layoutHail2Container = Utils.findRequiredViewAsType(source, R.id.layout_hail2_container, "field 'layoutHail2Container'", LinearLayout.class);
    target.layoutHail3Container = Utils.findRequiredViewAsType(source, R.id.layout_hail3_container, "field 'layoutHail3Container'", LinearLayout.class);
    target.layoutHail4Container = Utils.findRequiredViewAsType(source, R.id.layout_hail4_container, "field 'layoutHail4Container'", LinearLayout.class);
    target.layoutHail5Container = Utils.findRequiredViewAsType(source, R.id.layout_hail5_container, "field 'layoutHail5Container'", LinearLayout.class);
    target.layoutHail6Container = Utils.findRequiredViewAsType(source, R.id.layout_hail6_container, "field 'layoutHail6Container'", LinearLayout.class);
    target.buttonThreeDays = Utils.findRequiredViewAsType(source, R.id.button_three_days, "field 'buttonThreeDays'", Button.class);
    target.layoutLocationAutocomplete = Utils.findRequiredViewAsType(source, R.id.layout_location_autocomplete, "field 'layoutLocationAutocomplete'", RelativeLayout.class);
    // Despite the image prefix, this view is checked as a Button. The layout must declare a
    // Button, or a subclass, at image_my_location, and the fragment field must accept a Button. An
    // ImageView there would throw when the binding is built.
    target.imageMyLocation = Utils.findRequiredViewAsType(source, R.id.image_my_location, "field 'imageMyLocation'", Button.class);
    target.textTodayHigh = Utils.findRequiredViewAsType(source, R.id.text_today_high, "field 'textTodayHigh'", TextView.class);
    target.textTodayLow = Utils.findRequiredViewAsType(source, R.id.text_today_low, "field 'textTodayLow'", TextView.class);
    target.textForecastDescriptionTop = Utils.findRequiredViewAsType(source, R.id.text_forecast_description_top, "field 'textForecastDescriptionTop'", TextView.class);
    target.layoutSavedLocations = Utils.findRequiredViewAsType(source, R.id.layout_saved_locations, "field 'layoutSavedLocations'", LinearLayout.class);
    target.imageMainMenu = Utils.findRequiredViewAsType(source, R.id.image_main_menu, "field 'imageMainMenu'", ImageView.class);
    target.layoutMainMenu = Utils.findRequiredViewAsType(source, R.id.layout_main_menu, "field 'layoutMainMenu'", LinearLayout.class);
    // Preferences are bound as paired TextViews, one field for each option (C and F here, then
    // off/on pairs and the unit pairs further down). Both sides of each pair must exist in the
    // layout.
    target.textPrefC = Utils.findRequiredViewAsType(source, R.id.text_pref_c, "field 'textPrefC'", TextView.class);
    target.textPrefF = Utils.findRequiredViewAsType(source, R.id.text_pref_f, "field 'textPrefF'", TextView.class);
    target.textLocationOff = Utils.findRequiredViewAsType(source, R.id.text_location_off, "field 'textLocationOff'", TextView.class);
    target.textLocationOn = Utils.findRequiredViewAsType(source, R.id.text_location_on, "field 'textLocationOn'", TextView.class);
    target.textAnimationsOff = Utils.findRequiredViewAsType(source, R.id.text_animations_off, "field 'textAnimationsOff'", TextView.class);
    target.textAnimationsOn = Utils.findRequiredViewAsType(source, R.id.text_animations_on, "field 'textAnimationsOn'", TextView.class);
    target.textAdvancedOff = Utils.findRequiredViewAsType(source, R.id.text_advanced_off, "field 'textAdvancedOff'", TextView.class);
    target.textAdvancedOn = Utils.findRequiredViewAsType(source, R.id.text_advanced_on, "field 'textAdvancedOn'", TextView.class);
    target.textConditionsHumidity = Utils.findRequiredViewAsType(source, R.id.text_conditions_humidity, "field 'textConditionsHumidity'", TextView.class);
    // The field is textConditionsFeelsLike but the id is text_feels_like, without the conditions
    // part. Keep that in mind when matching this field to the XML.
    target.textConditionsFeelsLike = Utils.findRequiredViewAsType(source, R.id.text_feels_like, "field 'textConditionsFeelsLike'", TextView.class);
    target.textSeekFeelsLabel = Utils.findRequiredViewAsType(source, R.id.text_seek_feels_label, "field 'textSeekFeelsLabel'", TextView.class);
    // Checked as SeekBar, so the layout may use a SeekBar subclass here, but not a plain
    // ProgressBar.
    target.seekFeelsLike = Utils.findRequiredViewAsType(source, R.id.seek_feelslike, "field 'seekFeelsLike'", SeekBar.class);
    // The field textWind is bound to text_conditions_wind; the dew point and pressure fields that
    // follow have the same short-name, long-id pattern.
    target.textWind = Utils.findRequiredViewAsType(source, R.id.text_conditions_wind, "field 'textWind'", TextView.class);
    target.textDewPoint = Utils.findRequiredViewAsType(source, R.id.text_conditions_dew_point, "field 'textDewPoint'", TextView.class);
    target.textPressure = Utils.findRequiredViewAsType(source, R.id.text_conditions_pressure, "field 'textPressure'", TextView.class);
    target.layoutAdvancedMainConditions = Utils.findRequiredViewAsType(source, R.id.layout_advanced_main_conditions, "field 'layoutAdvancedMainConditions'", RelativeLayout.class);
    target.textConditionsHeatIndex = Utils.findRequiredViewAsType(source, R.id.text_conditions_heat_index, "field 'textConditionsHeatIndex'", TextView.class);
    target.textConditionsWindChill = Utils.findRequiredViewAsType(source, R.id.text_conditions_wind_chill, "field 'textConditionsWindChill'", TextView.class);
    target.layoutConditionDetails = Utils.findRequiredViewAsType(source, R.id.layout_conditions_details, "field 'layoutConditionDetails'", RelativeLayout.class);
    target.textPrefDistanceKm = Utils.findRequiredViewAsType(source, R.id.text_pref_distance_km, "field 'textPrefDistanceKm'", TextView.class);
    target.textPrefDistanceMi = Utils.findRequiredViewAsType(source, R.id.text_pref_distance_mi, "field 'textPrefDistanceMi'", TextView.class);
    target.textPrefPressureHg = Utils.findRequiredViewAsType(source, R.id.text_pref_pressure_hg, "field 'textPrefPressureHg'", TextView.class);
    target.textPrefPressureMb = Utils.findRequiredViewAsType(source, R.id.text_pref_pressure_mb, "field 'textPrefPressureMb'", TextView.class);
    // The message layouts and their texts are bound whether or not they are visible. Visibility at
    // bind time has no effect on the lookup.
    target.layoutTopUserMessages = Utils.findRequiredViewAsType(source, R.id.layout_top_user_messages, "field 'layoutTopUserMessages'", RelativeLayout.class);
    target.textUserMessageLocationIsBetter = Utils.findRequiredViewAsType(source, R.id.text_user_message_location_is_better, "field 'textUserMessageLocationIsBetter'", TextView.class);
    target.imageUserMessageClose = Utils.findRequiredViewAsType(source, R.id.image_user_message_close, "field 'imageUserMessageClose'", ImageView.class);
    target.layoutMiddleUserMessages = Utils.findRequiredViewAsType(source, R.id.layout_middle_user_messages, "field 'layoutMiddleUserMessages'", RelativeLayout.class);
    target.textUserInfoBackground = Utils.findRequiredViewAsType(source, R.id.text_user_info_background, "field 'textUserInfoBackground'", TextView.class);
    target.layoutMiddleUserMessagesNoNetwork = Utils.findRequiredViewAsType(source, R.id.layout_middle_user_messages_no_network, "field 'layoutMiddleUserMessagesNoNetwork'", RelativeLayout.class);
    target.textUserInfoNoNetwork = Utils.findRequiredViewAsType(source, R.id.text_user_info_no_network, "field 'textUserInfoNoNetwork'", TextView.class);
    target.layoutBackgroundFirstLaunch = Utils.findRequiredViewAsType(source, R.id.layout_background_first_launch, "field 'layoutBackgroundFirstLaunch'", LinearLayout.class);
    target.buttonOnboardingLocationYes = Utils.findRequiredViewAsType(source, R.id.button_onboarding_location_yes, "field 'buttonOnboardingLocationYes'", Button.class);
    target.buttonOnboardingLocationNo = Utils.findRequiredViewAsType(source, R.id.button_onboarding_location_no, "field 'buttonOnboardingLocationNo'", Button.class);
    target.textCurrentConditionsTime = Utils.findRequiredViewAsType(source, R.id.text_current_conditions_time, "field 'textCurrentConditionsTime'", TextView.class);
    target.textCurrentConditionsTimeAgo = Utils.findRequiredViewAsType(source, R.id.text_current_conditions_time_ago, "field 'textCurrentConditionsTimeAgo'", TextView.class);
    target.layoutWeatherView = Utils.findRequiredViewAsType(source, R.id.layout_weather_view, "field 'layoutWeatherView'", ConstraintLayout.class);
    // ImageButton extends ImageView. The check asks for ImageButton, so a plain ImageView declared
    // at this id would fail even though the field might be typed more loosely.
    target.imageButtonClosePrefs = Utils.findRequiredViewAsType(source, R.id.image_button_close_prefs, "field 'imageButtonClosePrefs'", ImageButton.class);
    target.imageFog1 = Utils.findRequiredViewAsType(source, R.id.image_fog1, "field 'imageFog1'", ImageView.class);
    target.imageFog2 = Utils.findRequiredViewAsType(source, R.id.image_fog2, "field 'imageFog2'", ImageView.class);
    target.imageRainbow = Utils.findRequiredViewAsType(source, R.id.image_rainbow, "field 'imageRainbow'", ImageView.class);
    // Sleet uses seven container and image pairs, while snow and hail use six. Each group's size
    // comes only from which ids are listed, so each group can be changed on its own, as long as
    // this block, the layout and unbind change together.
    target.layoutSleet1Container = Utils.findRequiredViewAsType(source, R.id.layout_sleet1_container, "field 'layoutSleet1Container'", LinearLayout.class);
    target.layoutSleet2Container = Utils.findRequiredViewAsType(source, R.id.layout_sleet2_container, "field 'layoutSleet2Container'", LinearLayout.class);
    target.layoutSleet3Container = Utils.findRequiredViewAsType(source, R.id.layout_sleet3_container, "field 'layoutSleet3Container'", LinearLayout.class);
    target.layoutSleet4Container = Utils.findRequiredViewAsType(source, R.id.layout_sleet4_container, "field 'layoutSleet4Container'", LinearLayout.class);
    target.layoutSleet5Container = Utils.findRequiredViewAsType(source, R.id.layout_sleet5_container, "field 'layoutSleet5Container'", LinearLayout.class);
    target.layoutSleet6Container = Utils.findRequiredViewAsType(source, R.id.layout_sleet6_container, "field 'layoutSleet6Container'", LinearLayout.class);
    target.layoutSleet7Container = Utils.findRequiredViewAsType(source, R.id.layout_sleet7_container, "field 'layoutSleet7Container'", LinearLayout.class);
    target.imageSleet1 = Utils.findRequiredViewAsType(source, R.id.image_sleet1, "field 'imageSleet1'", ImageView.class);
    target.imageSleet2 = Utils.findRequiredViewAsType(source, R.id.image_sleet2, "field 'imageSleet2'", ImageView.class);
    target.imageSleet3 = Utils.findRequiredViewAsType(source, R.id.image_sleet3, "field 'imageSleet3'", ImageView.class);
    target.imageSleet4 = Utils.findRequiredViewAsType(source, R.id.image_sleet4, "field 'imageSleet4'", ImageView.class);
    target.imageSleet5 = Utils.findRequiredViewAsType(source, R.id.image_sleet5, "field 'imageSleet5'", ImageView.class);
    target.imageSleet6 = Utils.findRequiredViewAsType(source, R.id.image_sleet6, "field 'imageSleet6'", ImageView.class);
    target.imageSleet7 = Utils.findRequiredViewAsType(source, R.id.image_sleet7, "field 'imageSleet7'", ImageView.class);
    // The field buttonMakeCurrentDefault maps to the longer id
    // button_make_current_location_default.
    target.buttonMakeCurrentDefault = Utils.findRequiredViewAsType(source, R.id.button_make_current_location_default, "field 'buttonMakeCurrentDefault'", Button.class);
    target.textConditionsSunrise = Utils.findRequiredViewAsType(source, R.id.text_conditions_sunrise, "field 'textConditionsSunrise'", TextView.class);
    target.textConditionsSunset = Utils.findRequiredViewAsType(source, R.id.text_conditions_sunset, "field 'textConditionsSunset'", TextView.class);
    target.layoutConditionSource = Utils.findRequiredViewAsType(source, R.id.layout_condition_source, "field 'layoutConditionSource'", RelativeLayout.class);
    target.buttonMenuTitlePreferences = Utils.findRequiredViewAsType(source, R.id.button_menu_title_preferences, "field 'buttonMenuTitlePreferences'", Button.class);
    // The field buttonMenuTitleNotifications maps to button_menu_notifications, and the next line
    // has the same pattern for sensors. The field names have a title part that the ids lack.
    target.buttonMenuTitleNotifications = Utils.findRequiredViewAsType(source, R.id.button_menu_notifications, "field 'buttonMenuTitleNotifications'", Button.class);
    target.buttonMenuTitleSensors = Utils.findRequiredViewAsType(source, R.id.button_menu_sensors, "field 'buttonMenuTitleSensors'", Button.class);
    target.scrollMainMenu = Utils.findRequiredViewAsType(source, R.id.scroll_main_menu, "field 'scrollMainMenu'", ScrollView.class);
    target.scrollNotificationsMenu = Utils.findRequiredViewAsType(source, R.id.scroll_notifications_menu, "field 'scrollNotificationsMenu'", ScrollView.class);
    target.scrollSensorsMenu = Utils.findRequiredViewAsType(source, R.id.scroll_sensors_menu, "field 'scrollSensorsMenu'", ScrollView.class);
    target.textConditionsSource = Utils.findRequiredViewAsType(source, R.id.text_condition_source, "field 'textConditionsSource'", TextView.class);
    // CheckBox fields are found and cast like the others. Binding sets no checked state and
    // attaches no listener; it only stores the reference.
    target.checkSensorsGo = Utils.findRequiredViewAsType(source, R.id.check_sensors_go, "field 'checkSensorsGo'", CheckBox.class);
    target.buttonViewPressureData = Utils.findRequiredViewAsType(source, R.id.button_view_pressure_data, "field 'buttonViewPressureData'", Button.class);
    target.buttonViewPressureGraph = Utils.findRequiredViewAsType(source, R.id.button_view_pressure_graph, "field 'buttonViewPressureGraph'", Button.class);
    // This field has no text prefix, but it is checked as a TextView like the other
    // current-reading fields in this group.
    target.menuSensorsCurrentPressure = Utils.findRequiredViewAsType(source, R.id.text_menu_sensors_current_pressure, "field 'menuSensorsCurrentPressure'", TextView.class);
    target.buttonViewLightData = Utils.findRequiredViewAsType(source, R.id.button_view_light_data, "field 'buttonViewLightData'", Button.class);
    target.textSensorsCurrentLight = Utils.findRequiredViewAsType(source, R.id.text_menu_sensors_current_light, "field 'textSensorsCurrentLight'", TextView.class);
    target.buttonViewLightGraph = Utils.findRequiredViewAsType(source, R.id.button_view_light_graph, "field 'buttonViewLightGraph'", Button.class);
    target.buttonViewHumidityData = Utils.findRequiredViewAsType(source, R.id.button_view_humidity_data, "field 'buttonViewHumidityData'", Button.class);
    target.buttonViewHumidityGraph = Utils.findRequiredViewAsType(source, R.id.button_view_humidity_graph, "field 'buttonViewHumidityGraph'", Button.class);
    target.textSensorsCurrentHumidity = Utils.findRequiredViewAsType(source, R.id.text_menu_sensors_current_humidity, "field 'textSensorsCurrentHumidity'", TextView.class);
    target.buttonViewTemperatureData = Utils.findRequiredViewAsType(source, R.id.button_view_temperature_data, "field 'buttonViewTemperatureData'", Button.class);
    target.buttonViewTemperatureGraph = Utils.findRequiredViewAsType(source, R.id.button_view_temperature_graph, "field 'buttonViewTemperatureGraph'", Button.class);
    target.textSensorsCurrentTemperature = Utils.findRequiredViewAsType(source, R.id.text_menu_sensors_current_temperature, "field 'textSensorsCurrentTemperature'", TextView.class);
    target.textSensorLocationRequired = Utils.findRequiredViewAsType(source, R.id.text_menu_sensors_location_required, "field 'textSensorLocationRequired'", TextView.class);
    // The sensor menu's success and location layouts are both bound, along with one data layout
    // per sensor kind. All of them must exist in the layout at once, whichever of them is shown.
    target.layoutMenuSensorsSuccess = Utils.findRequiredViewAsType(source, R.id.layout_menu_sensors_contents_success, "field 'layoutMenuSensorsSuccess'", LinearLayout.class);
    target.layoutMenuSensorsLocation = Utils.findRequiredViewAsType(source, R.id.layout_menu_sensors_location, "field 'layoutMenuSensorsLocation'", LinearLayout.class);
    target.layoutHumiditySensorData = Utils.findRequiredViewAsType(source, R.id.layout_humidity_sensor_data, "field 'layoutHumiditySensorData'", LinearLayout.class);
    target.layoutTemperatureSensorData = Utils.findRequiredViewAsType(source, R.id.layout_temperature_sensor_data, "field 'layoutTemperatureSensorData'", LinearLayout.class);
    target.layoutLightSensorData = Utils.findRequiredViewAsType(source, R.id.layout_light_sensor_data, "field 'layoutLightSensorData'", LinearLayout.class);
    target.layoutPressureSensorData = Utils.findRequiredViewAsType(source, R.id.layout_pressure_sensor_data, "field 'layoutPressureSensorData'", LinearLayout.class);
    target.textNotificationMorningTime = Utils.findRequiredViewAsType(source, R.id.text_notification_morning_time, "field 'textNotificationMorningTime'", TextView.class);
    target.textNotificationAfternoonTime = Utils.findRequiredViewAsType(source, R.id.text_notification_afternoon_time, "field 'textNotificationAfternoonTime'", TextView.class);
    target.textNotificationEveningTime = Utils.findRequiredViewAsType(source, R.id.text_notification_evening_time, "field 'textNotificationEveningTime'", TextView.class);
    target.checkNotificationsMorning = Utils.findRequiredViewAsType(source, R.id.check_notifications_morning, "field 'checkNotificationsMorning'", CheckBox.class);
    target.checkNotificationsAfternoon = Utils.findRequiredViewAsType(source, R.id.check_notifications_afternoon, "field 'checkNotificationsAfternoon'", CheckBox.class);
    target.checkNotificationsEvening = Utils.findRequiredViewAsType(source, R.id.check_notifications_evening, "field 'checkNotificationsEvening'", CheckBox.class);
    target.checkNotificationsSevere = Utils.findRequiredViewAsType(source, R.id.check_notifications_severe, "field 'checkNotificationsSevere'", CheckBox.class);
    target.layoutMenuNotificationsFailure = Utils.findRequiredViewAsType(source, R.id.layout_menu_notification_failure, "field 'layoutMenuNotificationsFailure'", LinearLayout.class);
    target.layoutMenuNotificationsSuccess = Utils.findRequiredViewAsType(source, R.id.layout_menu_notification_success, "field 'layoutMenuNotificationsSuccess'", LinearLayout.class);
    // Checked as android.widget.Spinner. An androidx or Material replacement that does not extend
    // Spinner would fail the cast.
    target.spinnerNotificationLocations = Utils.findRequiredViewAsType(source, R.id.spinner_menu_notification_location, "field 'spinnerNotificationLocations'", Spinner.class);
    target.layoutNotificationChoices = Utils.findRequiredViewAsType(source, R.id.layout_notification_choices, "field 'layoutNotificationChoices'", LinearLayout.class);
    target.layoutWeatherBottom = Utils.findRequiredViewAsType(source, R.id.layout_weather_bottom, "field 'layoutWeatherBottom'", LinearLayout.class);
    target.layoutSevereNotice = Utils.findRequiredViewAsType(source, R.id.layout_severe_notice, "field 'layoutSevereNotice'", LinearLayout.class);
    target.textSevereNotice = Utils.findRequiredViewAsType(source, R.id.text_severe_notice_text, "field 'textSevereNotice'", TextView.class);
    target.layoutTempTop = Utils.findRequiredViewAsType(source, R.id.layout_temp_top, "field 'layoutTempTop'", RelativeLayout.class);
    target.layoutLocationMainControls = Utils.findRequiredViewAsType(source, R.id.layout_location_main_controls, "field 'layoutLocationMainControls'", LinearLayout.class);
    target.layoutAllWeatherData = Utils.findRequiredViewAsType(source, R.id.layout_all_weather_condition_data, "field 'layoutAllWeatherData'", LinearLayout.class);
    // The class argument is the GraphView from com.jjoe64.graphview. The layout must declare that
    // same class, by its full name, at each graph id.
    target.graphPressureData = Utils.findRequiredViewAsType(source, R.id.graph_pressure_data, "field 'graphPressureData'", GraphView.class);
    target.graphTemperatureData = Utils.findRequiredViewAsType(source, R.id.graph_temperature_data, "field 'graphTemperatureData'", GraphView.class);
    target.graphHumidityData = Utils.findRequiredViewAsType(source, R.id.graph_humidity_data, "field 'graphHumidityData'", GraphView.class);
    target.graphLightData = Utils.findRequiredViewAsType(source, R.id.graph_light_data, "field 'graphLightData'", GraphView.class);
    // Each graph has a TextView next to it with its own id, bound separately from the graph
    // itself.
    target.textNoPressureGraph = Utils.findRequiredViewAsType(source, R.id.text_no_pressure_graph, "field 'textNoPressureGraph'", TextView.class);
    target.textNoTemperatureGraph = Utils.findRequiredViewAsType(source, R.id.text_no_temperature_graph, "field 'textNoTemperatureGraph'", TextView.class);
    target.textNoHumidityGraph = Utils.findRequiredViewAsType(source, R.id.text_no_humidity_graph, "field 'textNoHumidityGraph'", TextView.class);
    target.textNoLightGraph = Utils.findRequiredViewAsType(source, R.id.text_no_light_graph, "field 'textNoLightGraph'", TextView.class);
    // Checked only as a TextView. An AutoCompleteTextView or EditText declared at
    // autocomplete_location passes the check, because both extend TextView, but code using this
    // field sees only the TextView type unless it casts.
    target.textAutocompleteLocation = Utils.findRequiredViewAsType(source, R.id.autocomplete_location, "field 'textAutocompleteLocation'", TextView.class);
    // The field name is much shorter than its id,
    // layout_middle_user_messages_no_data_for_location. Look for the id when editing the layout.
    target.layoutNoDataForLocation = Utils.findRequiredViewAsType(source, R.id.layout_middle_user_messages_no_data_for_location, "field 'layoutNoDataForLocation'", RelativeLayout.class);
    target.layoutObsStationInfo = Utils.findRequiredViewAsType(source, R.id.layout_observation_station_info, "field 'layoutObsStationInfo'", RelativeLayout.class);
    target.textObsStationName = Utils.findRequiredViewAsType(source, R.id.text_obs_station_name, "field 'textObsStationName'", TextView.class);
    target.textObsStationDistance = Utils.findRequiredViewAsType(source, R.id.text_obs_station_distance, "field 'textObsStationDistance'", TextView.class);
    target.progressLoadingConditions = Utils.findRequiredViewAsType(source, R.id.progress_loading_conditions, "field 'progressLoadingConditions'", ProgressBar.class);
    target.imageOpenCloudPictures = Utils.findRequiredViewAsType(source, R.id.image_open_cloud_pictures, "field 'imageOpenCloudPictures'", ImageView.class);
    target.layoutCloudPictureContent = Utils.findRequiredViewAsType(source, R.id.layout_cloud_picture_content, "field 'layoutCloudPictureContent'", LinearLayout.class);
    target.layoutPictureSubmitHeader = Utils.findRequiredViewAsType(source, R.id.layout_picture_submit_header, "field 'layoutPictureSubmitHeader'", RelativeLayout.class);
    target.buttonTakeCloudPicture = Utils.findRequiredViewAsType(source, R.id.button_take_cloud_picture, "field 'buttonTakeCloudPicture'", Button.class);
    target.recyclerCloudPictures = Utils.findRequiredViewAsType(source, R.id.recycler_cloud_pictures, "field 'recyclerCloudPictures'", RecyclerView.class);
    // EditText is the only editable widget class in this list.
    target.editCloudPictureTags = Utils.findRequiredViewAsType(source, R.id.edit_cloud_picture_tags, "field 'editCloudPictureTags'", EditText.class);
    target.buttonSendCloudPicture = Utils.findRequiredViewAsType(source, R.id.button_send_cloud_picture, "field 'buttonSendCloudPicture'", Button.class);
    target.imageCloudPicturePreview = Utils.findRequiredViewAsType(source, R.id.image_cloud_picture_preview, "field 'imageCloudPicturePreview'", ImageView.class);
    target.layoutPictureSubmit = Utils.findRequiredViewAsType(source, R.id.layout_picture_submit, "field 'layoutPictureSubmit'", LinearLayout.class);
    target.layoutPictureSubmitContent = Utils.findRequiredViewAsType(source, R.id.layout_picture_submit_content, "field 'layoutPictureSubmitContent'", LinearLayout.class);
    // These two ids have no text_ prefix (cloud_picture_description and cloud_picture_title),
    // unlike the field names.
    target.textCloudPictureDescription = Utils.findRequiredViewAsType(source, R.id.cloud_picture_description, "field 'textCloudPictureDescription'", TextView.class);
    target.textCloudPictureTitle = Utils.findRequiredViewAsType(source, R.id.cloud_picture_title, "field 'textCloudPictureTitle'", TextView.class);
    target.buttonTurnOnLocationSensors = Utils.findRequiredViewAsType(source, R.id.button_turn_on_location_sensors, "field 'buttonTurnOnLocationSensors'", Button.class);
    // Another image-prefixed field that is checked as a Button. The view at
    // image_cancel_cloud_picture_submit must be a Button or a subclass.
    target.imageCancelCloudPictureSubmit = Utils.findRequiredViewAsType(source, R.id.image_cancel_cloud_picture_submit, "field 'imageCancelCloudPictureSubmit'", Button.class);
    target.imageOnboardingCloud = Utils.findRequiredViewAsType(source, R.id.image_onboarding_cloud, "field 'imageOnboardingCloud'", ImageView.class);
    target.imageOnboardingSun = Utils.findRequiredViewAsType(source, R.id.image_onboarding_sun, "field 'imageOnboardingSun'", ImageView.class);
    target.layoutOnboardingWeather = Utils.findRequiredViewAsType(source, R.id.layout_onboarding_weather, "field 'layoutOnboardingWeather'", RelativeLayout.class);
    target.textMenuSensorsDescription = Utils.findRequiredViewAsType(source, R.id.text_menu_sensors_description, "field 'textMenuSensorsDescription'", TextView.class);
    target.textMenuSensorsHeader = Utils.findRequiredViewAsType(source, R.id.text_menu_sensors_header, "field 'textMenuSensorsHeader'", TextView.class);
    // Both share buttons are checked as ImageButton. The layout must not swap them for plain
    // Buttons, which do not extend ImageButton.
    target.buttonShareMyWeather = Utils.findRequiredViewAsType(source, R.id.button_share_my_weather, "field 'buttonShareMyWeather'", ImageButton.class);
    target.buttonShareBack = Utils.findRequiredViewAsType(source, R.id.button_share_back, "field 'buttonShareBack'", ImageButton.class);
    target.textShareDescription = Utils.findRequiredViewAsType(source, R.id.text_share_description, "field 'textShareDescription'", TextView.class);
    target.layoutShareMyWeather = Utils.findRequiredViewAsType(source, R.id.layout_share_my_weather, "field 'layoutShareMyWeather'", RelativeLayout.class);
    target.layoutCloudPictureHeader = Utils.findRequiredViewAsType(source, R.id.layout_cloud_picture_header, "field 'layoutCloudPictureHeader'", LinearLayout.class);
    target.layoutSubscriptionMain = Utils.findRequiredViewAsType(source, R.id.layout_subscription_main, "field 'layoutSubscriptionMain'", LinearLayout.class);
    target.layoutMainMenuTopItems = Utils.findRequiredViewAsType(source, R.id.layout_main_menu_top_items, "field 'layoutMainMenuTopItems'", RelativeLayout.class);
    target.layoutHourlyWatchTip = Utils.findRequiredViewAsType(source, R.id.layout_hourly_watch_tip, "field 'layoutHourlyWatchTip'", RelativeLayout.class);
    target.textHourlyWatchTip = Utils.findRequiredViewAsType(source, R.id.text_hourly_watch_tip, "field 'textHourlyWatchTip'", TextView.class);
    // The field is spelled imageCLoseHourlyWatchTip, with a capital L, while the id is lower case.
    // References to it must use the field's exact spelling.
    target.imageCLoseHourlyWatchTip = Utils.findRequiredViewAsType(source, R.id.image_close_hourly_watch_tip, "field 'imageCLoseHourlyWatchTip'", ImageView.class);
    target.layoutAllClearConditionInfo = Utils.findRequiredViewAsType(source, R.id.layout_all_clear_condition_info, "field 'layoutAllClearConditionInfo'", LinearLayout.class);
    target.layoutSensorsHeaderExpand = Utils.findRequiredViewAsType(source, R.id.layout_sensors_header_expand, "field 'layoutSensorsHeaderExpand'", LinearLayout.class);
    target.imageSensorsExpand = Utils.findRequiredViewAsType(source, R.id.image_expand_sensors_description, "field 'imageSensorsExpand'", ImageView.class);
    target.layoutCloudPicturesHeaderExpand = Utils.findRequiredViewAsType(source, R.id.layout_cloud_pictures_header_expand, "field 'layoutCloudPicturesHeaderExpand'", LinearLayout.class);
    target.imageCloudPicturesExpandDescription = Utils.findRequiredViewAsType(source, R.id.image_cloud_pictures_expand_description, "field 'imageCloudPicturesExpandDescription'", ImageView.class);
    target.textAllClearConditionInfo = Utils.findRequiredViewAsType(source, R.id.text_all_clear_condition_info, "field 'textAllClearConditionInfo'", TextView.class);
    target.imageConditionsSourceArrow = Utils.findRequiredViewAsType(source, R.id.image_conditions_source_arrow, "field 'imageConditionsSourceArrow'", ImageView.class);
    target.buttonMenuAppRateStore = Utils.findRequiredViewAsType(source, R.id.button_menu_app_rate_store, "field 'buttonMenuAppRateStore'", Button.class);
    target.buttonMenuAppEmail = Utils.findRequiredViewAsType(source, R.id.button_menu_app_email, "field 'buttonMenuAppEmail'", Button.class);
    target.textViewHourlyHeader = Utils.findRequiredViewAsType(source, R.id.text_view_hourly_header, "field 'textViewHourlyHeader'", TextView.class);
    target.layoutHourlySubscribe = Utils.findRequiredViewAsType(source, R.id.layout_hourly_subscribe, "field 'layoutHourlySubscribe'", RelativeLayout.class);
    target.layoutCloudPicturesSubscribe = Utils.findRequiredViewAsType(source, R.id.layout_cloud_picture_subscribe, "field 'layoutCloudPicturesSubscribe'", RelativeLayout.class);
    target.textAnimationsSlow = Utils.findRequiredViewAsType(source, R.id.text_animations_slow, "field 'textAnimationsSlow'", TextView.class);
    target.checkNotificationsPersistent = Utils.findRequiredViewAsType(source, R.id.check_notifications_persistent, "field 'checkNotificationsPersistent'", CheckBox.class);
    target.imageHourlySubscribeClose = Utils.findRequiredViewAsType(source, R.id.image_hourly_subscribe_close, "field 'imageHourlySubscribeClose'", ImageView.class);
    target.imageCloudPicturesSubscribeClose = Utils.findRequiredViewAsType(source, R.id.image_cloud_pictures_subscribe_close, "field 'imageCloudPicturesSubscribeClose'", ImageView.class);
    target.buttonCloseCloudPicture = Utils.findRequiredViewAsType(source, R.id.button_close_cloud_picture, "field 'buttonCloseCloudPicture'", ImageButton.class);
    target.buttonMenuFollowTwitter = Utils.findRequiredViewAsType(source, R.id.button_menu_follow_twitter, "field 'buttonMenuFollowTwitter'", Button.class);
    target.buttonMenuInviteFriends = Utils.findRequiredViewAsType(source, R.id.button_menu_app_invite, "field 'buttonMenuInviteFriends'", Button.class);
    // Two SwipeRefreshLayout fields are bound: this one and swipeContainerPictures just below.
    // Both come from androidx.swiperefreshlayout, and each needs its own id in the layout.
    target.swipeContainer = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipeContainer'", SwipeRefreshLayout.class);
    // FrameLayout is checked exactly here. The container at layout_frame_swipe_refresh must be a
    // FrameLayout or a subclass.
    target.layoutFrameSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.layout_frame_swipe_refresh, "field 'layoutFrameSwipeRefresh'", FrameLayout.class);
    target.swipeContainerPictures = Utils.findRequiredViewAsType(source, R.id.swipe_container_pictures, "field 'swipeContainerPictures'", SwipeRefreshLayout.class);
    // One export layout and one date-text field per sensor graph. The four export ids appear in a
    // different order here than the four date ids do.
    target.layoutPressureExport = Utils.findRequiredViewAsType(source, R.id.layout_pressure_export, "field 'layoutPressureExport'", LinearLayout.class);
    target.layoutTemperatureExport = Utils.findRequiredViewAsType(source, R.id.layout_temperature_export, "field 'layoutTemperatureExport'", LinearLayout.class);
    target.layoutLightExport = Utils.findRequiredViewAsType(source, R.id.layout_light_export, "field 'layoutLightExport'", LinearLayout.class);
    target.layoutHumidityExport = Utils.findRequiredViewAsType(source, R.id.layout_humidity_export, "field 'layoutHumidityExport'", LinearLayout.class);
    target.textPressureGraphDates = Utils.findRequiredViewAsType(source, R.id.text_pressure_graph_dates, "field 'textPressureGraphDates'", TextView.class);
    target.textHumidityGraphDates = Utils.findRequiredViewAsType(source, R.id.text_humidity_graph_dates, "field 'textHumidityGraphDates'", TextView.class);
    target.textTemperatureGraphDates = Utils.findRequiredViewAsType(source, R.id.text_temperature_graph_dates, "field 'textTemperatureGraphDates'", TextView.class);
    target.textLightGraphDates = Utils.findRequiredViewAsType(source, R.id.text_light_graph_dates, "field 'textLightGraphDates'", TextView.class);
    // The field layoutLoadingPanelTodayForecast is bound to loading_panel_today_forecast, whose id
    // has no layout_ prefix.
    target.layoutLoadingPanelTodayForecast = Utils.findRequiredViewAsType(source, R.id.loading_panel_today_forecast, "field 'layoutLoadingPanelTodayForecast'", LinearLayout.class);
    target.progressLoadingTodayForecast = Utils.findRequiredViewAsType(source, R.id.progress_loading_today_forecast, "field 'progressLoadingTodayForecast'", ProgressBar.class);
    target.layoutLoadingConditions = Utils.findRequiredViewAsType(source, R.id.layout_loading_conditions, "field 'layoutLoadingConditions'", LinearLayout.class);
    target.textLoadingConditions = Utils.findRequiredViewAsType(source, R.id.text_loading_conditions, "field 'textLoadingConditions'", TextView.class);
    target.textLoadingForecast = Utils.findRequiredViewAsType(source, R.id.text_loading_forecast, "field 'textLoadingForecast'", TextView.class);
    target.buttonMenuPrivacyPolicy = Utils.findRequiredViewAsType(source, R.id.button_menu_privacy_policy, "field 'buttonMenuPrivacyPolicy'", Button.class);
    target.layoutMainHeader = Utils.findRequiredViewAsType(source, R.id.layout_main_header, "field 'layoutMainHeader'", RelativeLayout.class);
    // The radar group binds its header, image layers, controls and time text. SeekBar, Spinner,
    // CheckBox and ImageButton each get their own class check, so any of these controls changed to
    // another widget type in XML fails when the binding is built.
    target.layoutRadarHeader = Utils.findRequiredViewAsType(source, R.id.layout_radar_header, "field 'layoutRadarHeader'", RelativeLayout.class);
    target.layoutRadar = Utils.findRequiredViewAsType(source, R.id.layout_radar, "field 'layoutRadar'", LinearLayout.class);
    target.textRadarHeader = Utils.findRequiredViewAsType(source, R.id.text_radar_header, "field 'textRadarHeader'", TextView.class);
    target.imageRadarArrow = Utils.findRequiredViewAsType(source, R.id.image_radar_arrow, "field 'imageRadarArrow'", ImageView.class);
    target.imageRadarSingle = Utils.findRequiredViewAsType(source, R.id.image_radar_single, "field 'imageRadarSingle'", ImageView.class);
    target.imageRadarTopo = Utils.findRequiredViewAsType(source, R.id.image_radar_topo, "field 'imageRadarTopo'", ImageView.class);
    target.imageRadarLegend = Utils.findRequiredViewAsType(source, R.id.image_radar_legend, "field 'imageRadarLegend'", ImageView.class);
    target.checkLegend = Utils.findRequiredViewAsType(source, R.id.check_legend, "field 'checkLegend'", CheckBox.class);
    target.imageRadarCities = Utils.findRequiredViewAsType(source, R.id.image_radar_cities, "field 'imageRadarCities'", ImageView.class);
    target.buttonRadarStaticImage = Utils.findRequiredViewAsType(source, R.id.button_radar_static_image, "field 'buttonRadarStaticImage'", Button.class);
    target.buttonRadarLoopAnimation = Utils.findRequiredViewAsType(source, R.id.button_radar_loop_animation, "field 'buttonRadarLoopAnimation'", Button.class);
    target.textRadarTime = Utils.findRequiredViewAsType(source, R.id.text_radar_time, "field 'textRadarTime'", TextView.class);
    target.spinnerRadarType = Utils.findRequiredViewAsType(source, R.id.spinner_radar_type, "field 'spinnerRadarType'", Spinner.class);
    target.seekRadar = Utils.findRequiredViewAsType(source, R.id.seek_radar, "field 'seekRadar'", SeekBar.class);
    // The field buttonPlayPauseRadar maps to button_radar_play_pause_animation and is checked as
    // ImageButton, not Button.
    target.buttonPlayPauseRadar = Utils.findRequiredViewAsType(source, R.id.button_radar_play_pause_animation, "field 'buttonPlayPauseRadar'", ImageButton.class);
    target.layoutRadarScrubs = Utils.findRequiredViewAsType(source, R.id.layout_radar_scrubs, "field 'layoutRadarScrubs'", RelativeLayout.class);
    target.checkRadarLoop = Utils.findRequiredViewAsType(source, R.id.check_radar_loop, "field 'checkRadarLoop'", CheckBox.class);
    // The airplane and star images are plain ImageView lookups like the other decorative images.
    // Adding more stars follows the same numbered pattern.
    target.imageAirplane = Utils.findRequiredViewAsType(source, R.id.image_airplane, "field 'imageAirplane'", ImageView.class);
    target.imageStar1 = Utils.findRequiredViewAsType(source, R.id.image_star1, "field 'imageStar1'", ImageView.class);
    target.imageStar2 = Utils.findRequiredViewAsType(source, R.id.image_star2, "field 'imageStar2'", ImageView.class);
    target.imageStar3 = Utils.findRequiredViewAsType(source, R.id.image_star3, "field 'imageStar3'", ImageView.class);
    target.imageStar4 = Utils.findRequiredViewAsType(source, R.id.image_star4, "field 'imageStar4'", ImageView.class);
    target.textEmptyConditionsNotice = Utils.findRequiredViewAsType(source, R.id.text_empty_conditions_notice, "field 'textEmptyConditionsNotice'", TextView.class);
    target.layoutMorningNotificationPrompt = Utils.findRequiredViewAsType(source, R.id.layout_morning_notification_prompt, "field 'layoutMorningNotificationPrompt'", ConstraintLayout.class);
    // These text-prefixed fields are checked as Button. Button is a TextView, so TextView calls on
    // them work, but the layout must declare Buttons at these ids.
    target.textMorningNotificationPromptYes = Utils.findRequiredViewAsType(source, R.id.text_morning_notification_prompt_yes, "field 'textMorningNotificationPromptYes'", Button.class);
    target.textMorningNotificationPromptNo = Utils.findRequiredViewAsType(source, R.id.text_morning_notification_prompt_no, "field 'textMorningNotificationPromptNo'", Button.class);
    // This is the last lookup. Only after it returns has every field been assigned and the
    // constructor completed.
    target.imageCloseMorningNotificationPrompt = Utils.findRequiredViewAsType(source, R.id.image_close_morning_notification_prompt, "field 'imageCloseMorningNotificationPrompt'", ImageView.class);
  }

  /**
   * Releases each view reference the constructor stored, so the fragment no longer points into a
   * view tree that has been discarded. It may run only once per binding; the second call finds
   * target null and throws.
   */
  @Override
  public void unbind() {
    // Copied to a local first, so the fields can still be cleared after this.target is set to null
    // two lines down.
    MainFragment target = this.target;
    // Makes a repeated unbind fail with IllegalStateException instead of quietly doing nothing.
    // Callers that might reach unbind twice need to drop or guard their Unbinder reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so this object stops referring to the fragment and any later call hits the
    // guard above.
    this.target = null;

    // Each line here mirrors one assignment in the constructor, in the same order. The two lists
    // must stay in step: a field bound there but not cleared here keeps its reference after
    // unbind. Fragment code that runs after unbind sees null in each listed field and must check
    // for it.
    target.imageSun = null;
    target.imageClouds = null;
    target.imageClouds2 = null;
    target.imageClouds3 = null;
    target.imageClouds4 = null;
    target.imageClouds5 = null;
    target.imageRain = null;
    target.imageRain2 = null;
    target.imageRain3 = null;
    target.imageRain4 = null;
    target.imageRain5 = null;
    target.imageRain6 = null;
    target.imageRain7 = null;
    target.layoutCloudsRain = null;
    target.imageCloudsRain = null;
    target.imageCloudsRain2 = null;
    target.imageCloudsRain3 = null;
    target.imageThunderstorm = null;
    target.imageThunderstorm2 = null;
    target.textLocationName = null;
    target.textCurrentTemp = null;
    target.textCurrentConditions = null;
    target.layoutWeather = null;
    // Each of these is a single field write with no method call, so none of them can throw. The
    // order of the null assignments therefore has no effect on the result.
    target.imageSnow1 = null;
    target.imageSnow2 = null;
    target.imageSnow3 = null;
    target.imageSnow4 = null;
    target.imageSnow5 = null;
    target.imageSnow6 = null;
    target.layoutAllClouds = null;
    target.layoutMainBackground = null;
    target.layoutMainContainer = null;
    target.layoutMainTop = null;
    target.layoutClouds2Container = null;
    target.layoutClouds4Container = null;
    target.imageTornado = null;
    target.layoutTornadoContainer = null;
    target.layoutSubmitWeatherHeader = null;
    target.layoutSubmitWeather = null;
    target.textSubmitweatherHeader = null;
    target.imageSubmitWeatherHeaderArrow = null;
    target.layoutSubmitClear = null;
    target.layoutSubmitCloudy = null;
    target.layoutSubmitPartlyCloudy = null;
    target.layoutSubmitRainy = null;
    target.layoutSubmitThunderstorm = null;
    target.layoutSubmitHail = null;
    target.layoutSubmitSnowy = null;
    target.layoutSubmitWindy = null;
    target.layoutSubmitRainbow = null;
    target.layoutSubmitFog = null;
    target.layoutSubmitSleet = null;
    target.buttonCancelSubmit = null;
    target.buttonGoSubmit = null;
    target.layoutSubmitTornado = null;
    target.imageSubmitClear = null;
    target.imageSubmitPartlyCloudy = null;
    target.layoutViewHourlyHeader = null;
    target.recyclerHourly = null;
    target.imageViewHourlyHeaderArrow = null;
    target.scrollMainView = null;
    target.layoutSnow1Container = null;
    target.layoutSnow2Container = null;
    target.layoutSnow3Container = null;
    target.layoutSnow4Container = null;
    target.layoutSnow5Container = null;
    target.layoutSnow6Container = null;
    target.loadingPanel = null;
    target.imageWind = null;
    target.imageWind2 = null;
    // Clearing the hail image and container fields only drops the fragment's references. The views
    // themselves are not changed, hidden or detached here.
    target.imageHail1 = null;
    target.imageHail2 = null;
    target.imageHail3 = null;
    target.imageHail4 = null;
    target.imageHail5 = null;
    target.imageHail6 = null;
    target.layoutHail1Container = null;
    target.layoutHail2Container = null;
    target.layoutHail3Container = null;
    target.layoutHail4Container = null;
    target.layoutHail5Container = null;
    target.layoutHail6Container = null;
    target.buttonThreeDays = null;
    target.layoutLocationAutocomplete = null;
    target.imageMyLocation = null;
    target.textTodayHigh = null;
    target.textTodayLow = null;
    target.textForecastDescriptionTop = null;
    target.layoutSavedLocations = null;
    target.imageMainMenu = null;
    target.layoutMainMenu = null;
    target.textPrefC = null;
    target.textPrefF = null;
    target.textLocationOff = null;
    target.textLocationOn = null;
    target.textAnimationsOff = null;
    target.textAnimationsOn = null;
    target.textAdvancedOff = null;
    target.textAdvancedOn = null;
    target.textConditionsHumidity = null;
    target.textConditionsFeelsLike = null;
    target.textSeekFeelsLabel = null;
    target.seekFeelsLike = null;
    target.textWind = null;
    target.textDewPoint = null;
    target.textPressure = null;
    target.layoutAdvancedMainConditions = null;
    target.textConditionsHeatIndex = null;
    target.textConditionsWindChill = null;
    target.layoutConditionDetails = null;
    target.textPrefDistanceKm = null;
    target.textPrefDistanceMi = null;
    target.textPrefPressureHg = null;
    target.textPrefPressureMb = null;
    target.layoutTopUserMessages = null;
    target.textUserMessageLocationIsBetter = null;
    target.imageUserMessageClose = null;
    target.layoutMiddleUserMessages = null;
    target.textUserInfoBackground = null;
    target.layoutMiddleUserMessagesNoNetwork = null;
    target.textUserInfoNoNetwork = null;
    target.layoutBackgroundFirstLaunch = null;
    target.buttonOnboardingLocationYes = null;
    target.buttonOnboardingLocationNo = null;
    target.textCurrentConditionsTime = null;
    target.textCurrentConditionsTimeAgo = null;
    target.layoutWeatherView = null;
    target.imageButtonClosePrefs = null;
    target.imageFog1 = null;
    target.imageFog2 = null;
    target.imageRainbow = null;
    // The sleet block clears seven containers and seven images, matching the seven of each bound
    // in the constructor.
    target.layoutSleet1Container = null;
    target.layoutSleet2Container = null;
    target.layoutSleet3Container = null;
    target.layoutSleet4Container = null;
    target.layoutSleet5Container = null;
    target.layoutSleet6Container = null;
    target.layoutSleet7Container = null;
    target.imageSleet1 = null;
    target.imageSleet2 = null;
    target.imageSleet3 = null;
    target.imageSleet4 = null;
    target.imageSleet5 = null;
    target.imageSleet6 = null;
    target.imageSleet7 = null;
    target.buttonMakeCurrentDefault = null;
    target.textConditionsSunrise = null;
    target.textConditionsSunset = null;
    target.layoutConditionSource = null;
    target.buttonMenuTitlePreferences = null;
    target.buttonMenuTitleNotifications = null;
    target.buttonMenuTitleSensors = null;
    target.scrollMainMenu = null;
    target.scrollNotificationsMenu = null;
    target.scrollSensorsMenu = null;
    target.textConditionsSource = null;
    target.checkSensorsGo = null;
    target.buttonViewPressureData = null;
    target.buttonViewPressureGraph = null;
    target.menuSensorsCurrentPressure = null;
    target.buttonViewLightData = null;
    target.textSensorsCurrentLight = null;
    target.buttonViewLightGraph = null;
    target.buttonViewHumidityData = null;
    target.buttonViewHumidityGraph = null;
    target.textSensorsCurrentHumidity = null;
    target.buttonViewTemperatureData = null;
    target.buttonViewTemperatureGraph = null;
    target.textSensorsCurrentTemperature = null;
    target.textSensorLocationRequired = null;
    target.layoutMenuSensorsSuccess = null;
    target.layoutMenuSensorsLocation = null;
    target.layoutHumiditySensorData = null;
    target.layoutTemperatureSensorData = null;
    target.layoutLightSensorData = null;
    target.layoutPressureSensorData = null;
    target.textNotificationMorningTime = null;
    target.textNotificationAfternoonTime = null;
    target.textNotificationEveningTime = null;
    target.checkNotificationsMorning = null;
    target.checkNotificationsAfternoon = null;
    target.checkNotificationsEvening = null;
    target.checkNotificationsSevere = null;
    target.layoutMenuNotificationsFailure = null;
    target.layoutMenuNotificationsSuccess = null;
    target.spinnerNotificationLocations = null;
    target.layoutNotificationChoices = null;
    target.layoutWeatherBottom = null;
    target.layoutSevereNotice = null;
    target.textSevereNotice = null;
    target.layoutTempTop = null;
    target.layoutLocationMainControls = null;
    target.layoutAllWeatherData = null;
    // Nulling the GraphView fields does not reset the graphs. Any data series they hold stays with
    // the view objects, not with the fragment.
    target.graphPressureData = null;
    target.graphTemperatureData = null;
    target.graphHumidityData = null;
    target.graphLightData = null;
    target.textNoPressureGraph = null;
    target.textNoTemperatureGraph = null;
    target.textNoHumidityGraph = null;
    target.textNoLightGraph = null;
    target.textAutocompleteLocation = null;
    target.layoutNoDataForLocation = null;
    target.layoutObsStationInfo = null;
    target.textObsStationName = null;
    target.textObsStationDistance = null;
    target.progressLoadingConditions = null;
    target.imageOpenCloudPictures = null;
    target.layoutCloudPictureContent = null;
    target.layoutPictureSubmitHeader = null;
    target.buttonTakeCloudPicture = null;
    target.recyclerCloudPictures = null;
    target.editCloudPictureTags = null;
    target.buttonSendCloudPicture = null;
    target.imageCloudPicturePreview = null;
    target.layoutPictureSubmit = null;
    target.layoutPictureSubmitContent = null;
    target.textCloudPictureDescription = null;
    target.textCloudPictureTitle = null;
    target.buttonTurnOnLocationSensors = null;
    target.imageCancelCloudPictureSubmit = null;
    target.imageOnboardingCloud = null;
    target.imageOnboardingSun = null;
    target.layoutOnboardingWeather = null;
    target.textMenuSensorsDescription = null;
    target.textMenuSensorsHeader = null;
    target.buttonShareMyWeather = null;
    target.buttonShareBack = null;
    target.textShareDescription = null;
    target.layoutShareMyWeather = null;
    target.layoutCloudPictureHeader = null;
    target.layoutSubscriptionMain = null;
    target.layoutMainMenuTopItems = null;
    target.layoutHourlyWatchTip = null;
    target.textHourlyWatchTip = null;
    target.imageCLoseHourlyWatchTip = null;
    target.layoutAllClearConditionInfo = null;
    target.layoutSensorsHeaderExpand = null;
    target.imageSensorsExpand = null;
    target.layoutCloudPicturesHeaderExpand = null;
    target.imageCloudPicturesExpandDescription = null;
    target.textAllClearConditionInfo = null;
    target.imageConditionsSourceArrow = null;
    target.buttonMenuAppRateStore = null;
    target.buttonMenuAppEmail = null;
    target.textViewHourlyHeader = null;
    target.layoutHourlySubscribe = null;
    target.layoutCloudPicturesSubscribe = null;
    target.textAnimationsSlow = null;
    target.checkNotificationsPersistent = null;
    target.imageHourlySubscribeClose = null;
    target.imageCloudPicturesSubscribeClose = null;
    target.buttonCloseCloudPicture = null;
    target.buttonMenuFollowTwitter = null;
    target.buttonMenuInviteFriends = null;
    // After this line, swipeContainer is null too. Any refresh callback that runs later and reads
    // the field through the fragment would get null.
    target.swipeContainer = null;
    target.layoutFrameSwipeRefresh = null;
    target.swipeContainerPictures = null;
    target.layoutPressureExport = null;
    target.layoutTemperatureExport = null;
    target.layoutLightExport = null;
    target.layoutHumidityExport = null;
    target.textPressureGraphDates = null;
    target.textHumidityGraphDates = null;
    target.textTemperatureGraphDates = null;
    target.textLightGraphDates = null;
    target.layoutLoadingPanelTodayForecast = null;
    target.progressLoadingTodayForecast = null;
    target.layoutLoadingConditions = null;
    target.textLoadingConditions = null;
    target.textLoadingForecast = null;
    target.buttonMenuPrivacyPolicy = null;
    target.layoutMainHeader = null;
    // The radar fields are cleared like all the others. Controls such as seekRadar and
    // spinnerRadarType keep their own state inside the views; only the fragment's references go
    // away.
    target.layoutRadarHeader = null;
    target.layoutRadar = null;
    target.textRadarHeader = null;
    target.imageRadarArrow = null;
    target.imageRadarSingle = null;
    target.imageRadarTopo = null;
    target.imageRadarLegend = null;
    target.checkLegend = null;
    target.imageRadarCities = null;
    target.buttonRadarStaticImage = null;
    target.buttonRadarLoopAnimation = null;
    target.textRadarTime = null;
    target.spinnerRadarType = null;
    target.seekRadar = null;
    target.buttonPlayPauseRadar = null;
    target.layoutRadarScrubs = null;
    target.checkRadarLoop = null;
    target.imageAirplane = null;
    target.imageStar1 = null;
    target.imageStar2 = null;
    target.imageStar3 = null;
    target.imageStar4 = null;
    target.textEmptyConditionsNotice = null;
    target.layoutMorningNotificationPrompt = null;
    target.textMorningNotificationPromptYes = null;
    target.textMorningNotificationPromptNo = null;
    // Last clear; from here on every field this object assigned is null, and the object itself no
    // longer references the fragment.
    target.imageCloseMorningNotificationPrompt = null;
  }
}
