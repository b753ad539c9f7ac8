package com.welvanor.android.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.welvanor.android.Analytics;
import com.welvanor.android.InternalConfig;
import com.welvanor.android.MainActivity;
import com.welvanor.android.R;
import com.welvanor.android.WeatherApi;
import com.welvanor.android.dailywidget.DailyWeatherWidgetProvider;
import com.welvanor.android.dailywidget.DailyWeatherWidgetUpdateService;
import com.welvanor.android.model.CloudPicture;
import com.welvanor.android.notifications.WeatherNotifications;
import com.welvanor.android.service.PersistentNotificationService;
import com.welvanor.android.util.TimeUtils;
import com.welvanor.android.util.WeatherUtil;
import com.welvanor.android.widget.WeatherWidgetProvider;
import com.welvanor.android.widget.WeatherWidgetUpdateService;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends Fragment implements AdapterView.OnItemSelectedListener, SensorEventListener {
	
	private MainActivity attachedContext;
	private double userLatitude;
	private double activeLatitude;
	private double activeLongitude;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private boolean isDevice24HourMode;
	
	public boolean mainMenuVisible;
	public boolean autocompleteVisible;	
	public boolean radarVisible;
	public boolean cloudPicturesVisible;
	public boolean hourlyVisible;
	public boolean isSubscribed;
	
	private ArrayList<CloudPicture> cloudPictures;
	private CloudPicturesAdapter cloudPicturesAdapter;
		
	@BindView(R.id.scroll_main_view) ScrollView scrollMainView;
	@BindView(R.id.layout_main_header) RelativeLayout layoutMainHeader;
	@BindView(R.id.layout_observation_station_info) RelativeLayout layoutObsStationInfo;
	@BindView(R.id.layout_cloud_picture_content) LinearLayout layoutCloudPictureContent;
	@BindView(R.id.layout_cloud_picture_header) LinearLayout layoutCloudPictureHeader;
	@BindView(R.id.swipe_container_pictures) SwipeRefreshLayout swipeContainerPictures;
	@BindView(R.id.recycler_cloud_pictures) RecyclerView recyclerCloudPictures;
	@BindView(R.id.edit_cloud_picture_tags) EditText editCloudPictureTags;
	@BindView(R.id.image_cloud_picture_preview) ImageView imageCloudPicturePreview;
	@BindView(R.id.layout_picture_submit) LinearLayout layoutPictureSubmit;
	@BindView(R.id.layout_cloud_picture_subscribe) RelativeLayout layoutCloudPicturesSubscribe;
	@BindView(R.id.image_conditions_source_arrow) ImageView imageConditionsSourceArrow;
	@BindView(R.id.layout_all_clear_condition_info) LinearLayout layoutAllClearConditionInfo;

	
	// UI for notifications
	@BindView(R.id.check_notifications_morning) CheckBox checkNotificationsMorning;
	@BindView(R.id.check_notifications_afternoon) CheckBox checkNotificationsAfternoon;
	@BindView(R.id.check_notifications_evening) CheckBox checkNotificationsEvening;   
	@BindView(R.id.text_notification_morning_time) TextView textNotificationMorningTime;
	@BindView(R.id.text_notification_afternoon_time) TextView textNotificationAfternoonTime;
	@BindView(R.id.text_notification_evening_time) TextView textNotificationEveningTime;
    
	private boolean obsStationVisible;
	private boolean allClearConditionInfoVisible;
	private boolean locationPref;


	private boolean prefNotificationMorning;
	private boolean prefNotificationAfternoon;
	private boolean prefNotificationEvening;
	private boolean prefNotificationSevere;
	private boolean prefNotificationPersistent;
	
	@BindView(R.id.layout_weather_view) ConstraintLayout layoutWeatherView;

	
	private void updateHourlyWidgets() {
    	Context context = attachedContext;
    	
    	// check to see if any widgets are listening for this location update and then call an update from here
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    	int [] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, WeatherWidgetProvider.class));
    	for (int i = 0; i < appWidgetIds.length; i++) {
    		// Each widget stores its own coordinates under a key built from its id, for example
    		// "widget42latitude"; a missing key yields 0.
    		float latitude = prefs.getFloat("widget" + appWidgetIds[i] + "latitude", 0);
	    	float longitude = prefs.getFloat("widget" + appWidgetIds[i] + "longitude", 0);

	    	Intent serviceIntent = new Intent(context, WeatherWidgetUpdateService.class);
	    	serviceIntent.putExtra("latitude", latitude);
	    	serviceIntent.putExtra("longitude", longitude);
	        serviceIntent.putExtra("widgetId", appWidgetIds[i]);
	        
	        // From API 26 a background start must use startForegroundService, and the service then
	        // has to call startForeground soon after.
	        if (Build.VERSION.SDK_INT >= 26) {
	    		ContextCompat.startForegroundService(context, serviceIntent);
	    	} else {
	        	context.startService(serviceIntent);
	    	}

    	}
	}
	
	private void updateDailyWidgets() { 
    	Context context = attachedContext;
    	
    	// check to see if any widgets are listening for this location update and then call an update from here
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    	int [] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, DailyWeatherWidgetProvider.class));
    	for (int i = 0; i < appWidgetIds.length; i++) {
    		float latitude = prefs.getFloat("widget" + appWidgetIds[i] + "latitude", 0);
	    	float longitude = prefs.getFloat("widget" + appWidgetIds[i] + "longitude", 0);

	    	Intent serviceIntent = new Intent(context, DailyWeatherWidgetUpdateService.class);
	    	serviceIntent.putExtra("latitude",  latitude);
	    	serviceIntent.putExtra("longitude",  longitude);
	        serviceIntent.putExtra("widgetId", appWidgetIds[i]);
	        
	        // Same rule as the hourly widgets: API 26 and up needs a foreground service start.
	        if (Build.VERSION.SDK_INT >= 26) {
	    		ContextCompat.startForegroundService(context, serviceIntent);
	    	} else {
	        	context.startService(serviceIntent);
	    	}

    	}
	}
	
	private void stopPersistentNotification() {
    	// the service stops itself when it receives the "stop" extra
    	try {
	    	Intent serviceToStart = new Intent(attachedContext, PersistentNotificationService.class);
	    	serviceToStart.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    	Bundle bundle = new Bundle();
	    	// The service reads the "stop" extra as a string and stops itself instead of showing
	    	// the notification.
	    	bundle.putString("stop", "true");
	    	serviceToStart.putExtras(bundle);
	    	
	    	attachedContext.startService(serviceToStart);
    	} catch (Exception e) {
    		
    	}
	}
	
	private void startPersistentNotification() {
		Intent serviceToStart = new Intent(attachedContext, PersistentNotificationService.class);
    	// Coordinates are stored as floats and widened to double here, so they carry float
    	// precision only.
    	double latitude = prefs.getFloat("locationForNotificationsLatitude", 0);
    	double longitude = prefs.getFloat("locationForNotificationsLongitude", 0);
    	String locationName = prefs.getString("locationForNotificationsName", "");
    	
    	Bundle bundle = new Bundle();
    	bundle.putDouble("latitude", latitude);
    	bundle.putDouble("longitude", longitude);
    	bundle.putString("locationName", locationName);
    	serviceToStart.putExtras(bundle);
    	
    	if (Build.VERSION.SDK_INT >= 26) {
    		InternalConfig.log(attachedContext, "start persistent notification startservice api 26+");
    		ContextCompat.startForegroundService(attachedContext, serviceToStart);
    	} else {
    		InternalConfig.log(attachedContext, "persistent notification starting regular service");
	    	attachedContext.startService(serviceToStart);
    	}

	}
    
    private void showNotificationUIStatus() {
    	int morningAlertHour = prefs.getInt("morningNotificationHour", 7);
		int morningAlertMinute = prefs.getInt("morningNotificationMinute", 0);
		int afternoonAlertHour = prefs.getInt("afternoonNotificationHour", 14);
		int afternoonAlertMinute = prefs.getInt("afternoonNotificationMinute", 0);
		int eveningAlertHour = prefs.getInt("eveningNotificationHour", 20);
		int eveningAlertMinute = prefs.getInt("eveningNotificationMinute", 0);
		
		textNotificationMorningTime.setText(WeatherUtil.formatTimeSimple(morningAlertHour, morningAlertMinute, isDevice24HourMode));
		textNotificationAfternoonTime.setText(WeatherUtil.formatTimeSimple(afternoonAlertHour, afternoonAlertMinute, isDevice24HourMode));
		textNotificationEveningTime.setText(WeatherUtil.formatTimeSimple(eveningAlertHour, eveningAlertMinute, isDevice24HourMode));
    }
    
    private void assignOrCancelNotifications() {
    	showNotificationUIStatus();
    	
		String locationName = prefs.getString("locationForNotificationsName", "");
		double latitude = prefs.getFloat("locationForNotificationsLatitude", 0);
		double longitude = prefs.getFloat("locationForNotificationsLongitude", 0);
		
		// A zero latitude is taken to mean no notification location has been chosen, and then
		// every notification is turned off.
		if (latitude != 0) {
	    	if (prefNotificationMorning) {
	    		InternalConfig.log(attachedContext, "setting morning notification");
	        	// Each scheduled notification is cancelled before its alarm is set again, so
	        	// changing a time never leaves the old notification on screen.
	        	WeatherNotifications.cancelNotification(attachedContext, 10);
	        	WeatherNotifications.setAlarmForMorningNotifications(prefs, attachedContext);
	        } else {
	        	WeatherNotifications.cancelNotification(attachedContext, 10);
	        }
	    	if (prefNotificationAfternoon) {
	    		InternalConfig.log(attachedContext, "setting afternoon notification");
	        	WeatherNotifications.cancelNotification(attachedContext, 20);
	        	WeatherNotifications.setAlarmForAfternoonNotifications(prefs, attachedContext);
	        } else {
	        	WeatherNotifications.cancelNotification(attachedContext, 20);
	        }
	    	if (prefNotificationEvening) {
	    		InternalConfig.log(attachedContext, "setting evening notification");
	        	WeatherNotifications.cancelNotification(attachedContext, 30);
	        	WeatherNotifications.setAlarmForEveningNotifications(prefs, attachedContext);
	        } else {
	        	WeatherNotifications.cancelNotification(attachedContext, 30);
	        }
	 	    if (prefNotificationPersistent) {
	    		InternalConfig.log(attachedContext, "setting persistent notification");
	 	    	
	    		// The persistent service is stopped first and started again after a delay, so it
	    		// restarts with the current location and name.
	    		stopPersistentNotification();
	 	    	delayedStartPersistentNotification(false);
	        } else {
	        	stopPersistentNotification();
	        }
	    	if (prefNotificationSevere) {
	    		InternalConfig.log(attachedContext, "setting severe notification");
	        	WeatherNotifications.cancelNotification(attachedContext, 44);
	        	WeatherNotifications.setAlarmForSevereAlerts(prefs, attachedContext);
				
	    		checkForSevereAlerts(latitude, longitude);
	        } else {
	        	WeatherNotifications.cancelNotification(attachedContext, 44);
	        }			
		} else {
			// turn off all notifications if the location is not specified
       		stopPersistentNotification();

       		// Cancel any notifications that might alerted
			WeatherNotifications.cancelAllNotifications(attachedContext);

			// Uncheck all boxes
			checkNotificationsMorning.setChecked(false);
			// Only the three timed checkboxes are cleared here; the severe and persistent settings
			// keep their stored values.
			checkNotificationsAfternoon.setChecked(false);
			checkNotificationsEvening.setChecked(false);
		}
    }
    
    private void toggleObsStationVisible() {
    	if (!obsStationVisible) {
    		layoutObsStationInfo.setVisibility(View.VISIBLE);
    	} else {
    		layoutObsStationInfo.setVisibility(View.GONE);
    	}
    	obsStationVisible = !obsStationVisible;
    }
    
    private void showCloudPictures() {

    	// The panel background follows day or night at the active location, not at the user's own
    	// position.
    	if (TimeUtils.isDay(attachedContext, activeLatitude, activeLongitude)) {
    		layoutCloudPictureContent.setBackgroundResource(R.drawable.day_gradient_background);
    		layoutCloudPictureHeader.setBackgroundResource(R.color.day_gradient_end);
    	} else {
    		layoutCloudPictureContent.setBackgroundResource(R.drawable.night_gradient_background);
    		layoutCloudPictureHeader.setBackgroundResource(R.color.night_gradient_end);
    	}
    	
    	// Other overlays are closed first so only the cloud picture panel stays open over the
    	// hidden main content.
    	if (autocompleteVisible) {
    		closeAutocomplete();
    	}
    	if (mainMenuVisible) {
    		closeMainMenu();
    	}
    	if (hourlyVisible) {
    		hideHourly();
    	}
    	if (radarVisible) {
    		closeRadar();
    	}
    	
    	hideMainHeader();
    	hideMainScrollContent();

    	// The download is asynchronous; the list is shown empty right away and is filled once the
    	// reply arrives.
    	downloadCloudPictures();
		Analytics.logContentView("Cloud Picture UI - Open");

    	
    	recyclerCloudPictures.setVisibility(View.VISIBLE);
    	layoutPictureSubmit.setVisibility(View.GONE);
    	layoutCloudPictureContent.setVisibility(View.VISIBLE);
    	cloudPicturesVisible = true;
    	// The list returns to the top each time the panel opens.
    	recyclerCloudPictures.smoothScrollToPosition(0);
    }
    
    private void hideMainHeader() {
    	layoutMainHeader.setVisibility(View.GONE);
    }
    
    private void showMainHeader() {
    	layoutMainHeader.setVisibility(View.VISIBLE);
    }
    
    private void downloadCloudPictures() {
	   	// API call to get pictures
		   	try {
	    		WeatherApi.run("https://api.welvanor.com/images/", new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						InternalConfig.log(attachedContext, "onfailure for download cloud pictures");
						swipeContainerPictures.setRefreshing(false);
					}
	
					@Override
					public void onResponse(Call call, Response response) throws IOException {
						if (response.isSuccessful()) {
							// The body string can be read only once; it is kept here and both
							// logged and parsed from this one copy.
							String jsonData = response.body().string();
							InternalConfig.log(attachedContext, "successful response " + jsonData);
							final ArrayList<CloudPicture> fetchedCloudPictures = parseCloudPictures(jsonData);
			            	try {
			            		// OkHttp calls onResponse off the main thread, so every view and
			            		// adapter change is posted to the UI thread.
			            		attachedContext.runOnUiThread(new Runnable() {
			            			@Override
				                	public void run() {
			            				swipeContainerPictures.setRefreshing(false);

				                		// The list is emptied and the adapter told before
				                		// refilling, so a pull to refresh replaces the pictures
				                		// instead of appending duplicates.
				                		cloudPictures.clear();
				                		cloudPicturesAdapter.notifyDataSetChanged();
				                		InternalConfig.log(attachedContext, "successfully downloaded cloud pictures, count " + fetchedCloudPictures.size() + " notifying adapter");					                   	
				                			                			
				                		checkShowPicturesSubscription(fetchedCloudPictures);
	
				                		cloudPicturesAdapter.notifyDataSetChanged();       
				                	}
			            		});
								
			            	} catch (Exception e) {
			            		
			            	}
						} else {
							InternalConfig.log(attachedContext, "response not successful to download pictures");
						   	swipeContainerPictures.setRefreshing(false);
						}
					}
	    		});
		   	} catch (Exception e) {
		   		e.printStackTrace();
		   	}
    }
    
    private void checkShowPicturesSubscription(ArrayList<CloudPicture> fetchedCloudPictures) {

		if (isSubscribed) {
			// subscribers get full list			
			cloudPictures.addAll(fetchedCloudPictures);	      			
			layoutCloudPicturesSubscribe.setVisibility(View.GONE);
		} else {   	    				
			// but non subscribers only get first 20
			cloudPictures.addAll(fetchedCloudPictures.subList(0, Math.min(fetchedCloudPictures.size(), 20)));
			// show the middle box unless already closed
			if (!prefs.getBoolean("hasClosedCloudPicturesSubscribeNotice", false)) {
   	    			layoutCloudPicturesSubscribe.setVisibility(View.VISIBLE);
  	    			}     	    				
  	    		}   	    		    
    }
    
    private void checkShowPicturesMessageOnly() {
        	// Shows or hides the subscribe notice alone, without touching the picture list.
        	if (isSubscribed) {		    		
        		layoutCloudPicturesSubscribe.setVisibility(View.GONE);
        	} else {  		    		  	    				
        		if (!prefs.getBoolean("hasClosedCloudPicturesSubscribeNotice", false)) {
        			layoutCloudPicturesSubscribe.setVisibility(View.VISIBLE);
        		}          		    			   	    			
        	}		    		    
    }
    
    private ArrayList<CloudPicture> parseCloudPictures(String jsonData) {
		ArrayList<CloudPicture> localCloudPictures = new ArrayList<>();
			
		try {
			JSONArray array = new JSONArray(jsonData);
    		for (int i = 0; i < array.length(); i++) {
    			JSONObject json = array.getJSONObject(i);
    			JSONObject fields = json.getJSONObject("fields");
    			
    			CloudPicture cloudPicture = new CloudPicture();
    			cloudPicture.setPk(json.getInt("pk"));
    			cloudPicture.setFileName(fields.getString("image_file"));
    			cloudPicture.setApproved(fields.getBoolean("approved"));
    			cloudPicture.setTags(fields.getString("tags"));
    			cloudPicture.setUploadTime(fields.getLong("upload_time"));
    			
    			// install and device ids are optional
    			try {
	    			cloudPicture.setInstallId(fields.getString("install_id"));
	    			cloudPicture.setDeviceId(fields.getString("device_id"));
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    			
    			cloudPicture.setLatitude(fields.getDouble("latitude"));
    			cloudPicture.setLongitude(fields.getDouble("longitude"));

    			localCloudPictures.add(cloudPicture);
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return localCloudPictures;
	}

    
    public void hideCloudPictures() {
    	// Resets the tags text and preview so the next submission starts empty, then brings the
    	// main views back.
    	try {
    		layoutCloudPictureContent.setVisibility(View.GONE);
    		layoutPictureSubmit.setVisibility(View.GONE);
    		editCloudPictureTags.setText("");
    		imageCloudPicturePreview.setImageResource(android.R.color.transparent);
    		cloudPicturesVisible = false;
    	
    		swipeContainerPictures.setEnabled(true);	
    		
    		showMainHeader();
    		showMainScrollContent();
    	} catch (Exception e) {
    		
    	}
    }
    
    private void getLocationNameGeocoder(final double latitude, final double longitude, final TextView textLocation) {
    	// first hit the cache, keyed by the location rounded to two decimals
    	try {
    		// The cache key joins the two rounded coordinates, so points within the same
    		// two-decimal cell share one cached geocoder reply.
    		String jsonCache = prefs.getString("locationGeocodeCache" + roundAvoid(latitude, 2) + roundAvoid(longitude, 2), "");
     		// An empty string means no cached reply, and the code falls through to the network
     		// call.
     		if (!jsonCache.equals("")) {
     			// read from the cache
     			InternalConfig.log("use the cache for location name geocoder!");
     			parseGeocoder(textLocation, jsonCache);
     			return;
     		} else {
     			InternalConfig.log("no cache, deal with it, call the api for location name geocoder");
     		}
    	} catch (Exception e) {
    		// fall through to the API call
    	}
     	try {    		    		
    		String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + latitude + "," + longitude + "&key=" 
    			+ attachedContext.getPackageManager().getApplicationInfo(attachedContext.getPackageName(), 
    					PackageManager.GET_META_DATA).metaData.getString("com.google.android.geo.API_KEY");
    		
    		// log the url without the API key
    		InternalConfig.log(attachedContext, "location url " + url.substring(0, url.indexOf("&key=")));
     	
    		WeatherApi.run(url, new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					InternalConfig.log(attachedContext, "Google place geocoder failure");
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
            		// The raw reply is cached even when it holds no results; parseGeocoder then
            		// fails on the missing first result and leaves the text unchanged.
            		String json = response.body().string();
            		
            		// write this into the cache to reduce geocoder API queries
            		editor.putString("locationGeocodeCache" + roundAvoid(latitude, 2) + roundAvoid(longitude, 2), json);
            		editor.apply();
            		
            		parseGeocoder(textLocation, json);
				}
     		});
     	} catch (Exception e) {
     		
     	}
    }
    
    private void parseGeocoder(final TextView textLocation, String json) {
		try {
			JSONObject locationObject = new JSONObject(json);
			
			JSONArray resultsArray = locationObject.getJSONArray("results");
			// Only the first result is used; an empty results array throws JSONException, which is
			// swallowed and leaves the label as it was.
			JSONObject resultObject = resultsArray.getJSONObject(0);
			JSONArray addressArray = resultObject.getJSONArray("address_components");
			
			String foundCity = "";
			String foundState = "";
			
			// Once a city is found the remaining components are skipped, so a state is read only
			// from components that come before the city or from the city component itself.
			for (int q = 0; q < addressArray.length(); q++) {
				// the first component of type locality, sublocality or administrative_area_level_2 becomes the city
				if (foundCity.equals("")) {
					JSONObject latestObject = addressArray.getJSONObject(q); 
					JSONArray typesArray = latestObject.getJSONArray("types");
					
					for (int r = 0; r < typesArray.length(); r++) {
						String currentType = typesArray.getString(r);							
						// The state check runs before the city checks, so a component typed both
						// administrative_area_level_1 and a city type sets both values.
						if (currentType.equals("administrative_area_level_1")) {
							foundState = latestObject.getString("short_name");
						} 
						
						if (currentType.equals("locality")) {
							foundCity = latestObject.getString("long_name");
							break;
						} else if (currentType.equals("sublocality")) {
							foundCity = latestObject.getString("long_name");
							break;
						} else if (currentType.equals("administrative_area_level_2")) {
							foundCity = latestObject.getString("long_name");
							break;  						
						}
					}
				}
			}
			
			try {
		    	final String showThisCity = foundCity;
		    	final String showThisState = foundState;
		    	
		    	attachedContext.runOnUiThread(new Runnable() {
		    		public void run() {
		    			String showThis = showThisCity;
		    			
		    			// With no state the label shows the city alone; with a state it reads like
		    			// "Springfield, IL".
		    			if (!showThisState.equals("")) {
		    				showThis += ", " + showThisState;
		    			}
		    			
		    			textLocation.setText(showThis);
		    		}
		   		});
				
		   	} catch (Exception e) {
		   		
		   	}
		} catch (JSONException e) {
			
		}
    }
   
    
    private void takeCloudPicture() {
        if (locationPref && isLocationEnabled(attachedContext)) {	
        	// A zero userLatitude is taken to mean no position fix yet, so no photo is taken.
        	if (userLatitude != 0) {
        		recyclerCloudPictures.setVisibility(View.GONE);
        		dispatchTakePictureIntent();
        	} else {
        		Toast.makeText(attachedContext, "Location unavailable, please activate and try again", Toast.LENGTH_LONG).show();
        	}  
        } else {
        	Toast.makeText(attachedContext, "Location is required to upload photos, please activate and try again", Toast.LENGTH_LONG).show();
        }		
    }
    
    private void hideAllClearConditionInfo() {
    	try {
        	// The arrow scale goes back to 1, undoing the flip done when the info was shown.
        	imageConditionsSourceArrow.animate().scaleY(1);
        	layoutAllClearConditionInfo.setVisibility(View.GONE);
        	allClearConditionInfoVisible = false;
    	} catch (Exception e) {
    		
    	}
    }
    
    private void showAllClearConditionInfo() {
    	try {
    		// flip the arrow
    		imageConditionsSourceArrow.animate().scaleY(-1);
    		layoutAllClearConditionInfo.setVisibility(View.VISIBLE);
    		allClearConditionInfoVisible = true;
    		
    		Handler handler = new Handler();
		
			// disable scrolling for the duration
			scrollMainView.setEnabled(false);
			
    		// The 400 ms delay lets the newly visible info layout be measured before the scroll
    		// target is read.
    		handler.postDelayed(new Runnable() {
    			@Override
    			public void run() {
    				scrollMainView.post(new Runnable() {
    					@Override
    					public void run() {
    						// Scrolls over 500 ms so the top of the weather view reaches the top
    						// of the scroll view.
    						ObjectAnimator animator = ObjectAnimator.ofInt(scrollMainView, "scrollY", layoutWeatherView.getTop()).setDuration(500);
    						animator.setInterpolator(new AccelerateDecelerateInterpolator());
    						
    						animator.addListener(new Animator.AnimatorListener() {
    							@Override
    							public void onAnimationEnd(Animator animator) {
    								scrollMainView.setEnabled(true);
    							}
    							
    							@Override
    							public void onAnimationCancel(Animator animator) {}

    							@Override
    							public void onAnimationRepeat(Animator animator) { }

    							@Override
    							public void onAnimationStart(Animator animator) { }
    						});
    						
    						animator.start();
    					}
    				});
    			}
    		}, 400);
    		
    		
    	} catch (Exception e) {
    		
    	}
		
    }
}
