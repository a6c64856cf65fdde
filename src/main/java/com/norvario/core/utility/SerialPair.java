package com.norvario.core.utility;

import android.util.Pair;

import java.io.Serializable;

/**
 * The constructor limits first to a String and second to a Serializable. Pair's fields are not
 * serialized and Pair has no no-argument constructor, so a SerialPair is written as its two values
 * and built again from them.
 */
public class SerialPair<F, S> extends Pair implements Serializable {
    public SerialPair(String _first, Serializable _second) {
        super(_first, _second);
    }

    private Object writeReplace() {
        return new Values((String) first, (Serializable) second);
    }

    private static class Values implements Serializable {
        private final String first;
        private final Serializable second;

        Values(String first, Serializable second) {
            this.first = first;
            this.second = second;
        }

        private Object readResolve() {
            return new SerialPair<>(first, second);
        }
    }
}
