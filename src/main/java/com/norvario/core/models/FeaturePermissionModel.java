package com.norvario.core.models;

/**
 * One row of the intro's permission list: a feature type, the titles of its features and the
 * permissions it asks for (names joined by ", ").
 */
public class FeaturePermissionModel {

    private String type;
    private String title;
    private String description;
    private String permissions;
    private String features;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPermissions() {
        return permissions;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public String getFeatures() {
        return features;
    }

    public void setFeatures(String features) {
        this.features = features;
    }
}
