/*
 * Describes a set of slider buttons: colour, alpha and type strings plus a Vector of FeatureObject
 * buttons, all null until set. It defines no equals or hashCode, so two instances are equal only
 * when they are the same object, and SliderObject.equals compares its withButtons field that way.
 */
package com.norvario.manifest.models;

import com.norvario.core.models.FeatureObject;

import java.io.Serializable;
import java.util.Vector;

public class SliderButtonsObject implements Serializable {

    private String bgHex;
    private String bgAlpha;
    private String iconHex;
    private String textHex;
    private String buttonType;

    public String getBgHex() {
        return bgHex;
    }

    public void setBgHex(String bgHex) {
        this.bgHex = bgHex;
    }

    public String getBgAlpha() {
        return bgAlpha;
    }

    public void setBgAlpha(String bgAlpha) {
        this.bgAlpha = bgAlpha;
    }

    public String getIconHex() {
        return iconHex;
    }

    public void setIconHex(String iconHex) {
        this.iconHex = iconHex;
    }

    public String getTextHex() {
        return textHex;
    }

    public void setTextHex(String textHex) {
        this.textHex = textHex;
    }

    public String getButtonType() {
        return buttonType;
    }

    public void setButtonType(String buttonType) {
        this.buttonType = buttonType;
    }

    private Vector<FeatureObject> buttons;

    public Vector<FeatureObject> getButtons() {
        return buttons;
    }

    /**
     * Stores the caller's Vector itself, so edits made through getButtons or through the original
     * reference change this object's buttons.
     */
    public void setButtons(Vector<FeatureObject> buttons) {
        this.buttons = buttons;

    }
}
