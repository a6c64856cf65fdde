/*
 * Resolves which Manifest applies to the running app build. versionLookup maps a version name to a
 * map from version code to manifest key, manifestLookup maps that key to a Manifest, and
 * getManifestForBuild walks both in that order. The submenus map is shared: putSubmenu fills it
 * and Manifest.getSubmenus reads it.
 */
package com.norvario.manifest.models;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.Serializable;
import java.util.HashMap;

public class ManifestObject implements Serializable {

    private HashMap<String, HashMap<String, String>> versionLookup = new HashMap<>();
    private HashMap<String, String> buildLookup = new HashMap<>();
    private HashMap<String, Manifest> manifestLookup = new HashMap<>();
    private HashMap<String, Submenu> submenus = new HashMap<>();

    // Looks up the manifest key by version name (dots replaced with underscores), then by version code
    public Manifest getManifestForBuild(Context context){
        Manifest manifest;
        try {
            // Flags value 0 requests no extra package data, since only versionCode and versionName
            // are read.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionNumber = String.valueOf(pInfo.versionCode);
            // replaceAll takes a regex, so the dot is escaped. For example, version name 2.4.1
            // becomes key 2_4_1.
            String versionName = pInfo.versionName.replaceAll("\\.", "_");
            // An unknown version name returns null. An
            // unknown code under a known name returns null.
            HashMap<String, String> codeLookup = versionLookup.get(versionName);
            if (codeLookup == null) {
                return null;
            }
            // An unmatched code passes null to manifestLookup.get, which returns null unless a
            // Manifest was stored under a null key.
            manifest = manifestLookup.get(codeLookup.get(versionNumber));
            return manifest;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each getter returns its live map, so callers fill the lookups by mutating them directly.
     */
    public HashMap<String, String> getBuildLookup(){
        return buildLookup;
    }

    public HashMap<String, HashMap<String, String>> getVersionLookup() {
        return versionLookup;
    }

    public HashMap<String, Manifest> getManifestLookup() {
        return manifestLookup;
    }

    public HashMap<String, Submenu> getSubmenus(){
        return submenus;
    }

    /**
     * A second submenu under the same id replaces the first.
     */
    public void putSubmenu(String id, Submenu submenu){
        submenus.put(id, submenu);
    }

}
