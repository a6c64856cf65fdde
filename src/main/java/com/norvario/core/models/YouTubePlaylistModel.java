/*
 * Holds one playlist video as four strings that are set and read through plain accessors, with no
 * checks or conversion. Each field starts as null, so a video whose thumbnail was never set
 * returns null from getThumbURL.
 */
package com.norvario.core.models;

/**
 * One video of a YouTube playlist: its id, title, description and medium thumbnail.
 */
public class YouTubePlaylistModel {

    private String videoID;
    private String title;
    private String description;
    private String thumbURL;

    public String getVideoID() {
        return videoID;
    }

    public void setVideoID(String videoID) {
        this.videoID = videoID;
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

    public String getThumbURL() {
        return thumbURL;
    }

    public void setThumbURL(String thumbURL) {
        this.thumbURL = thumbURL;
    }
}
