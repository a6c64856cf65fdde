package com.norvario.core.models;

import com.brandongogetap.stickyheaders.exposed.StickyHeader;

/**
 * A header row of the calendar list (a month, e.g. "March 2024"); its style, never -1, is its
 * view type. It sticks to the top of the list while its events scroll by.
 */
public class HeaderItem extends CalendarItem implements StickyHeader {

    public HeaderItem(int style, String title) {
        super();
        this.style = style;
        this.title = title;
    }
}
