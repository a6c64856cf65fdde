/*
 * Configures a slider: settings flags with their colour and position, link and ratio strings, two
 * SliderOverlayObject slots, an optional SliderButtonsObject and an optional FeatureObject. equals
 * and hashCode use nine fields and leave out asButton, separatorLineHex and separatorLineHeight,
 * so two sliders that differ only in those compare equal and hash alike.
 */
package com.norvario.manifest.models;

import com.norvario.core.models.FeatureObject;

import java.io.Serializable;
import java.util.Objects;

public class SliderObject implements Serializable {

    /**
     * Both flags start false, so their getters return false until the setters are called.
     */
    private boolean showsSettings = false;
    private boolean showsSettingsTextAndIcon = false;

    private SliderOverlayObject overlay;

    private SliderOverlayObject withHeaderOrFooter;

    private String link;
    private String ratio;

    private String showsSettingsHex;

    private SliderButtonsObject withButtons;

    private FeatureObject asButton = null;

    public String getShowsSettingsPosition() {
        return showsSettingsPosition;
    }

    public void setShowsSettingsPosition(String showsSettingsPosition) {
        this.showsSettingsPosition = showsSettingsPosition;
    }

    /**
     * Declared after its accessors and defaults to "topRight"; it takes part in equals, so a
     * slider that never set a position equals another only if that one also kept "topRight".
     */
    private String showsSettingsPosition = "topRight";

    public void setSeparatorLineHex(String separatorLineHex) {
        this.separatorLineHex = separatorLineHex;
    }

    public void setSeparatorLineHeight(String separatorLineHeight) {
        this.separatorLineHeight = separatorLineHeight;
    }

    /**
     * These defaults are set at the fields rather than in a constructor: an eight-digit hex string
     * for the colour and "2" for the height, both returned as stored strings.
     */
    private String separatorLineHex = "#00000000";
    private String separatorLineHeight ="2";


    public String getSeparatorLineHex() {
        return separatorLineHex;
    }

    public String getSeparatorLineHeight() {
        return separatorLineHeight;
    }



    public SliderOverlayObject getWithHeaderOrFooter() {
        return withHeaderOrFooter;
    }

    /**
     * Stores the reference as given; passing null clears the header-or-footer overlay, and a null
     * here compares equal to another null.
     */
    public void setWithHeaderOrFooter(SliderOverlayObject withHeaderOrFooter) {
        this.withHeaderOrFooter = withHeaderOrFooter;


    }

    public SliderButtonsObject getWithButtons() {
        return withButtons;
    }

    public FeatureObject getAsButton() {
        return asButton;
    }

    public void setAsButton(FeatureObject asButton) {
        this.asButton = asButton;
    }

    public void setWithButtons(SliderButtonsObject withButtons) {
        this.withButtons = withButtons;

    }



    public boolean isShowsSettings() {
        return showsSettings;
    }

    public void setShowsSettings(boolean showsSettings) {
        this.showsSettings = showsSettings;
    }

    public boolean isShowsSettingsTextAndIcon() {
        return showsSettingsTextAndIcon;
    }

    public void setShowsSettingsTextAndIcon(boolean showsSettingsTextAndIcon) {
        this.showsSettingsTextAndIcon = showsSettingsTextAndIcon;
    }

    public SliderOverlayObject getOverlay() {
        return overlay;
    }

    public void setOverlay(SliderOverlayObject overlay) {
        this.overlay = overlay;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public String getShowsSettingsHex() {
        return showsSettingsHex;
    }

    public void setShowsSettingsHex(String showsSettingsHex) {
        this.showsSettingsHex = showsSettingsHex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SliderObject that = (SliderObject) o;
        // Objects.equals on the overlay, header-or-footer and buttons objects falls back to
        // identity, because those classes define no equals. A copy built field by field is
        // therefore not equal to the original unless it reuses the same nested instances.
        return showsSettings == that.showsSettings && showsSettingsTextAndIcon == that.showsSettingsTextAndIcon && Objects.equals(overlay, that.overlay) && Objects.equals(withHeaderOrFooter, that.withHeaderOrFooter) && Objects.equals(link, that.link) && Objects.equals(ratio, that.ratio) && Objects.equals(showsSettingsHex, that.showsSettingsHex) && Objects.equals(showsSettingsPosition, that.showsSettingsPosition) && Objects.equals(withButtons, that.withButtons);
    }

    @Override
    public int hashCode() {
        return Objects.hash(showsSettings, showsSettingsTextAndIcon, overlay, withHeaderOrFooter, link, ratio, showsSettingsHex, showsSettingsPosition,  withButtons);
    }
}
