// Stand-in for the stickyheaders library (not served here): marks an adapter item as a header that sticks.
package com.brandongogetap.stickyheaders.exposed;

public interface StickyHeader {
}
