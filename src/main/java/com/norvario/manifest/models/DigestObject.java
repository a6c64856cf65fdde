/*
 * Serializable settings object of six strings, two of them pre-filled so an instance carries
 * values before any setter runs. Equality and hashing span all six fields, defaults included.
 */
package com.norvario.manifest.models;

import java.io.Serializable;
import java.util.Objects;

public class DigestObject implements Serializable {

    /**
     * Starts as "auto"; calling the setter with null replaces it, and nothing restores the
     * default.
     */
    private String type = "auto";
    private String cellHex;
    /**
     * The default is the string "1", not a number; later values are stored as given, with no range
     * check.
     */
    private String cellAlpha = "1";
    private String cellTextHex;
    private String separatorHex;
    private String secondaryEID;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCellHex() {
        return cellHex;
    }

    public void setCellHex(String cellHex) {
        this.cellHex = cellHex;
    }

    public String getCellAlpha() {
        return cellAlpha;
    }

    public void setCellAlpha(String cellAlpha) {
        this.cellAlpha = cellAlpha;
    }

    public String getCellTextHex() {
        return cellTextHex;
    }

    public void setCellTextHex(String cellTextHex) {
        this.cellTextHex = cellTextHex;
    }

    public String getSeparatorHex() {
        return separatorHex;
    }

    public void setSeparatorHex(String separatorHex) {
        this.separatorHex = separatorHex;
    }

    public String getSecondaryEID() {
        return secondaryEID;
    }

    public void setSecondaryEID(String secondaryEID) {
        this.secondaryEID = secondaryEID;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DigestObject that = (DigestObject) o;
        // Two untouched instances are equal because both hold the same defaults and the same
        // nulls.
        return Objects.equals(type, that.type) &&
                Objects.equals(cellHex, that.cellHex) &&
                Objects.equals(cellAlpha, that.cellAlpha) &&
                Objects.equals(cellTextHex, that.cellTextHex) &&
                Objects.equals(separatorHex, that.separatorHex) &&
                Objects.equals(secondaryEID, that.secondaryEID);
    }

    @Override
    public int hashCode() {
        // Uses the same six fields as equals, in the same order, so equal objects hash alike.
        return Objects.hash(type, cellHex, cellAlpha, cellTextHex, separatorHex, secondaryEID);
    }
}
