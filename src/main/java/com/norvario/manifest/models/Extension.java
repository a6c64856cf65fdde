/*
 * Serializable entry keyed by a string, whose payload depends on which constructor ran: a drawable
 * resource id, a Delegate to run, or a ReturnDelegate that builds into a container. Payloads not
 * passed stay null or zero.
 */
package com.norvario.manifest.models;

import android.util.Pair;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;

import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;

import java.io.Serializable;

public class Extension implements Serializable {

    /**
     * Set by every constructor and never changed afterwards, since no setter exists.
     */
    private String key;

    @DrawableRes
    private int resource;

    //Delegate run by execute()
    private Delegate function;
    private ReturnDelegate<Pair<ViewGroup, Manifest>> build;

    /** Extension backed by a drawable resource
     *
     */
    public Extension(String key, @DrawableRes int resource) {
        this.key = key;
        this.resource = resource;
    }
    /** Implementation for simple delegate-style extensions
     *
     */
    public Extension(String key, Delegate function) {
        this.key = key;
        this.function = function;
    }
    /** Implementation for complex ReturnDelegate-style extensions
     *
     */
    public Extension(String key, ReturnDelegate<Pair<ViewGroup, Manifest>> build) {
        this.key = key;
        this.build = build;
    }

    public void build(Manifest manifest, ViewGroup container) {
        // Requires an instance made with the ReturnDelegate constructor; the Pair holds the
        // container first and the manifest second.
        build.receive(new Pair<>(container, manifest));
    }

    public void execute() {
        // Requires an instance made with the Delegate constructor, since only that one sets
        // function.
        function.execute();
    }

    public String getKey() {
        return key;
    }

    public int getResource() {
        // Zero when the instance was built with either delegate constructor.
        return resource;
    }

    public Delegate getDelegate() {
        return function;
    }
}
