package com.norvario.core.utility;

import android.util.Pair;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The named arguments a fragment or dialog is opened with; travels in a Bundle as one entry.
 */
public class OCVArgs implements Serializable {

    private final HashMap<String, Serializable> arguments = new HashMap<>();

    public OCVArgs() {
    }

    public OCVArgs(String key, Serializable value) {
        arguments.put(key, value);
    }

    /**
     * Takes SerialPairs as well as plain Pairs of a String key and a Serializable value.
     */
    @SafeVarargs
    public OCVArgs(Pair<String, ? extends Serializable>... pairs) {
        for (Pair<String, ? extends Serializable> pair : pairs) {
            arguments.put(pair.first, pair.second);
        }
    }

    public HashMap<String, Serializable> getArguments() {
        return arguments;
    }
}
