package com.norvario.core.utility;

import android.util.Pair;

import java.io.Serializable;

/**
 * The constructor limits first to a String and second to a Serializable.
 */
public class SerialPair<F, S> extends Pair implements Serializable {
    public SerialPair(String _first, Serializable _second) {
        super(_first, _second);
    }
}
