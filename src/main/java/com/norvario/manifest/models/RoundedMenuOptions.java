/*
 * Carries three options for a rounded menu: an alpha kept as a string and two flags that start
 * false. equals and hashCode are built over all three fields, so instances compare by value.
 */
package com.norvario.manifest.models;

import java.io.Serializable;
import java.util.Objects;

public class RoundedMenuOptions implements Serializable {
    private String backgroundAlpha;
    private boolean isLarge = false;
    private boolean showIndicator = false;

    public String getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public void setBackgroundAlpha(String backgroundAlpha) {
        this.backgroundAlpha = backgroundAlpha;
    }

    public boolean isLarge() {
        return isLarge;
    }

    public void setLarge(boolean large) {
        isLarge = large;
    }

    public boolean isShowIndicator() {
        return showIndicator;
    }

    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RoundedMenuOptions that = (RoundedMenuOptions) o;
        return isLarge == that.isLarge && showIndicator == that.showIndicator && Objects.equals(backgroundAlpha, that.backgroundAlpha);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal objects hash alike; changing a field
        // after putting an instance into a hash-based collection leaves it filed under its old
        // hash.
        return Objects.hash(backgroundAlpha, isLarge, showIndicator);
    }
}
