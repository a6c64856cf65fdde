/*
 * Holds one forecast entry as plain fields, each set through a setter and read back through a
 * getter, with no checks or arithmetic, so every value is exactly what the caller stored. The int
 * type decides which fields mean something for a given item. A new item has type 0, which matches
 * none of the five constants until setType is called. Every field is a primitive or a String, so a
 * whole item can go through Java serialization without extra work.
 */
package com.norvario.core.models;

import java.io.Serializable;

/**
 * One piece of a forecast: the current conditions, an hour, a day, an alert, a radar image, or
 * the hourly (HOURLY * 4) or daily (FORECAST * 6) summary, as its type says. Times are epoch
 * seconds except an hour's dateTime, which is in milliseconds.
 */
public class WeatherItem implements Serializable {

    /**
     * The five kinds are distinct ints starting at 1, so code that switches on getType can treat
     * the default 0 as "kind not yet set".
     */
    public static final int CURRENT = 1;
    public static final int HOURLY = 2;
    public static final int FORECAST = 3;
    public static final int ALERTS = 4;
    public static final int RADAR = 5;

    /**
     * Compared against the constants above; setType accepts any int, so a value outside 1 to 5 is
     * stored as it is.
     */
    private int type;
    /**
     * Written by setDate and read back by getDateTime; the two names differ but touch this same
     * field.
     */
    private long dateTime;
    private String timezone;
    private String units;
    private String icon;
    private String summary;
    private String summary_current;
    private double latitude;
    private double longitude;
    private long lastUpdated;
    /**
     * The temperature fields hold whatever number and scale the caller passes in; the units string
     * is kept beside them, and nothing here converts between the two.
     */
    private double currentTemp;
    private double feels_like;
    private double hourTemp;
    private double hiTemp;
    private double loTemp;
    private long highestTime;
    private long lowestTime;
    private double humidity;
    private double windSpeed;
    /**
     * The only wind or direction value kept as an int, so a fractional bearing must be rounded or
     * cut by the caller before setWindBearing.
     */
    private int windBearing;
    private double pressure;
    private double dewPoint;
    private double cloudCover;
    private double ozone;
    /**
     * No range is enforced, so a ratio such as 0.3 and a percentage such as 30 are both stored
     * unchanged; readers must agree with the writer on the scale.
     */
    private double chanceOfPrecipitation;
    private double averagePrecip;
    private double maxPrecip;
    private double moonPhase;
    private long sunriseTime;
    private long sunsetTime;
    /**
     * The alert fields are all text, and alertsDate is a String rather than a long like the other
     * times, so it is stored and returned already formatted, with no conversion here.
     */
    private String alertsTitle;
    private String alertsDescription;
    private String alertsDate;
    private String radarName;
    private String radarUrl;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getDateTime() {
        return dateTime;
    }

    /**
     * The setter for dateTime; the value is read back through getDateTime.
     */
    public void setDate(long dateTime) {
        this.dateTime = dateTime;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary_current() {
        return summary_current;
    }

    public void setSummary_current(String summary_current) {
        this.summary_current = summary_current;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public double getCurrentTemp() {
        return currentTemp;
    }

    public void setCurrentTemp(double currentTemp) {
        this.currentTemp = currentTemp;
    }

    public void setFeels_like(double feels_like) {
        this.feels_like = feels_like;
    }

    public double getHourTemp() {
        return hourTemp;
    }

    public void setHourTemp(double hourTemp) {
        this.hourTemp = hourTemp;
    }

    public double getHiTemp() {
        return hiTemp;
    }

    public void setHiTemp(double hiTemp) {
        this.hiTemp = hiTemp;
    }

    public double getLoTemp() {
        return loTemp;
    }

    public void setLoTemp(double loTemp) {
        this.loTemp = loTemp;
    }

    public long getHighestTime() {
        return highestTime;
    }

    public void setHighestTime(long highestTime) {
        this.highestTime = highestTime;
    }

    public long getLowestTime() {
        return lowestTime;
    }

    public void setLowestTime(long lowestTime) {
        this.lowestTime = lowestTime;
    }

    public double getHumidity() {
        return humidity;
    }

    public void setHumidity(double humidity) {
        this.humidity = humidity;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(double windSpeed) {
        this.windSpeed = windSpeed;
    }

    public int getWindBearing() {
        return windBearing;
    }

    public void setWindBearing(int windBearing) {
        this.windBearing = windBearing;
    }

    public double getPressure() {
        return pressure;
    }

    public void setPressure(double pressure) {
        this.pressure = pressure;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public void setDewPoint(double dewPoint) {
        this.dewPoint = dewPoint;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public void setCloudCover(double cloudCover) {
        this.cloudCover = cloudCover;
    }

    public double getOzone() {
        return ozone;
    }

    public void setOzone(double ozone) {
        this.ozone = ozone;
    }

    public double getChanceOfPrecipitation() {
        return chanceOfPrecipitation;
    }

    public void setChanceOfPrecipitation(double chanceOfPrecipitation) {
        this.chanceOfPrecipitation = chanceOfPrecipitation;
    }

    public double getAveragePrecip() {
        return averagePrecip;
    }

    /**
     * Writes averagePrecip, which getAveragePrecip reads, even though the setter's name is
     * shortened.
     */
    public void setAvgPrecip(double averagePrecip) {
        this.averagePrecip = averagePrecip;
    }

    public double getMaxPrecip() {
        return maxPrecip;
    }

    public void setMaxPrecip(double maxPrecip) {
        this.maxPrecip = maxPrecip;
    }

    public double getMoonPhase() {
        return moonPhase;
    }

    public void setMoonPhase(double moonPhase) {
        this.moonPhase = moonPhase;
    }

    public long getSunriseTime() {
        return sunriseTime;
    }

    public void setSunriseTime(long sunriseTime) {
        this.sunriseTime = sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }

    public void setSunsetTime(long sunsetTime) {
        this.sunsetTime = sunsetTime;
    }

    public String getAlertsTitle() {
        return alertsTitle;
    }

    public void setAlertsTitle(String alertsTitle) {
        this.alertsTitle = alertsTitle;
    }

    public String getAlertsDescription() {
        return alertsDescription;
    }

    public void setAlertsDescription(String alertsDescription) {
        this.alertsDescription = alertsDescription;
    }

    public String getAlertsDate() {
        return alertsDate;
    }

    public void setAlertsDate(String alertsDate) {
        this.alertsDate = alertsDate;
    }

    public void setRadarName(String radarName) {
        this.radarName = radarName;
    }

    public void setRadarUrl(String radarUrl) {
        this.radarUrl = radarUrl;
    }
}
