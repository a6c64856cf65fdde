// Stand-in for the recyclerviewfastscroller library (served only for the support-library RecyclerView, so not usable here): what a fast scroller shows the current section on.
package xyz.danoz.recyclerviewfastscroller.sectionindicator;

public interface SectionIndicator<T> {
    /** Shows the section the list is at, as the adapter's SectionIndexer names it. */
    void setSection(T section);
}
