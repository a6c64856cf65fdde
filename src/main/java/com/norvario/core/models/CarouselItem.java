package com.norvario.core.models;

import android.graphics.drawable.Drawable;

import com.norvario.core.transactions.Delegate;

/**
 * One picture of a CarouselView: a thumbnail and full image URL, or a drawable; a delegate, when
 * set, runs on a tap instead of the full-image dialog.
 */
public class CarouselItem {

    public String imageUrl;
    public String thumbnail;
    public Drawable image;
    public Delegate delegate;

    public CarouselItem(String imageUrl, String thumbnail) {
        this.imageUrl = imageUrl;
        this.thumbnail = thumbnail;
    }
}
