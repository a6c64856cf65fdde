package com.norvario.manifest.models;

import java.io.Serializable;
import java.util.Objects;

/**
 * A separator line of the main screen: its height in dp and its colour, both as strings.
 */
public class LineObject implements Serializable {

    private String height;
    private String hex;

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getHex() {
        return hex;
    }

    public void setHex(String hex) {
        this.hex = hex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LineObject that = (LineObject) o;
        return Objects.equals(height, that.height) && Objects.equals(hex, that.hex);
    }

    @Override
    public int hashCode() {
        return Objects.hash(height, hex);
    }
}
