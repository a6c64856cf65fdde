package com.norvario.core.models;

/**
 * One link of the social media feed: the network or link type, its title, its message and the
 * id (handle, number, address or URL) that SocialMediaDelegate opens.
 */
public class SocialMediaItem {

    private String id;
    private String title;
    private String type;
    private String message;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
