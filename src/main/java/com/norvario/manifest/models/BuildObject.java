/*
 * Serializable pair of FeatureObject vectors with plain getters and setters, compared by the
 * contents of both vectors.
 */
package com.norvario.manifest.models;

import com.norvario.core.models.FeatureObject;

import java.io.Serializable;
import java.util.Objects;
import java.util.Vector;

public class BuildObject implements Serializable {

    /**
     * These fields are package-private and stay null until set; the setters store the caller's
     * vector itself, so later changes to that vector show here.
     */
    Vector<FeatureObject> zero, one;

    public BuildObject() {

    }

    public Vector<FeatureObject> getZero() {
        return zero;
    }

    public void setZero(Vector<FeatureObject> zero) {
        this.zero = zero;
    }

    public Vector<FeatureObject> getOne() {
        return one;
    }

    public void setOne(Vector<FeatureObject> one) {
        this.one = one;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BuildObject that = (BuildObject) o;
        // Vector equality goes element by element in order and uses FeatureObject's own equals for
        // each element.
        return Objects.equals(zero, that.zero) &&
                Objects.equals(one, that.one);
    }

    @Override
    public int hashCode() {
        return Objects.hash(zero, one);
    }
}
