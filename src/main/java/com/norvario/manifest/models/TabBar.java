/*
 * Holds a tab bar's tab names, its FeatureObject list and three colour strings, all set at
 * declaration, so a new TabBar has empty Vectors rather than null. equals and hashCode read every
 * field through its getter, so a subclass that overrides a getter changes how instances compare.
 */
package com.norvario.manifest.models;

import com.norvario.core.models.FeatureObject;

import java.io.Serializable;
import java.util.Objects;
import java.util.Vector;

public class TabBar implements Serializable {

    private Vector<String> tabs = new Vector<String>();
    private Vector<FeatureObject> features = new Vector<FeatureObject>();
    private String selectedButtonHex = "#212121";
    private String unselectedButtonHex = "#e1e1e1";
    private String backgroundHex = "#FFFFFF";


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // Uses instanceof rather than getClass, so a subclass instance can equal a plain TabBar
        // when its five values match. Objects.equals also lets fields set to null through setTabs
        // or setFeatures compare without a NullPointerException.
        if (!(o instanceof TabBar)) return false;

        TabBar tabBar = (TabBar) o;

        return Objects.equals(getTabs(), tabBar.getTabs()) &&
                Objects.equals(getFeatures(), tabBar.getFeatures()) &&
                Objects.equals(getSelectedButtonHex(), tabBar.getSelectedButtonHex()) &&
                Objects.equals(getUnselectedButtonHex(), tabBar.getUnselectedButtonHex()) &&
                Objects.equals(getBackgroundHex(), tabBar.getBackgroundHex());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getTabs(), getFeatures(), getSelectedButtonHex(), getUnselectedButtonHex(), getBackgroundHex());
    }

    public Vector<String> getTabs() {
        return tabs;
    }

    /**
     * Replaces the initial empty Vector with the caller's own, and passing null makes getTabs
     * return null.
     */
    public void setTabs(Vector<String> tabs) {
        this.tabs = tabs;
    }

    public Vector<FeatureObject> getFeatures() {
        return features;
    }

    public void setFeatures(Vector<FeatureObject> features) {
        this.features = features;
    }

    public String getSelectedButtonHex() {
        return selectedButtonHex;
    }

    public void setSelectedButtonHex(String selectedButtonHex) {
        this.selectedButtonHex = selectedButtonHex;
    }

    public String getUnselectedButtonHex() {
        return unselectedButtonHex;
    }

    public void setUnselectedButtonHex(String unselectedButtonHex) {
        this.unselectedButtonHex = unselectedButtonHex;
    }

    public String getBackgroundHex() {
        return backgroundHex;
    }

    public void setBackgroundHex(String backgroundHex) {
        this.backgroundHex = backgroundHex;
    }

}
