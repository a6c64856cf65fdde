/*
 * Carries a mutable set of display settings: five string values, stored as given with no parsing
 * or checks, and four boolean flags, each with a plain getter and setter. Two instances count as
 * equal when all nine fields match, and hashCode uses the same nine fields.
 */
package com.norvario.manifest.models;

import java.io.Serializable;
import java.util.Objects;

/**
 * Only the implicit no-argument constructor exists, so a new instance starts with every string
 * null and every flag false until its setters are called.
 */
public class TileMenuOptions implements Serializable {

    private String cellHex;
    private String lineHex;
    /**
     * The column count is kept as text, so any string, including null or a non-number, is accepted
     * as is.
     */
    private String numberOfColumns;
    private String cellOddHex;
    private String cellEvenHex;
    private boolean beSmall;
    private boolean beFull;
    private boolean shouldShowLines;
    private boolean shouldCheckerboard;

    public String getCellHex() {
        return cellHex;
    }

    public void setCellHex(final String cellHex) {
        this.cellHex = cellHex;
    }

    public String getLineHex() {
        return lineHex;
    }

    public void setLineHex(final String lineHex) {
        this.lineHex = lineHex;
    }

    public String getNumberOfColumns() {
        return numberOfColumns;
    }

    public void setNumberOfColumns(final String numberOfColumns) {
        this.numberOfColumns = numberOfColumns;
    }

    public String getCellOddHex() {
        return cellOddHex;
    }

    public void setCellOddHex(final String cellOddHex) {
        this.cellOddHex = cellOddHex;
    }

    public String getCellEvenHex() {
        return cellEvenHex;
    }

    public void setCellEvenHex(final String cellEvenHex) {
        this.cellEvenHex = cellEvenHex;
    }

    public boolean isBeSmall() {
        return beSmall;
    }

    public void setBeSmall(final boolean beSmall) {
        this.beSmall = beSmall;
    }

    public boolean isBeFull() {
        return beFull;
    }

    public void setBeFull(final boolean beFull) {
        this.beFull = beFull;
    }

    public boolean isShouldShowLines() {
        return shouldShowLines;
    }

    public void setShouldShowLines(final boolean shouldShowLines) {
        this.shouldShowLines = shouldShowLines;
    }

    public boolean isShouldCheckerboard() {
        return shouldCheckerboard;
    }

    public void setShouldCheckerboard(final boolean shouldCheckerboard) {
        this.shouldCheckerboard = shouldCheckerboard;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a plain TileMenuOptions, even when every field matches.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final TileMenuOptions that = (TileMenuOptions) o;
        // Objects.equals treats two null strings as equal, so unset fields on both sides still
        // match.
        return beSmall == that.beSmall && beFull == that.beFull && shouldShowLines == that.shouldShowLines && shouldCheckerboard == that.shouldCheckerboard && Objects.equals(cellHex, that.cellHex) && Objects.equals(lineHex, that.lineHex) && Objects.equals(numberOfColumns, that.numberOfColumns) && Objects.equals(cellOddHex, that.cellOddHex) && Objects.equals(cellEvenHex, that.cellEvenHex);
    }

    @Override
    public int hashCode() {
        // Every field is mutable, so changing one after the object is stored in a hash-based
        // collection changes its hash, and the collection may no longer find it.
        return Objects.hash(cellHex, lineHex, numberOfColumns, cellOddHex, cellEvenHex, beSmall, beFull, shouldShowLines, shouldCheckerboard);
    }
}
