/*
 * Groups the emergency plan's personal entries into six separate lists, each filled by its own add
 * method and read through its own getter.
 */
package com.norvario.core.models;

import java.io.Serializable;
import java.util.Vector;

/**
 * The emergency plan's personal information, one list per InfoType; every list starts empty.
 */
public class MyInfoData implements Serializable {

    /**
     * The lists are final, and each getter hands out the list itself, so changes a caller makes to
     * a returned list show up here. The add methods append in call order and accept duplicates.
     */
    private final Vector<InfoItem> familyItems = new Vector<>();
    private final Vector<InfoItem> insuranceItems = new Vector<>();
    private final Vector<InfoItem> medicalItems = new Vector<>();
    private final Vector<InfoItem> outOfTownItems = new Vector<>();
    private final Vector<InfoItem> importantNoItems = new Vector<>();
    private final Vector<InfoItem> locationItems = new Vector<>();

    public Vector<InfoItem> getFamilyItems() {
        return familyItems;
    }

    public void addFamilyItem(InfoItem item) {
        familyItems.add(item);
    }

    public Vector<InfoItem> getInsuranceItems() {
        return insuranceItems;
    }

    public void addInsuranceItem(InfoItem item) {
        insuranceItems.add(item);
    }

    public Vector<InfoItem> getMedicalItems() {
        return medicalItems;
    }

    public void addMedicalItem(InfoItem item) {
        medicalItems.add(item);
    }

    public Vector<InfoItem> getOutOfTownItems() {
        return outOfTownItems;
    }

    public void addOutOfTownItem(InfoItem item) {
        outOfTownItems.add(item);
    }

    public Vector<InfoItem> getImportantNoItems() {
        return importantNoItems;
    }

    public void addImportantNoItem(InfoItem item) {
        importantNoItems.add(item);
    }

    public Vector<InfoItem> getLocationItems() {
        return locationItems;
    }

    public void addLocationItem(InfoItem item) {
        locationItems.add(item);
    }
}
