/*
 * Holds two final references; Java serialization succeeds only when both values are serializable
 * too.
 */
package com.norvario.core.models;

import java.io.Serializable;

/**
 * A serializable pair of values.
 */
public class OCVPair<F, S> implements Serializable {

    public final F first;
    public final S second;

    public OCVPair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
