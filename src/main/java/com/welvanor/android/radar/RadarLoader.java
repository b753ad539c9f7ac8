/*
 * Builds radar image URLs for the weather.gov RIDGE service, fetches the animation directory
 * listing for a station, and picks the radar station nearest to a location. findClosestRadar
 * parses the bundled radars.json asset into Radar objects, then returns either the station cached
 * in default SharedPreferences for the rounded coordinates or the result of a haversine search,
 * which it caches. The network fetch is asynchronous: results and failures go back to the calling
 * MainFragment through the OkHttp callback.
 */
package com.welvanor.android.radar;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welvanor.android.InternalConfig;
import com.welvanor.android.MainActivity;
import com.welvanor.android.WeatherApi;
import com.welvanor.android.fragments.MainFragment;
import com.welvanor.android.model.Radar;
import com.welvanor.android.util.Haversine;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

public class RadarLoader {

	public static String getBaseRadarUrl(String radarStationCode, String type) {
		return "http://radar.weather.gov/ridge/RadarImg/" + type + "/" + radarStationCode + "/";
	}

	/**
	 * Requests the animation directory for the station and passes the raw response body, unparsed,
	 * to radarAnimationLoadSuccess along with the station id. A network failure goes to
	 * radarAnimationLoadFailure with the exception message. Exceptions thrown while reading the
	 * body or inside those callbacks are caught and go no further.
	 */
	public static void getAnimationFramesById(final String stationId, final MainActivity activity, final String type, final MainFragment callingFragment) {
		String radarUrl = getUrlForRadarAnimation(stationId, type);
		try {
			WeatherApi.run(radarUrl, new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					try {
						callingFragment.radarAnimationLoadFailure(e.getMessage());
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					try {
						String result = response.body().string();
						callingFragment.radarAnimationLoadSuccess(stationId, result);
					} catch (Exception e) {
					}
				}
			});
		} catch (IOException ignored) {
		}
	}

	public static String getUrlForRadarAnimation(String stationId, String type) {
		// Drops the first character of the station id, so a four-letter id such as KXYZ becomes
		// XYZ in the path; the legend URL below keeps the full id.
		return "http://radar.weather.gov/ridge/RadarImg/" + type + "/" + stationId.substring(1, stationId.length()) + "/";
	}

	public static String getUrlForRadar(String stationId, String type) {
		return "http://radar.weather.gov/ridge/RadarImg/" + type + "/" + stationId.substring(1, stationId.length()) + "_" + type + "_0.gif";
	}

	public static String getLegendGraphicForId(String stationId, String type) {
		return "https://radar.weather.gov/ridge/Legend/" + type + "/" + stationId + "_" + type + "_Legend_0.gif";
	}

	public static String getTopoGraphicForId(String stationId) {
		return "http://radar.weather.gov/ridge/Overlays/Topo/Short/" + stationId.substring(1, stationId.length()) + "_Topo_Short.jpg";
	}

	public static String getCitiesGraphicForId(String stationId){
		return "http://radar.weather.gov/ridge/Overlays/Cities/Short/" + stationId.substring(1, stationId.length()) + "_City_Short.gif";
	}

	/**
	 * The cache key rounds both coordinates to two decimals, e.g. 40.7128, -74.006 gives
	 * "40.71,-74.01radar", so nearby points that round alike share one cached station.
	 */
	public static Radar findClosestRadar(Context context, double latitude, double longitude, String radarStation) {
		InternalConfig.log("find closest radar "+latitude + " " + longitude);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		ArrayList<Radar> radars = parseRadarsIntoList(context);
		// cached station id keyed by the rounded coordinates
		String radarId = prefs.getString(roundAvoid(latitude, 2) + "," + roundAvoid(longitude, 2) + "radar", "");
		if(!radarId.equals("")){
			InternalConfig.log("using the cache for radar!");
			// Returns null if the cached id is not found among the parsed radars.
			return getRadarByStationId(radarId, radars);
		}else{
			return getRadarByLocationHaversine(latitude, longitude, radars, prefs);
		}
	}

	private static Radar getRadarByLocationHaversine(double latitude, double longitude, ArrayList<Radar> radars, SharedPreferences prefs) {
		InternalConfig.log("getting radar by location haversine");
		// A radar is chosen only if its distance is below this starting bound; the strict
		// comparison keeps the earlier radar on a tie.
		double closestDistance = 10_000_000;
		int indexChosen = -1;
		for(int i = 0;i<radars.size();i++){
			double distance = Haversine.distance(latitude,longitude,radars.get(i).getLatitude(),radars.get(i).getLongitude());
			if(distance < closestDistance){
				InternalConfig.log("radar is closest at "+latitude + " " + longitude + " " + radars.get(i).getStationName());
				closestDistance = distance;
				indexChosen = i;
			}
		}
		// indexChosen stays -1 when the list is empty or no radar falls under the bound; then
		// nothing is cached and null is returned.
		if(indexChosen != -1){
			String stationId = radars.get(indexChosen).getStationId();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(roundAvoid(latitude, 2) + "," + roundAvoid(longitude, 2) + "radar",stationId);
			editor.apply();
			return radars.get(indexChosen);
		}else{
			return null;
		}
	}

	private static Radar getRadarByStationId(String stationId, ArrayList<Radar> radars) {
		InternalConfig.log("getting radar by station id " + stationId);
		for(int i = 0;i<radars.size();i++){
			if(radars.get(i).getStationId().equals(stationId)){
				return radars.get(i);
			}
		}
		return null;
	}

	private static String loadRadarJSON(Context context){
		String json = null;
		try {
			InputStream is = context.getAssets().open("radars.json");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			json = new String(buffer, "UTF-8");
		} catch (IOException ex) {
			// On a read error the caller receives null instead of the asset text.
			return null;
		}
		return json;
	}



	private static ArrayList<Radar> parseRadarsIntoList(Context context) {
		ArrayList<Radar> radars = new ArrayList<>();
		try {
			JSONArray array = new JSONArray(loadRadarJSON(context));
			for(int i=0;i<array.length();i++){
				Radar radar = new Radar();
				radar.setWban(array.getJSONObject(i).getString("WBAN #"));
				radar.setStationId(array.getJSONObject(i).getString("Station ID"));
				radar.setStationName(array.getJSONObject(i).getString("Station Name"));
				radar.setLatitude(array.getJSONObject(i).getDouble("Latitude"));
				radar.setLongitude(array.getJSONObject(i).getDouble("Longitude"));
				radar.setElevationFt(array.getJSONObject(i).getDouble("Elevation (ft)"));
				radar.setTowerHeightM(array.getJSONObject(i).getDouble("Tower Height (m)"));
				radars.add(radar);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return radars;
	}

	/**
	 * Scales, rounds to the nearest long and scales back: 40.7128 with places 2 gives 4071.28,
	 * rounded to 4071, then 40.71. Math.round rounds halves upward, so -7400.5 becomes -7400.
	 */
	public static double roundAvoid(double value, int places) {
		double scale = Math.pow(10, places);
		return Math.round(value * scale) / scale;
	}
}
