package com.norvario.core.features.map;

import android.content.Context;
import android.util.AttributeSet;

import xyz.danoz.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator;

/**
 * The fast scroller's bubble on the map list; it shows the first letter of the section in view.
 */
public class MapFastScrollerSectionIndicator extends SectionTitleIndicator<String> {

    public MapFastScrollerSectionIndicator(Context context) {
        super(context);
    }

    public MapFastScrollerSectionIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapFastScrollerSectionIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSection(String section) {
        setTitleText(section);
    }
}
