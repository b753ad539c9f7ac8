/*
 * Derives display values from weather data: a feels-like temperature from a current-conditions
 * snapshot, an emoji or drawable id for a condition icon code, and rewrites of long forecast text
 * from mph to kph and from Fahrenheit to Celsius. The icon lookups test substrings in a fixed
 * order and return the first match, so the order decides the result for codes holding several
 * keywords. The text rewrites scan with regular expressions and skip numbers whose nearby text
 * marks them as wind, humidity, times or pressure. The small unit converters truncate rather than
 * round, and the rewrites use them.
 */
package com.welvanor.android.util;

import com.welvanor.android.InternalConfig;
import com.welvanor.android.R;
import com.welvanor.android.model.CurrentCondition;
import com.welvanor.android.model.HourlyForecast;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/* 
 * The current conditions is a collection of point values that aren't part of the
 * description of the broader forecast the station makes. Fields from that snapshot
 * (like wind, temperature or humidity) may be combined to form something that's
 * a meaningful weather statistic, such as a feels like temperature
 */

public class WeatherUtil {
	/**
	 * Maximum absolute difference, in degrees, that locationsAreClose allows on latitude and on
	 * longitude alike.
	 */
	public static final double LAT_DIFF_FOR_CLOSE_LOCATIONS = .2;

	/**
	 * A non-empty feels-like field wins and is parsed after its degree sign is removed. Otherwise
	 * the temperature band picks the method: below 50 °F a wind chill when wind is at least 5 mph,
	 * 50 to 79 the plain temperature, and above that a heat index from relative humidity. Any
	 * exception, such as an unparseable field, yields 0.
	 */
	public static double getFeelsLike(CurrentCondition cc) {
		InternalConfig.log("get feels like temp raw " + cc.getTempF());
		try {
			if (cc.getFeelsLikeF() == null || cc.getFeelsLikeF().equals("")) {
				if (cc.getTempF() < 50) {
					if (cc.getWindMph() < 5) {
						return cc.getTempF();
					} else {
						// Wind chill regression with temperature in °F and wind in mph: for 30 °F
						// and 10 mph, 10^0.16 ≈ 1.445, giving 54.385 − 51.673 + 18.537 ≈ 21.2.
						double feelsLike = (0.6215 * cc.getTempF() + 35.74) - (35.75 * Math.pow(cc.getWindMph(), 0.16)) +
								(0.4275 * cc.getTempF() * Math.pow(cc.getWindMph(), 0.16)); 
						InternalConfig.log("returning wind chill " + feelsLike + " from " + cc.getWindMph() + " mph wind, " + cc.getTempF());

						return feelsLike;
					}
				} else if (cc.getTempF() >= 50 && cc.getTempF() <= 79) {
					return cc.getTempF();
				} else { // (cc.getTempF() > 79) 
					// An empty humidity string falls back to the raw temperature, while a null or
					// unparseable one throws and the method returns 0.
					if (!cc.getRelativeHumidity().equals("")) {
						// Humidity like "65%" becomes 65 here, in percent, which is the scale the
						// regression below takes.
						double h = Double.parseDouble(cc.getRelativeHumidity().replace("%", ""));
						double baseCalc = -42.379 + 
								2.04901523 * cc.getTempF() +
								10.14333127 * h - 
								0.22475541 * cc.getTempF() * h -
								0.00683783 * cc.getTempF() * cc.getTempF() -
								0.05481717 * h * h +
								0.00122874 * cc.getTempF() * cc.getTempF() * h +
								0.00085282 * cc.getTempF() * h * h -
								0.00000199 * cc.getTempF() * cc.getTempF() * h * h;
						InternalConfig.log("returning heat index " + baseCalc + " from " + h + "% h and " + cc.getTempF() + " temp");
						return baseCalc;
					} else {
						
						InternalConfig.log("feels like failing for heat index with no relative humidity, returnign temp");
						return cc.getTempF();
							
						}
					
				}
			} else {
				InternalConfig.log("get feels like FROM ITS OWN FIELD " + cc.getFeelsLikeF());
				// Strips the degree sign so that a value like "45°" parses; a field with any other
				// text, such as a unit letter, throws and gives 0.
				if (cc.getFeelsLikeF().contains("°")) {
					String feelsLikeNumericOnly = cc.getFeelsLikeF().replace("°", "");
					return Double.parseDouble(feelsLikeNumericOnly);
				}
				return Double.parseDouble(cc.getFeelsLikeF());
			}
		} catch (Exception e) {
			return 0;
		}
		
	}

	/**
	 * Uses the same ordered substring tests as the drawable lookups: "ovc" is checked first, so an
	 * overcast code wins over any other keyword it contains. Unknown codes are logged and give an
	 * empty string, so callers can append the result without a null check.
	 */
	public static String getWeatherEmojiForIcon(String icon, boolean day) {
		if (icon.contains("ovc")) { //overcast
			return "\u2601\uFE0F\u2601\uFE0F"; // 0x2601 emoji / cloud
		} else if (icon.contains("skc") || icon.contains("hot") || icon.contains("cold")) {
			
			if (day) {
				return "\u2600\uFE0F\u2600\uFE0F";
			} else {
				return "\uD83C\uDF19\uD83C\uDF19"; //0x1F319 emoji
			}
		} else if (icon.contains("rain")) {
			return "\uD83C\uDF27\uFE0F\uD83C\uDF27\uFE0F";
		} else if (icon.contains("frza")) {
			return "\uD83C\uDF27\uFE0F\uD83C\uDF27\uFE0F";
		} else if (icon.contains("snow") || icon.contains("blizzard")) {
			return "\u2744\uFE0F\u2744\uFE0F";
		} else if (icon.contains("few") || icon.contains("sct") || icon.contains("bkn")) { // few/scattered/broken clouds
			return "\u26C5\u26C5"; 
		} else if (icon.contains("tsra")) {
			return "\uFE0F\uFE0F\uFE0F\uFE0F";
		} else if (icon.contains("blizzard")) {
			return "\u2744\uFE0F\u2744\uFE0F"; // 0x2744 emoji
		} else if (icon.contains("tornado")) {
			return "\uD83C\uDF2A\uFE0F\uD83C\uDF2A\uFE0F";
		} else if (icon.contains("haze")) {
			return "\uD83C\uDF2B\uFE0F\uD83C\uDF2B\uFE0F"; // 0x1f32b emoji
		} else if (icon.contains("fog")) {
			return "\uD83C\uDF2B\uFE0F\uD83C\uDF2B\uFE0F"; // 0x1f32b emoji
		} else if (icon.contains("sleet")) {
			return "\uD83C\uDF27\uFE0F\uD83C\uDF27\uFE0F";
		} else if (icon.contains("rainbow")) {
			return "\uD83C\uDF08\uD83C\uDF08";
		} else if (icon.contains("hurricane")) {
			return "\uFE0F\uFE0F\uFE0F\uFE0F"; 
		} else if (icon.contains("tropical_storm")) {
			return "\uFE0F\uFE0F\uFE0F\uFE0F"; 
		} else if (icon.contains("dust")) {
			return "\uD83C\uDF2B\uFE0F\uD83C\uDF2B\uFE0F";
		} else if (icon.contains("smoke")) {
			return "\uD83C\uDF2B\uFE0F\uD83C\uDF2B\uFE0F";
		} else {
			// unknown icon: log it and return no emoji
			InternalConfig.log("icon is " + icon);
			return "";
		} 
		
	}

	/**
	 * Hour is 0–23. In 12-hour mode the suffix is chosen before 12 is taken off later hours, so
	 * 13:05 becomes "1:05pm" and 12:30 stays "12:30pm". In 24-hour mode both fields are
	 * zero-padded, so 9:05 gives "09:05".
	 */
	public static String formatTimeSimple(int hour, int min, boolean twentyFourHour) {
		String minStr = min < 10 ? "0" + min : min + "";
		String hourStr;
		if (!twentyFourHour) {
			if (hour<=11) {
				minStr += "am";
			} else {
				minStr += "pm";
			}
			hour = hour > 12 ? hour - 12 : hour;

			hourStr = hour + "";
		} else {
			hourStr = hour < 10 ? "0" + hour : hour + "";
		}
		return hourStr + ":" + minStr;

	}

	/**
	 * Tests each axis on its own against the same 0.2-degree bound, a square box rather than a
	 * distance. So (40.0, -74.0) and (40.15, -74.19) are close, while a shift of 0.21 on either
	 * axis is not. Longitudes on opposite sides of ±180 count as far apart.
	 */
	public static boolean locationsAreClose(double alat, double alng, double blat, double blng) {

		double diffLat = Math.abs(alat - blat);
		double diffLng = Math.abs(alng - blng);
		
		if (diffLat > LAT_DIFF_FOR_CLOSE_LOCATIONS) {
			return false;
		}
		if (diffLng > LAT_DIFF_FOR_CLOSE_LOCATIONS) {
			return false;
		}
		return true;
	}

	/**
	 * Works in two passes on the same string: first ranges like "23 to 24 mph", then single speeds
	 * like "30 mph" that remain. Text without "mph" is returned unchanged.
	 */
	public static String changeLongForecastFromMphToKph(String str) {
		
		if (str.contains("mph")) {
			// match stuff of the form 23 to 24 mph
		    Pattern p = Pattern.compile("\\d+ to \\d+ mph");
		    Matcher m = p.matcher(str);
		    while (m.find()) {
		    		int matchStart = m.start();
			    int matchEnd = m.end();
			    String matchResult = str.substring(matchStart, matchEnd);
			    // Splitting "23 to 24 mph" on spaces gives four tokens, so the low is token 0 and
			    // the high is token 2. 23 and 24 become 37 and 38, producing "37 to 38 kph".
			    String lowRaw = str.substring(matchStart, matchEnd).split(" ")[0];
			    int low = convertMiToKm(Integer.parseInt(lowRaw));
			    String highRaw = "-1";
			    int high = -1;
			    if (str.substring(matchStart, matchEnd).split(" ").length == 4) {
				    highRaw = str.substring(matchStart, matchEnd).split(" ")[2];
				    high = convertMiToKm(Integer.parseInt(highRaw));
			    }
			    
			    String kphReplacement = low + " to " + high;
			    
			    // safety checks
			    String testStringSafety = str.substring(matchStart, Math.min(matchStart + 12, str.length()));
			    if (testStringSafety.contains("mph")) {
			    		log("matchresult mi to to km" + matchResult);
				    // The matcher is rebuilt on the reassigned str, so later match offsets refer
				    // to the current text.
				    str = str.replace(str.substring(matchStart, matchEnd), kphReplacement + " kph");
				    m = p.matcher(str);
			    }
			    
		    }
		    
		    // match stuff of the form 23 mph
		    p = Pattern.compile("\\d+ mph");
		    // Converted ranges now read "kph", so this pattern only finds single speeds that are
		    // left.
		    m = p.matcher(str);
		    while (m.find()) {
		    	
		    	int matchStart = m.start();
			    int matchEnd = m.end();
			    String matchResult = str.substring(matchStart, matchEnd);
			    try {
				    
				    // safety checks
				    String testStringSafety = str.substring(matchStart, Math.min(matchStart + 12, str.length()));
				    InternalConfig.log("testStringSafety " + testStringSafety);
				    InternalConfig.log("before slice " + str.substring(matchStart, Math.min(matchStart + 12, str.length())));
				    InternalConfig.log("after splice and split on ' ' and [0]: " + str.substring(matchStart, matchEnd).split(" ")[0]);
				    // The parse runs before the checks, so a digit run too large for int throws
				    // NumberFormatException; the catch below leaves that match alone.
				    int intToTry = convertMiToKm(Integer.valueOf(str.substring(matchStart, matchEnd).trim().split(" ")[0]));
					    
				    if (testStringSafety.contains("mph")) {
				    	// Windows holding "%", "am" or "pm" are skipped so speeds next to humidity
				    	// or times stay untouched; otherwise 30 mph becomes "48 kph".
				    	if (!testStringSafety.contains("%")) {
				    		if (!testStringSafety.contains("am") && !testStringSafety.contains("pm")) {
					    		log("teststringsafety " + testStringSafety + "matchresult mi to km" + matchResult);
						    // replaceFirst treats the digits-and-space text as a regular
						    // expression and replaces its first occurrence in the whole string.
						    str = str.replaceFirst(str.substring(matchStart, matchEnd).trim(), intToTry + " kph");
				    		}
				    	}
				    }
				    
			    } catch (NumberFormatException nfe) {
			    }
			    
		    }
		} else {
			log("can't find mph, returning same string");
		}
		return str;
	}
	
	/**
	 * Replaces integers, optionally negative and optionally followed by a period, with Celsius
	 * values: "High near 75." becomes "High near 23." because (75 − 32) × 5 / 9 = 23.9 truncates
	 * to 23. A number whose next 15 characters mention mph, %, am, pm or inch is kept. A digit run
	 * too long for int throws NumberFormatException out of the method, because that parse sits
	 * outside the try.
	 */
	public static String changeLongForecastFromFToC(String str) {
	    Pattern p = Pattern.compile("-?\\d+\\.?");
	    Matcher m = p.matcher(str);
	    String result = str;
	    // Running difference between the length of result and the length of str caused by earlier
	    // replacements. A two-digit value that becomes one digit, like 40 becoming 4, moves later
	    // offsets back by one.
	    int shift = 0;
	    while (m.find()) {
	    		int matchStart = m.start();
		    int matchEnd = m.end();
		    String fStr = str.substring(matchStart, matchEnd);
		    boolean decimal = false;
		    // The trailing period is removed for parsing and added back after the converted value,
		    // so sentence punctuation survives.
		    if (fStr.endsWith(".")) {
		    		decimal = true;
		    		fStr = fStr.substring(0, fStr.length() - 1);
		    }
		    if (fStr.endsWith(" ")) {
		    		fStr = fStr.substring(0, fStr.length() - 1);
		    }
		    if (fStr.contains("%")) { // relative humidity, ignore
		    	continue;
		    }
		    int f = Integer.valueOf(fStr);
		    
		    // safety checks
		    String testStringSafety = str.substring(matchStart, Math.min(matchStart + 15, str.length()));
		    if (testStringSafety.contains("mph") || testStringSafety.contains("%") ||
		    		testStringSafety.contains("am") || testStringSafety.contains("pm") ||
		    		testStringSafety.contains("inch")) {
		    		// it's wind chill, radiant temp or pressure, don't process
		    		log("didn't process f to c, teststringsafety " + testStringSafety + 
		    				"matchresult f to c " + str.substring(matchStart, matchEnd));
		    		continue;
		    }
		    
		    log("teststringsafety " + testStringSafety + 
    				"matchresult f to c " + str.substring(matchStart, matchEnd));

		    // skip values shortly followed by "mph)", e.g. "Wind chill (mph): 55."
		    String fToCstr = convertFToC(f) + (decimal ? "." : "");
	    		// End of a window running 10 characters past the number, used for the "mph)" test
	    		// below; it is clamped to the string length.
	    		int startNextCalc = matchEnd + 10;
	    		try {
		    		if (!str.substring(matchStart, Math.min(startNextCalc, str.length())).contains("mph)")) {
		    			// Replacing in result while indexing the original str keeps offsets valid,
		    			// once shifted by the length changes of earlier replacements.
		    			result = result.substring(0, matchStart + shift) + fToCstr + result.substring(matchEnd + shift);
		    			shift += fToCstr.length() - (matchEnd - matchStart);
		    		}
	    		} catch (Exception e) {
	    			
	    		}
	    }
		return result;
	}
	
	private static void log(String str) {
		System.out.println(str);
	}
	
	
	/**
	 * Rebuilds a cache key as the epoch plus latitude and longitude, each rounded to two decimals
	 * and scaled by 100, then compares it to key. For epoch 1000, latitude 40.50 and longitude
	 * -74.25 the key is 1000 + 4050 − 7425 = -2375.
	 */
	public static boolean forecastIsAtEpochAndLocation(Long key, HourlyForecast hf) {
		String lat1Approx = String.format(Locale.US, "%.2f" , hf.getLatitude());
		double lat1ApproxAsDouble = Double.parseDouble(lat1Approx);
		double lat1ApproxAsDoubleTimes100 = lat1ApproxAsDouble*100;
		String long1Approx = String.format(Locale.US, "%.2f" , hf.getLongitude());
		double long1ApproxAsDouble = Double.parseDouble(long1Approx);
		double long1ApproxAsDoubleTimes100 = long1ApproxAsDouble*100;
		long uniqueKey = hf.getEpoch() + (int) lat1ApproxAsDoubleTimes100 + (int) long1ApproxAsDoubleTimes100;
		return uniqueKey == key.longValue();
	}
	
	/**
	 * Maps an icon code to a drawable id, and the first matching substring wins. Unknown codes are
	 * logged and give -1. Few, scattered and broken clouds, like clear sky, have day and night
	 * variants.
	 */
	public static int weatherDrawableFromNewIcon(String icon, boolean day) {
		
		
		if (icon.contains("ovc")) {
			return R.drawable.cloud3;
		} else if (icon.contains("skc") || icon.contains("hot") || icon.contains("cold")) {
			if (day) {
				return R.drawable.sunny;
			} else {
				return R.drawable.moon;
			}
		} else if (icon.contains("rain")) {
			return R.drawable.raindrops;
		} else if (icon.contains("frza")) {
			return R.drawable.raindrops;
		} else if (icon.contains("snow") || icon.contains("blizzard")) {
				return R.drawable.snowflake;
		} else if (icon.contains("few") || icon.contains("sct") || icon.contains("bkn")) {
			if (day) {
				return R.drawable.partclouds;
			} else {
				
				return R.drawable.partcloudsnight;
			}
		} else if (icon.contains("tsra")) {
			return R.drawable.bolt;
		} else if (icon.contains("blizzard")) {
			return R.drawable.snowflake;
		} else if (icon.contains("tornado")) {
			return R.drawable.tornado;
		} else if (icon.contains("haze")) {
			return R.drawable.fog;
		} else if (icon.contains("fog")) {
			return R.drawable.fog;
		} else if (icon.contains("sleet")) {
			return R.drawable.sleet;
		} else if (icon.contains("rainbow")) {
			return R.drawable.rainbow;
		} else if (icon.contains("hurricane")) {
			return R.drawable.bolt;
		} else if (icon.contains("tropical_storm")) {
			return R.drawable.bolt;
		} else if (icon.contains("dust")) {
			return R.drawable.fog;
		} else if (icon.contains("smoke")) {
			return R.drawable.fog;
		} else {
			// unknown icon: log it and return -1
			InternalConfig.log("icon is " + icon);
			return -1;
		} 
		
	}
	
	/**
	 * Works like weatherDrawableFromNewIcon but with a different order and grouping. Thunderstorm,
	 * hurricane and tropical-storm codes are tested before rain and map to bolt_yellow. There is
	 * no sleet or rainbow branch, so a sleet code falls to -1 and a rainbow code matches "rain".
	 */
	public static int weatherDrawableFromIcon(String icon, boolean day) {

		if (icon.contains("ovc")) {
			return R.drawable.cloud3;
		} else if (icon.contains("skc") || icon.contains("hot") || icon.contains("cold")) {
			if (day) {
				return R.drawable.sunny;
			} else {
				return R.drawable.moon;
			}
		} else if (icon.contains("tsra") || icon.contains("hurricane") || icon.contains("tropical_storm")) {
			return R.drawable.bolt_yellow;
		} else if (icon.contains("rain") || icon.contains("frza")) {
			return R.drawable.raindrops;
		} else if (icon.contains("snow") || icon.contains("blizzard")) {
			return R.drawable.snowflake;
		} else if (icon.contains("few") || icon.contains("sct") || icon.contains("bkn")) {
			if (day) {
				return R.drawable.partclouds;
			} else {
				
				return R.drawable.partcloudsnight;
			}
		} else if (icon.contains("tornado")) {
			return R.drawable.tornado;
		} else if (icon.contains("haze") || icon.contains("fog") || icon.contains("smoke")) {
			return R.drawable.fog;
		} else if (icon.contains("dust")) {
			return R.drawable.fog;
		} else {
			// unknown icon: log it and return -1
			InternalConfig.log("icon is " + icon);
			return -1;
		} 
		
	}

    /**
     * Truncates toward zero rather than rounding: 21.5 °C gives 70.7, which is returned as 70.
     */
    public static int convertCToF(double c) {
        double f = 32.0 + (c * 1.8);
        return (int) f;
    }
    
    /**
     * Computes in double and then truncates toward zero, so 75 gives 23, and 20 gives -6 (from
     * -6.67).
     */
    public static int convertFToC(int f) {
	    double fToC = f - 32;
	    fToC = fToC * 5 / 9;
	    return (int) fToC;

    }
    
    /**
     * The product is cut to whole millibars before it widens back to double: 29.92 inHg gives
     * 1013.21, which is returned as 1013.0.
     */
    public static double convertHgToMb(double inchesMercury) {
    	
    	return (int) (inchesMercury * 33.8639);
    }

    /**
     * Keeps the full fraction, so 1013 mb gives about 29.91 inHg.
     */
    public static double convertMbToHg(double millibars) {
    	
    	return millibars * 0.02953;
    }
    /**
     * Truncates, so 23 mi gives 37 and 1 mi gives 1.
     */
    public static int convertMiToKm(int mi) {
    		
	    	return (int) (mi * 1.60934);
    		
    }
    
    
}
