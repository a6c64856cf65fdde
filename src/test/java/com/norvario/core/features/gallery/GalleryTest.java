/*
 * Robolectric tests of the photo gallery, opened from a menu item of type "26" whose feed
 * StubServer serves. open starts the app and taps into it, keeping the App in a field that the
 * page, title and click helpers use. The gallery's pager holds a grid tab and a list tab that
 * search filters together, and tapping a cell opens the detail fragment, whose own pager steps
 * through the photos found. One test makes the feed fail through App.outage, and another hands the
 * detail fragment an index past its items to see it fall back to the gallery.
 */
package com.norvario.core.features.gallery;

import static com.norvario.core.features.blog.BlogFragmentTest.front;
import static com.norvario.core.features.blog.BlogFragmentTest.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norvario.core.R;
import com.norvario.core.models.OCVItem;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;
import com.norvario.stubs.StubServer;
import com.norvario.testutil.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    static final String FEED = "https://apps.vendor.example/feed/gallery/dev12/photos";

    /**
     * Set by open, and read by every helper below, so open must run first.
     */
    private App app;

    @After
    public void stopServer() {
        StubServer.stop();
    }

    private App open() throws Exception {
        return app = App.start(App.menu(item("Photos", "26", "0", FEED))).dismissDialogs().tap("Photos");
    }

    /**
     * Takes the pager's i-th child view as the RecyclerView of that tab.
     */
    private RecyclerView page(int i) {
        return (RecyclerView) ((ViewPager) app.activity().findViewById(R.id.gallery_pager)).getChildAt(i);
    }

    /**
     * Reads the title the detail screen shows for the current photo.
     */
    private String title() {
        return ((TextView) app.activity().findViewById(R.id.gallery_detail_title)).getText().toString();
    }

    /**
     * Clicks, then lets the app settle so that assertions see the result.
     */
    private void click(View v) throws Exception {
        v.performClick();
        app.settle();
    }

    @Test
    public void gridAndListTabsSearchAndThePhotoPager() throws Exception {
        open();
        ViewPager pager = app.activity().findViewById(R.id.gallery_pager);
        // The grid tab lays out three columns and starts with all three photos.
        assertEquals(3, ((GridLayoutManager) page(0).getLayoutManager()).getSpanCount());
        assertEquals(3, page(0).getAdapter().getItemCount());
        // The LIST label sits inside the clickable tab, so its parent is clicked.
        click((View) App.find(app.top(), "LIST").getParent());
        assertEquals(1, pager.getCurrentItem());
        app.type("Search", "fair");
        // "fair" matches a single title on the list tab.
        assertEquals("a title matches", 1, page(1).getAdapter().getItemCount());
        app.type("Search", "PARKS");
        // Uppercase "PARKS" still matches a category, so matching ignores case, and both tabs are
        // narrowed to the same two photos.
        assertEquals("a category matches on both tabs", 2, page(0).getAdapter().getItemCount());
        assertEquals(2, page(1).getAdapter().getItemCount());

        View cell = App.find(page(1), "Oak Grove");
        // Climbs from the title text up to the view that holds the cell's clickable ripple.
        while (cell.findViewById(R.id.gallery_ripple) == null)
            cell = (View) cell.getParent();
        click(cell.findViewById(R.id.gallery_ripple));
        assertTrue(front(app) instanceof GalleryDetailFragment);
        ViewPager photos = app.activity().findViewById(R.id.gallery_detail_pager);
        assertEquals("Oak Grove", title());
        // The detail opens at the tapped photo's place, index 1 of the two found.
        assertEquals(1, photos.getCurrentItem());
        assertEquals("the pager holds the photos found", 2, photos.getAdapter().getCount());
        click(app.activity().findViewById(R.id.gallery_detail_right));
        // Right on the last photo stays at index 1, so the pager does not wrap round.
        assertEquals(1, photos.getCurrentItem());
        click(app.activity().findViewById(R.id.gallery_detail_left));
        // Left goes back to index 0 and the title follows the photo.
        assertEquals("Harbor Sunset", title());
        assertEquals(0, photos.getCurrentItem());
    }

    @Test
    public void aFeedThatCantBeHadStopsTheLoading() throws Exception {
        AtomicBoolean down = App.outage(FEED);
        // The outage is on before open, so the very first fetch of the feed fails.
        down.set(true);
        open();
        down.set(false);
        // The failed fetch must still end the loading state.
        assertFalse(app.activity().isLoading());
    }

    @Test
    public void anIndexPastTheLastPhotoLeavesTheDetail() throws Exception {
        open();
        Vector<OCVItem> items = new Vector<>();
        items.add(new OCVItem());
        app.activity().fragmentCoordinator.newFragment(GalleryDetailFragment.newInstance(app.activity(),
                new OCVArgs(new SerialPair("title", "Photos"), new SerialPair("items", items), new SerialPair("index", 1))));
        app.settle();
        assertTrue(front(app) instanceof GalleryFragment);
    }
}
