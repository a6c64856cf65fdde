package com.norvario.core.models;

import com.brandongogetap.stickyheaders.exposed.StickyHeader;

/**
 * A section header ("Active", "Inactive") in the push history list; its text is the push field.
 */
public class PushHeader extends PushModel implements StickyHeader {

    public PushHeader(String title) {
        push = title;
    }
}
