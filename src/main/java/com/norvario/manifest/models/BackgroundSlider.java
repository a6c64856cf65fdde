package com.norvario.manifest.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Images that slide behind a menu: the image URLs, the delay between them in seconds and the
 * alpha, the last two as strings.
 */
public class BackgroundSlider implements Serializable {

    private String alpha;
    private String delay;
    private ArrayList<String> images;

    public String getAlpha() {
        return alpha;
    }

    public void setAlpha(String alpha) {
        this.alpha = alpha;
    }

    public String getDelay() {
        return delay;
    }

    public void setDelay(String delay) {
        this.delay = delay;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }
}
