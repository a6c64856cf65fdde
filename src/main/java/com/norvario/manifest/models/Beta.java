/*
 * Mutable serializable holder for two strings, with value equality over both, so instances can be
 * compared or used as hash keys.
 */
package com.norvario.manifest.models;

import java.io.Serializable;
import java.util.Objects;

public class Beta implements Serializable {

    private String missingContent;
    private String overlayText;

    public String getMissingContent() {
        return missingContent;
    }

    public void setMissingContent(String missingContent) {
        this.missingContent = missingContent;
    }

    public String getOverlayText() {
        return overlayText;
    }

    public void setOverlayText(String overlayText) {
        this.overlayText = overlayText;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Beta beta = (Beta) o;
        // Objects.equals treats two null fields as equal, so two freshly built instances compare
        // equal.
        return Objects.equals(missingContent, beta.missingContent) &&
                Objects.equals(overlayText, beta.overlayText);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal objects always hash alike.
        return Objects.hash(missingContent, overlayText);
    }
}
