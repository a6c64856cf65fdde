/*
 * Holds shadow colour and opacity strings plus two show flags, and compares and hashes instances
 * by value over all four fields. The booleans start false and the strings start null, and the
 * setters store whatever they are given without checking its format.
 */
package com.norvario.manifest.models;

import java.io.Serializable;
import java.util.Objects;

public class ShadowObject implements Serializable {

    private String shadowColor;
    /**
     * Opacity is a string that the caller must parse; it is null until set, and Objects.equals
     * treats two null opacities as equal.
     */
    private String shadowOpacity;

    private boolean tickerShouldShow;
    private boolean weatherShouldShow;

    public String getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(String shadowColor) {
        this.shadowColor = shadowColor;
    }

    public String getShadowOpacity() {
        return shadowOpacity;
    }

    public void setShadowOpacity(String shadowOpacity) {
        this.shadowOpacity = shadowOpacity;
    }

    public boolean isTickerShouldShow() {
        return tickerShouldShow;
    }

    public void setTickerShouldShow(boolean tickerShouldShow) {
        this.tickerShouldShow = tickerShouldShow;
    }

    public boolean isWeatherShouldShow() {
        return weatherShouldShow;
    }

    public void setWeatherShouldShow(boolean weatherShouldShow) {
        this.weatherShouldShow = weatherShouldShow;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass, so a subclass instance never equals a ShadowObject even when every field
        // matches.
        if (o == null || getClass() != o.getClass()) return false;
        ShadowObject that = (ShadowObject) o;
        return tickerShouldShow == that.tickerShouldShow && weatherShouldShow == that.weatherShouldShow && Objects.equals(shadowColor, that.shadowColor) && Objects.equals(shadowOpacity, that.shadowOpacity);
    }

    @Override
    public int hashCode() {
        return Objects.hash(shadowColor, shadowOpacity, tickerShouldShow, weatherShouldShow);
    }
}
