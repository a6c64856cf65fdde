/*
 * Turns a weather JSON payload into a Vector of WeatherItem rows, each tagged with a type such as
 * current conditions, daily forecast, hourly forecast, alert or radar link. The constructor stores
 * a mode and starts the task on the AsyncTask thread pool, and parse then picks one of the parsing
 * methods by that mode. Each parser first passes its input through getSourceString and builds a
 * JSONObject. It reads each payload section in its own try block, so a missing or malformed
 * section is logged and skipped while the other sections still add rows. Inside a row most fields
 * have their own try, so one bad field leaves only that field unset, and rows appear in the vector
 * in the order the sections are read.
 */
package com.norvario.core.parsers;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvario.core.base.BaseParser;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.WeatherItem;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherParser extends BaseParser<WeatherItem> {

	/**
	 * Mode codes for parseType: parse sends FULL to parseFullWeatherItems, wraps
	 * parseLocationWidget's single item for WIDGET, and sends any value outside these five
	 * constants to parseForecastItems.
	 */
	public static final int FULL = -1;
	public static final int WIDGET = 0;
	public static final int HOURLY = 1;
	public static final int DAILY = 2;
	public static final int WEEKLY = 3;
	
	/**
	 * Starts at -1, the FULL value, but the constructor overwrites it with the caller's mode
	 * before the task is started.
	 */
	private int parseType = -1;
	
	/**
	 * Forwards the delegates and information string to the base class and then launches the task
	 * at once, so creating an instance both configures and starts it; as an AsyncTask can be
	 * executed only once, each instance serves a single parse.
	 */
	public WeatherParser(int parseType, @Nullable Delegate firstDelegate, @Nullable Delegate secondDelegate, @NonNull ReturnDelegate<Vector<WeatherItem>> returnDelegate, String information){
		super(firstDelegate, secondDelegate, returnDelegate, information);
		// Assigned before executeOnExecutor so the mode is already in place when work begins on a
		// pool thread.
		this.parseType = parseType;
		this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Reads a payload whose forecast object sits under "data", or under "forecast" when "data" is
	 * absent. Rows come out as alerts, radar links, one CURRENT row, one FORECAST row per daily
	 * entry, then HOURLY rows. Text that is not valid JSON is logged by the outer catch and yields
	 * an empty vector, never null.
	 */
	public Vector<WeatherItem> parseFullWeatherItems(String string){
		string = getSourceString(string);
		Vector<WeatherItem> result = new Vector<WeatherItem>();
		
		try {
			
			JSONObject jsonObj = new JSONObject(string);
			
			try{
				
				// The alerts section also needs the forecast object, only to copy its timezone; if
				// neither "data" nor "forecast" exists this get throws and every alert is skipped
				// even when "alerts" is present.
				JSONObject forecast = (JSONObject) jsonObj.get(jsonObj.has("data") ? "data" : "forecast");
				JSONObject alerts = (JSONObject) jsonObj.get("alerts");
				JSONObject channel = (JSONObject) alerts.get("feed");
				// Alerts here use the alerts.feed.entry layout; each entry gives title, "summary"
				// stored as the description, and "updated" stored as the date string.
				JSONArray array = (JSONArray) channel.get("entry");
				// An entry that is not an object is logged and skipped; i advances outside the
				// inner try, so later entries are still read.
				int i = 0;
				while(i < array.length()){
					try{
						JSONObject object = array.getJSONObject(i);
						WeatherItem item = new WeatherItem();
						item.setType(WeatherItem.ALERTS);
						try{
							item.setTimezone(forecast.getString("timezone"));
						}catch(Exception e){
							OCVLog.i("OCV - Weather Widget", e.getMessage());
						}
						try{
							item.setAlertsTitle(object.getString("title"));
						}catch(Exception e){
							OCVLog.i("OCV - Weather Widget", e.getMessage());
						}
						try{
							item.setAlertsDescription(object.getString("summary"));
						}catch(Exception e){
							OCVLog.i("OCV - Weather Widget", e.getMessage());
						}
						try{
							item.setAlertsDate(object.getString("updated"));
						}catch(Exception e){
							OCVLog.i("OCV - Weather Widget", e.getMessage());
						}
						result.add(item);
					}catch(JSONException e){
						OCVLog.i("OCV - Weather Widget", e.getMessage());
					}
					i++;
				}
				
			}catch(JSONException e){
				OCVLog.i("OCV - Weather Widget", e.getMessage());
			}
			
			try{
				// Radar rows need both "title" and "link" in the same try, so an entry missing
				// either is dropped rather than added half filled.
				JSONObject radar = (JSONObject) jsonObj.get("radar");
				JSONArray array = (JSONArray) radar.get("data");
				int i = 0;
				while(i < array.length()){
					try{
						JSONObject object = array.getJSONObject(i);
						WeatherItem item = new WeatherItem();
						item.setType(WeatherItem.RADAR);
						item.setRadarName(object.getString("title"));
						item.setRadarUrl(object.getString("link"));
						result.add(item);
					}catch(Exception e){
						OCVLog.i("OCV - Weather Widget", e.getMessage());
					}
					i++;
				}
			}catch(JSONException e){
				OCVLog.i("OCV - Weather Widget", e.getMessage());
			}
			
			try{
				// Looked up again because each section's variables live only inside its own try;
				// the same "data"-then-"forecast" choice keeps all sections reading one object.
				JSONObject forecast = (JSONObject) jsonObj.get(jsonObj.has("data") ? "data" : "forecast");
				JSONObject currently = (JSONObject) forecast.get("currently");
				JSONObject daily = (JSONObject) forecast.get("daily");
				JSONArray dailyArray = (JSONArray) daily.get("data");
				// Entry 0 of daily.data supplies today's high, low, sunrise and sunset; an empty
				// daily array makes this get throw, and the whole CURRENT row is skipped.
				JSONObject today = (JSONObject) dailyArray.get(0);
				WeatherItem item = new WeatherItem();
				item.setType(WeatherItem.CURRENT);
				try{
					item.setHumidity(currently.getDouble("humidity"));
				}catch(Exception e){
					OCVLog.i("OCV - Weather Widget", e.getMessage());
				}
				try{
					item.setFeels_like(currently.getDouble("apparentTemperature"));
				}catch(Exception e){
					OCVLog.i("OCV - Weather Widget", e.getMessage());
				}
				try{
					item.setSummary_current(currently.getString("summary"));
				}catch(Exception e){
					OCVLog.i("OCV - Weather Widget", e.getMessage());
				}
				try{
					// Latitude and longitude share one try, so if latitude fails longitude is
					// never read; hi/lo, wind speed/bearing and sunrise/sunset below are paired
					// the same way.
					item.setLatitude(forecast.getDouble("latitude"));
					item.setLongitude(forecast.getDouble("longitude"));
				}catch(Exception e){
					OCVLog.i("OCV - Weather Widget", e.getMessage());
				}
				try{
					item.setTimezone(forecast.getString("timezone"));
				}catch(Exception e){
					OCVLog.i("OCV - Weather Widget", e.getMessage());
				}
				try{
					item.setLastUpdated(currently.getInt("time"));
				}catch(Exception e){
					OCVLog.i("OCV - Weather Widget", e.getMessage());
				}
				try{
					item.setIcon(currently.getString("icon"));
				}catch(Exception e){
					OCVLog.i("OCV - Weather Widget", e.getMessage());
				}
				try{
					item.setCurrentTemp(currently.getDouble("temperature"));
				}catch(Exception e){
					OCVLog.i("OCV - Weather Widget", e.getMessage());
				}
				try{
					item.setHiTemp(today.getDouble("temperatureMax"));
					item.setLoTemp(today.getDouble("temperatureMin"));
				}catch(Exception e){
					OCVLog.i("OCV - Weather Widget", e.getMessage());
				}
				try{
					item.setWindSpeed(currently.getDouble("windSpeed"));
					item.setWindBearing(currently.getInt("windBearing"));
				}catch(Exception e){
					OCVLog.i("OCV - Weather Widget", e.getMessage());
				}
				try{
					item.setPressure(currently.getDouble("pressure"));
				}catch(Exception e){
					OCVLog.i("OCV - Weather Widget", e.getMessage());
				}
				try{
					item.setSunriseTime(today.getInt("sunriseTime"));
					item.setSunsetTime(today.getInt("sunsetTime"));
				}catch(Exception e){
					OCVLog.i("OCV - Weather Widget", e.getMessage());
				}
				result.add(item);
			}catch(JSONException e){
				OCVLog.i("OCV - Weather Widget", e.getMessage());
			}
			
			try{
				JSONObject forecast = (JSONObject) jsonObj.get(jsonObj.has("data") ? "data" : "forecast");
				JSONObject weekly = (JSONObject) forecast.get("daily");
				JSONArray weeklyArray = (JSONArray) weekly.get("data");
				int i = 0;
				// Each daily entry becomes one FORECAST row; an entry that is not an object is
				// logged and skipped while the index still moves on.
				while(i < weeklyArray.length()){
					try{
						JSONObject object = weeklyArray.getJSONObject(i);
						WeatherItem item = new WeatherItem();
						item.setType(WeatherItem.FORECAST);
						try{
							item.setTimezone(forecast.getString("timezone"));
						}catch(Exception e){
							OCVLog.i("OCV - Weather Widget", e.getMessage());
						}
						try{
							item.setIcon(object.getString("icon"));
						}catch(Exception e){
							OCVLog.i("OCV - Weather Widget", e.getMessage());
						}
						try{
							item.setHiTemp(object.getDouble("temperatureMax"));
							item.setLoTemp(object.getDouble("temperatureMin"));
						}catch(Exception e){
							OCVLog.i("OCV - Weather Widget", e.getMessage());
						}
						try{
							item.setWindSpeed(object.getDouble("windSpeed"));
							item.setWindBearing(object.getInt("windBearing"));
						}catch(Exception e){
							OCVLog.i("OCV - Weather Widget", e.getMessage());
						}
						try{
							item.setPressure(object.getDouble("pressure"));
						}catch(Exception e){
							OCVLog.i("OCV - Weather Widget", e.getMessage());
						}
						try{
							item.setSummary(object.getString("summary"));
						}catch(Exception e){
							OCVLog.i("OCV - Weather Widget", e.getMessage());
						}
						try{
							item.setSunriseTime(object.getInt("sunriseTime"));
							item.setSunsetTime(object.getInt("sunsetTime"));
						}catch(Exception e){
							OCVLog.i("OCV - Weather Widget", e.getMessage());
						}
						try{
							// The daily "time" is stored as the raw int, while the hourly loop
							// below multiplies its "time" by 1000, so FORECAST and HOURLY rows
							// carry dates on different scales: a JSON value of 1000 stays 1000
							// here but becomes 1000000 there.
							item.setDate(object.getInt("time"));
						}catch(Exception e){
							OCVLog.i("OCV - Weather Widget", e.getMessage());
						}
						try{
							item.setChanceOfPrecipitation(object.getDouble("precipProbability"));
						}catch(Exception e){
							OCVLog.i("OCV - Weather Widget", e.getMessage());
						}
						try{
							item.setDewPoint(object.getDouble("dewPoint"));
						}catch(Exception e){
							OCVLog.i("OCV - Weather Widget", e.getMessage());
						}
						try{
							item.setCloudCover(object.getDouble("cloudCover"));
						}catch(Exception e){
							OCVLog.i("OCV - Weather Widget", e.getMessage());
						}
						try{
							item.setHumidity(object.getDouble("humidity"));
						}catch(Exception e){
							OCVLog.i("OCV - Weather Widget", e.getMessage());
						}
						result.add(item);
					}catch(JSONException e){
						OCVLog.i("OCV - Weather Widget", e.getMessage());
					}
					i++;
				}
			}catch(JSONException e){
				OCVLog.i("OCV - Weather Widget", e.getMessage());
			}
			
			try{
				JSONObject forecast = (JSONObject) jsonObj.get(jsonObj.has("data") ? "data" : "forecast");
				JSONObject hourly = (JSONObject) forecast.get("hourly");
				JSONArray array = (JSONArray) hourly.get("data");
				int i = 0;
				
				// Unlike the daily loop, one try wraps the whole hourly loop, so an entry that is
				// not an object ends it: rows added before it stay and later entries are lost.
				try {
					while(i < array.length()){
						JSONObject object = array.getJSONObject(i);
						WeatherItem item = new WeatherItem();
						item.setType(WeatherItem.HOURLY);
						try{
							// getLong makes the product a long; 2,000,000,000 times 1000 would
							// overflow an int, while as a long it is 2,000,000,000,000.
							item.setDate(object.getLong("time") * 1000);
						}catch(Exception e){
							OCVLog.i("OCV - Weather Widget", e.getMessage());
						}
						try{
							item.setIcon(object.getString("icon"));
						}catch(Exception e){
							OCVLog.i("OCV - Weather Widget", e.getMessage());
						}
						try{
							item.setHourTemp(object.getDouble("temperature"));
						}catch(Exception e){
							OCVLog.i("OCV - Weather Widget", e.getMessage());
						}
						result.add(item);
						i++;
					}
				} catch (Exception e) {
					OCVLog.i("OCV - Weather Widget", e.getMessage());
				}
			}catch (Exception e) {
				OCVLog.i("OCV - Weather Widget", e.getMessage());
			}
			
		} catch (JSONException e) {
			OCVLog.i("OCV - Weather Widget", e.getMessage());
		}
		
		return result;
	}
	
	/**
	 * Reads a payload rooted only at "data", with no "forecast" fallback. Rows come out as one
	 * CURRENT row, a daily summary row, a FORECAST row per daily entry, alert rows, an hourly
	 * summary row, then HOURLY rows. Invalid JSON yields an empty vector.
	 */
	public Vector<WeatherItem> parseForecastItems(String string){
		string = getSourceString(string);
		Vector<WeatherItem> result = new Vector<WeatherItem>();
		
		try {
			JSONObject jsonObj = new JSONObject(string);
			try {
				JSONObject forecast = (JSONObject) jsonObj.get("data");
				JSONObject currently = (JSONObject) forecast.get("currently");
				JSONObject daily = (JSONObject) forecast.get("daily");
				JSONArray dailyArray = (JSONArray) daily.get("data");
				// optJSONObject returns null when "flags" is absent, so only the units are left
				// unset.
				JSONObject flags = forecast.optJSONObject("flags");
				// Entry 0 of daily.data is today; an empty array throws here and the CURRENT row
				// is skipped, but the daily section below still runs.
				JSONObject today = (JSONObject) dailyArray.get(0);
				WeatherItem item = new WeatherItem();
				item.setType(WeatherItem.CURRENT);
				if(flags != null && flags.has("units")){
					item.setUnits(flags.getString("units"));
				}
				try {
					item.setFeels_like(currently.getDouble("apparentTemperature"));
				} catch (Exception e) {
				    e.printStackTrace();
				}
				try {
					item.setHumidity(currently.getDouble("humidity"));
				} catch (Exception e) {
				    e.printStackTrace();
				}
				try {
					item.setSummary_current(currently.getString("summary"));
				} catch (Exception e) {
				    e.printStackTrace();
				}
				try {
					item.setLatitude(forecast.getDouble("latitude"));
					item.setLongitude(forecast.getDouble("longitude"));
				} catch (Exception e) {
				    e.printStackTrace();
				}
				try {
					item.setTimezone(forecast.getString("timezone"));
				} catch (Exception e) {
				    e.printStackTrace();
				}
				try {
					item.setLastUpdated(currently.getInt("time"));
				} catch (Exception e) {
				    e.printStackTrace();
				}
				try {
					item.setIcon(currently.getString("icon"));
				} catch (Exception e) {
				    e.printStackTrace();
				}
				try {
					item.setCurrentTemp(currently.getDouble("temperature"));
				} catch (Exception e) {
				    e.printStackTrace();
				}
				try {
					// The CURRENT row takes today's high and low from "temperatureHigh" and
					// "temperatureLow", while the per-day rows below read "temperatureMax" and
					// "temperatureMin".
					item.setHiTemp(today.getDouble("temperatureHigh"));
					item.setLoTemp(today.getDouble("temperatureLow"));
				} catch (Exception e) {
				    e.printStackTrace();
				}
				try {
					item.setWindSpeed(currently.getDouble("windSpeed"));
					item.setWindBearing(currently.getInt("windBearing"));
				} catch (Exception e) {
				    e.printStackTrace();
				}
				try {
					item.setPressure(currently.getDouble("pressure"));
					// Pressure and chance of precipitation share one try, so a missing "pressure"
					// also leaves the precipitation chance unset.
					item.setChanceOfPrecipitation(currently.getDouble("precipProbability"));
				} catch (Exception e) {
				    e.printStackTrace();
				}
				try {
					item.setSunriseTime(today.getInt("sunriseTime"));
					item.setSunsetTime(today.getInt("sunsetTime"));
				} catch (Exception e) {
				    e.printStackTrace();
				}
				// From here the optional fields use empty catches: an absent value leaves that
				// field unset with no stack trace printed.
				try {
					item.setDewPoint(today.getDouble("dewPoint"));
				} catch (Exception e) {
				}
				try {
					item.setOzone(today.getDouble("ozone"));
				} catch (Exception e) {
				}
				try {
					item.setAvgPrecip(today.getDouble("precipIntensity"));
				} catch (Exception e) {
				}
				try {
					item.setMaxPrecip(today.getDouble("precipIntensityMax"));
				} catch (Exception e) {
				}
				try {
					item.setMoonPhase(today.getDouble("moonPhase"));
				} catch (Exception e) {
				}
				try {
					// The high and low times are read with getLong and stored as read, without the
					// 1000 scaling the hourly rows get.
					item.setHighestTime(today.getLong("temperatureHighTime"));
				} catch (Exception e) {
				}
				try {
					item.setLowestTime(today.getLong("temperatureLowTime"));
				} catch (Exception e) {
				}
				result.add(item);
			}catch (JSONException e) {
			    e.printStackTrace();
			}
			try {

				JSONObject forecast = (JSONObject) jsonObj.get("data");
				JSONObject daily = (JSONObject) forecast.get("daily");
				JSONArray array = (JSONArray) daily.get("data");
				int i = 0;
				
				// Added before the loop so the summary row comes directly ahead of the per-day
				// rows; if daily has no "summary", getString throws and the whole section is
				// skipped, per-day rows included.
				WeatherItem summaryItem = new WeatherItem();
				// The summary row's type is FORECAST multiplied by 6 rather than FORECAST itself.
				summaryItem.setType(WeatherItem.FORECAST * 6);
				summaryItem.setSummary(daily.getString("summary"));
				result.add(summaryItem);
				
				while(i < array.length()){
					try {
						JSONObject object = array.getJSONObject(i);
						WeatherItem item = new WeatherItem();
						item.setType(WeatherItem.FORECAST);
						try {
							item.setTimezone(forecast.getString("timezone"));
						} catch (Exception e) {
						    e.printStackTrace();
						}
						try {
							item.setIcon(object.getString("icon"));
						} catch (Exception e) {
						    e.printStackTrace();
						}
						try {
							item.setHiTemp(object.getDouble("temperatureMax"));
							item.setLoTemp(object.getDouble("temperatureMin"));
						} catch (Exception e) {
						    e.printStackTrace();
						}
						try {
							item.setWindSpeed(object.getDouble("windSpeed"));
							item.setWindBearing(object.getInt("windBearing"));
						} catch (Exception e) {
						    e.printStackTrace();
						}
						try {
							item.setPressure(object.getDouble("pressure"));
						} catch (Exception e) {
						    e.printStackTrace();
						}
						try {
							item.setSummary(object.getString("summary"));
						} catch (Exception e) {
						    e.printStackTrace();
						}
						try {
							item.setSunriseTime(object.getInt("sunriseTime"));
							item.setSunsetTime(object.getInt("sunsetTime"));
						} catch (Exception e) {
						    e.printStackTrace();
						}
						try {
							item.setDate(object.getInt("time"));
						} catch (Exception e) {
						    e.printStackTrace();
						}
						try {
							item.setChanceOfPrecipitation(object.getDouble("precipProbability"));
						} catch (Exception e) {
						    e.printStackTrace();
						}
						try {
							item.setDewPoint(object.getDouble("dewPoint"));
						} catch (Exception e) {
						    e.printStackTrace();
						}
						try {
							item.setCloudCover(object.getDouble("cloudCover"));
						} catch (Exception e) {
						    e.printStackTrace();
						}
						try {
							item.setHumidity(object.getDouble("humidity"));
						} catch (Exception e) {
						    e.printStackTrace();
						}
						try {
							item.setOzone(object.getDouble("ozone"));
						} catch (Exception e) {
						}
						try {
							item.setAvgPrecip(object.getDouble("precipIntensity"));
						} catch (Exception e) {
						}
						try {
							item.setMaxPrecip(object.getDouble("precipIntensityMax"));
						} catch (Exception e) {
						}
						try {
							item.setMoonPhase(object.getDouble("moonPhase"));
						} catch (Exception e) {
						}
						try {
							item.setHighestTime(object.getLong("temperatureHighTime"));
						} catch (Exception e) {
						}
						try {
							item.setLowestTime(object.getLong("temperatureLowTime"));
						} catch (Exception e) {
						}
						result.add(item);
					} catch (JSONException e) {
					    e.printStackTrace();
					}
					i++;
				}
			} catch (JSONException e) {
			    e.printStackTrace();
			}

			// The hourly array is fetched before the alerts so that a payload lacking
			// data.hourly.data returns here: the CURRENT and daily rows already added are
			// returned, and no alert or hourly rows follow.
			JSONArray jsonArray;
			try {
				JSONObject topObject = (JSONObject) jsonObj.get("data");
				JSONObject hourlyObject = (JSONObject) topObject.get("hourly");
				jsonArray = (JSONArray) hourlyObject.get("data");
			} catch (Exception e){
				e.printStackTrace();
				return result;
			}
			
			try{
				// Alerts here are a plain array under data.alerts, not the alerts.feed.entry
				// layout that parseFullWeatherItems reads.
				JSONArray alertsArray = (JSONArray) ((JSONObject) jsonObj.get("data")).get("alerts");
				int j = 0;
				// One try covers every alert, so a bad entry drops it and all later
				// alerts while keeping earlier ones.
				while(j < alertsArray.length()){
					JSONObject object = alertsArray.getJSONObject(j);
					WeatherItem alertItem = new WeatherItem();
					alertItem.setType(WeatherItem.ALERTS);
					alertItem.setAlertsDescription(object.getString("description"));
					// The pattern gives an unpadded month and day, a four-digit year, a two-digit
					// 12-hour clock and an AM/PM marker, in the default locale and time zone.
					SimpleDateFormat formatter = new SimpleDateFormat("M/d/yyyy hh:mm aa");
					// "time" and "expires" are multiplied by 1000 because Date takes milliseconds;
					// the result is the two formatted instants joined by " until ".
					alertItem.setAlertsDate(formatter.format(new Date(object.getLong("time") * 1000)) + " until " + formatter.format(new Date(object.getLong("expires")*1000)));
					alertItem.setAlertsTitle(object.getString("title"));
					result.add(alertItem);
					j++;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			try {
				// The hourly summary row, typed HOURLY multiplied by 4, goes in before the hourly
				// rows; if "summary" is missing the method returns here, so no HOURLY rows are
				// added.
				WeatherItem item = new WeatherItem();
				item.setType(WeatherItem.HOURLY * 4);
				JSONObject topObject = (JSONObject) jsonObj.get("data");
				JSONObject hourlyObject = (JSONObject) topObject.get("hourly");
				item.setSummary(hourlyObject.getString("summary"));
				result.add(item);
			} catch (Exception e) {
				e.printStackTrace();
				return result;
			}
			
			// As in parseFullWeatherItems, one try covers the whole loop, so a non-object entry
			// stops it and only earlier hourly rows are kept; these rows also carry the chance of
			// precipitation.
			int i = 0;
			try {
				while(i < jsonArray.length()){
					JSONObject object = jsonArray.getJSONObject(i);
					WeatherItem item = new WeatherItem();
					item.setType(WeatherItem.HOURLY);
					try{
						item.setDate(object.getLong("time") * 1000);
					}catch(Exception e){
						e.printStackTrace();
					}
					try {
						item.setIcon(object.getString("icon"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						item.setHourTemp(object.getDouble("temperature"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						item.setChanceOfPrecipitation(object.getDouble("precipProbability"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					result.add(item);
					i++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same alert and radar reading as the start of parseFullWeatherItems, but the forecast object
	 * is taken only from "forecast", so a payload keyed by "data" gives no alert rows while its
	 * radar rows are still read.
	 */
	private Vector<WeatherItem> parseRadarAlertsItems(String content) {
		content = getSourceString(content);
		Vector<WeatherItem> itemToRet = new Vector<WeatherItem>();
		try {
			JSONObject jsonObj = new JSONObject(content);
			
			try{
				JSONObject forecast = (JSONObject) jsonObj.get("forecast");
				JSONObject alerts = (JSONObject) jsonObj.get("alerts");
				JSONObject channel = (JSONObject) alerts.get("feed");
				JSONArray array = (JSONArray) channel.get("entry");
				int i = 0;
				while(i < array.length()){
					try{
						JSONObject object = array.getJSONObject(i);
						WeatherItem item = new WeatherItem();
						item.setType(WeatherItem.ALERTS);
						try{
							item.setTimezone(forecast.getString("timezone"));
						}catch(Exception e){
							OCVLog.i("OCV - Weather Widget", e.getMessage());
						}
						try{
							item.setAlertsTitle(object.getString("title"));
						}catch(Exception e){
							OCVLog.i("OCV - Weather Widget", e.getMessage());
						}
						try{
							item.setAlertsDescription(object.getString("summary"));
						}catch(Exception e){
							OCVLog.i("OCV - Weather Widget", e.getMessage());
						}
						try{
							item.setAlertsDate(object.getString("updated"));
						}catch(Exception e){
							OCVLog.i("OCV - Weather Widget", e.getMessage());
						}
						itemToRet.add(item);
					}catch(JSONException e){
						OCVLog.i("OCV - Weather Widget", e.getMessage());
					}
					i++;
				}
			}catch(JSONException e){
				OCVLog.i("OCV - Weather Widget", e.getMessage());
			}
			
			try{
				JSONObject radar = (JSONObject) jsonObj.get("radar");
				JSONArray array = (JSONArray) radar.get("data");
				int i = 0;
				while(i < array.length()){
					try{
						JSONObject object = array.getJSONObject(i);
						WeatherItem item = new WeatherItem();
						item.setType(WeatherItem.RADAR);
						item.setRadarName(object.getString("title"));
						item.setRadarUrl(object.getString("link"));
						itemToRet.add(item);
					}catch(Exception e){
						OCVLog.i("OCV - Weather Widget", e.getMessage());
					}
					i++;
				}
			}catch(JSONException e){
				OCVLog.i("OCV - Weather Widget", e.getMessage());
			}
			
		} catch (JSONException e) {
			OCVLog.i("OCV - Weather Widget", e.getMessage());
		}
		return itemToRet;
	}
	
	/**
	 * Fills one CURRENT item from a payload under "forecast": coordinates, icon, current
	 * temperature and today's max and min. It always returns an item; if the JSON or its forecast,
	 * currently or daily structure cannot be read, the item comes back with no fields set, its
	 * type included, because setType runs only after those lookups succeed.
	 */
	public WeatherItem parseWeatherWidget(String content) {
		content = getSourceString(content);
		WeatherItem item = new WeatherItem();
		try {
			JSONObject topObject = new JSONObject(content);
			try{
				JSONObject forecast = (JSONObject) topObject.get("forecast");
				JSONObject currently = (JSONObject) forecast.get("currently");
				JSONObject daily = (JSONObject) forecast.get("daily");
				JSONArray dailyArray = (JSONArray) daily.get("data");
				JSONObject today = (JSONObject) dailyArray.get(0);
				item.setType(WeatherItem.CURRENT);
				try{
					item.setLatitude(forecast.getDouble("latitude"));
					item.setLongitude(forecast.getDouble("longitude"));
				}catch(Exception e){
					OCVLog.i("OCV - Weather Widget", e.getMessage());
				}
				try{
					item.setIcon(currently.getString("icon"));
				}catch(Exception e){
					OCVLog.i("OCV - Weather Widget", e.getMessage());
				}
				try{
					item.setCurrentTemp(currently.getDouble("temperature"));
				}catch(Exception e){
					OCVLog.i("OCV - Weather Widget", e.getMessage());
				}
				try{
					item.setHiTemp(today.getDouble("temperatureMax"));
					item.setLoTemp(today.getDouble("temperatureMin"));
				}catch(Exception e){
					OCVLog.i("OCV - Weather Widget", e.getMessage());
				}
			}catch(JSONException e){
				OCVLog.i("OCV - Weather Widget", e.getMessage());
			}
		} catch (JSONException e) {
			OCVLog.i("OCV - Weather Widget", e.getMessage());
		}
		return item;
	}
	
	/**
	 * Reads like parseWeatherWidget but from "data", and also copies the daily summary text;
	 * WIDGET mode wraps the item this returns. A failed lookup leaves the item empty, without a
	 * type.
	 */
	public WeatherItem parseLocationWidget(String content) {
		content = getSourceString(content);
		WeatherItem item = new WeatherItem();
		try {
			JSONObject topObject = new JSONObject(content);
			try{
				JSONObject forecast = (JSONObject) topObject.get("data");
				JSONObject currently = (JSONObject) forecast.get("currently");
				JSONObject daily = (JSONObject) forecast.get("daily");
				JSONArray dailyArray = (JSONArray) daily.get("data");
				JSONObject today = (JSONObject) dailyArray.get(0);
				item.setType(WeatherItem.CURRENT);
				try{
					item.setLatitude(forecast.getDouble("latitude"));
					item.setLongitude(forecast.getDouble("longitude"));
				}catch(Exception e){
					OCVLog.i("OCV - Weather Widget", e.getMessage());
				}
				try{
					item.setIcon(currently.getString("icon"));
				}catch(Exception e){
					OCVLog.i("OCV - Weather Widget", e.getMessage());
				}
				try{
					item.setCurrentTemp(currently.getDouble("temperature"));
				}catch(Exception e){
					OCVLog.i("OCV - Weather Widget", e.getMessage());
				}
				try{
					item.setSummary(daily.getString("summary"));
				}catch(Exception e){
					OCVLog.i("OCV - Weather Widget", e.getMessage());
				}
				try{
					item.setHiTemp(today.getDouble("temperatureMax"));
					item.setLoTemp(today.getDouble("temperatureMin"));
				}catch(Exception e){
					OCVLog.i("OCV - Weather Widget", e.getMessage());
				}
			}catch(JSONException e){
				OCVLog.i("OCV - Weather Widget", e.getMessage());
			}
		} catch (JSONException e) {
			OCVLog.i("OCV - Weather Widget", e.getMessage());
		}
		return item;
	}

	/**
	 * Logs the raw input and then dispatches on parseType. The FULL and default branches return
	 * vectors that are never null, and WIDGET returns a one-element vector. An exception thrown
	 * out of a parser is logged here and control falls through to the null return.
	 */
	@Override
	protected Vector<WeatherItem> parse(String string) {
		OCVLog.i("OCV - Feed", string);
		try{
			switch(parseType){
				
				case FULL:
					return parseFullWeatherItems(string);
				
				case WIDGET:
					Vector<WeatherItem> result = new Vector<WeatherItem>();
					result.add(parseLocationWidget(string));
					return result;
							
				case HOURLY: case DAILY: case WEEKLY:
					break;
					
				default:
					return parseForecastItems(string);
					
			}
		}catch(Exception e){
			OCVLog.i("OCV - Weather Widget", e.getMessage());
		}
		return null;
	}

}
